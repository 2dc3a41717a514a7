/*
 * Value object describing a foreground-service notification: whether it is enabled, whether
 * tapping it opens the app, its title and message, an optional notification id and an optional
 * activity class name. The constructors differ only in which of the id and activity name they
 * accept. An omitted id becomes DEFAULT_NOTIFICATION_ID and an omitted name becomes null. The
 * flags are boxed, so the no-argument constructor leaves them null; openAppOnClick reads that as
 * false, while getEnabled returns the null unchanged. equals and hashCode both use all six fields.
 */
package com.talvato.android.quinoa.lib.visit.foregroundservice;

public class ForegroundServiceConfig {

    /**
     * Sentinel for "no id given". isNotificationIdSpecified compares against it, so passing -1
     * explicitly also counts as unspecified.
     */
    public static final int DEFAULT_NOTIFICATION_ID = -1;

    private Boolean enabled;
    private Boolean clickOpensApp;
    private String title;
    private String message;
    /**
     * The no-argument constructor leaves this at 0 rather than the sentinel, so
     * isNotificationIdSpecified reports true for such an instance.
     */
    private int notificationId;
    private String customMoreInfoActivityName;

    /**
     * Leaves every field at its Java default: the flags and strings are null and notificationId is
     * 0.
     */
    public ForegroundServiceConfig(){

    }

    /**
     * The id defaults to DEFAULT_NOTIFICATION_ID and there is no custom activity.
     */
    public ForegroundServiceConfig(boolean enabled, boolean clickOpensApp, String title, String text) {

        this.enabled = enabled;
        this.clickOpensApp = clickOpensApp;
        this.title = title;
        this.message = text;
        this.notificationId = DEFAULT_NOTIFICATION_ID;
        customMoreInfoActivityName = null;
    }

    public ForegroundServiceConfig(boolean enabled, boolean clickOpensApp, String title, String text, int notificationId) {

        this.enabled = enabled;
        this.clickOpensApp = clickOpensApp;
        this.title = title;
        this.message = text;
        this.notificationId = notificationId;
        customMoreInfoActivityName = null;
    }

    public ForegroundServiceConfig(boolean enabled, boolean clickOpensApp, String title, String text, String customMoreInfoActivityName) {

        this.enabled = enabled;
        this.clickOpensApp = clickOpensApp;
        this.title = title;
        this.message = text;
        this.notificationId = DEFAULT_NOTIFICATION_ID;
        this.customMoreInfoActivityName = customMoreInfoActivityName;
    }

    /**
     * Full constructor; the shorter overloads above repeat these assignments with defaults in
     * place of the missing arguments.
     */
    public ForegroundServiceConfig(boolean enabled, boolean clickOpensApp, String title, String text, int notificationId, String customMoreInfoActivityName) {

        this.enabled = enabled;
        this.clickOpensApp = clickOpensApp;
        this.title = title;
        this.message = text;
        this.notificationId = notificationId;
        this.customMoreInfoActivityName = customMoreInfoActivityName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Null-safe unboxing, so a flag that was never set reads as false rather than throwing.
     */
    public Boolean openAppOnClick() {
        return clickOpensApp != null && clickOpensApp;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isNotificationIdSpecified() {
        return DEFAULT_NOTIFICATION_ID != notificationId;
    }

    public String getCustomMoreInfoActivityName() {
        return customMoreInfoActivityName;
    }

    /**
     * Checks the argument, not the stored field. A null name counts as valid. A non-null name is
     * valid only if Class.forName resolves it, and any exception from the lookup returns false.
     */
    public boolean isCustomMoreInfoActivityValid(String value) {
        try {
            if (value != null) {
                Class.forName(value);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual multiplier of 31, with null fields contributing
        // 0. The fields are the same six that equals compares, so equal objects hash alike.
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (clickOpensApp != null ? clickOpensApp.hashCode() : 0);
        result = 31 * result + notificationId;
        result = 31 * result + (customMoreInfoActivityName != null ? customMoreInfoActivityName.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForegroundServiceConfig that = (ForegroundServiceConfig) o;

        if (notificationId != that.notificationId) return false;
        // Null-aware comparison: two nulls are equal, and a null never equals a non-null value.
        // The remaining fields follow the same pattern.
        if (customMoreInfoActivityName != null ? !customMoreInfoActivityName.equals(that.customMoreInfoActivityName) : that.customMoreInfoActivityName != null)
            return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        if (clickOpensApp != null ? !clickOpensApp.equals(that.clickOpensApp) : that.clickOpensApp != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return !(message != null ? !message.equals(that.message) : that.message != null);
    }

    @Override
    public String toString() {
        return "ForegroundServiceConfig{" +
                "enabled=" + enabled +
                ", clickOpensApp='" + clickOpensApp + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", notificationId=" + notificationId + '\'' +
                ", customMoreInfoActivityName=" + customMoreInfoActivityName +
                '}';
    }
}
