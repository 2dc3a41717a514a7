package com.talvato.android.quinoa.lib.notifications;

/**
 * What happened to a survey notification; the action id is sent to the server as "act".
 */
public enum QuinoaNotificationEventType {
    ACTION_SENT(1), ACTION_CLICKED(2), ACTION_CANCELED(3), ACTION_REFRESHED(4), REMOVED(5), INVALID_NOTIFICATION(6),
    USER_OPTED_OUT(7), PERMISSION_DENIED(8);

    private final int actionId;

    QuinoaNotificationEventType(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }
}
