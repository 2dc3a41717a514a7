/*
 * Value object for a survey notification, read and written by Gson. The SerializedName annotations
 * fix the JSON keys, so renaming the Java fields does not change the stored form. For example, the
 * key "redirect_handler" fills redirectHandler. There are no setters, so the values set by the
 * constructor or by Gson are never changed afterwards. equals and hashCode compare all seven
 * fields and accept nulls, so two notifications loaded separately are equal when their content
 * matches.
 */
package com.talvato.android.quinoa.lib.notifications;

import com.google.gson.annotations.SerializedName;

public class QuinoaNotification {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("ticker")
    private String ticker;
    @SerializedName("url")
    private String url;
    @SerializedName("interval")
    private Long interval;
    @SerializedName("redirect_handler")
    private String redirectHandler;

    public QuinoaNotification(String id, String title, String text, String ticker, String url, Long interval, String redirectHandler) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.ticker = ticker;
        this.url = url;
        this.interval = interval;
        this.redirectHandler = redirectHandler;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTicker() {
        return ticker;
    }

    public String getUrl() {
        return url;
    }

    public Long getInterval() {
        return interval;
    }

    public String getRedirectHandler() {
        return redirectHandler;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets an instance of a subclass compare equal to this class.
        if (!(o instanceof QuinoaNotification)) return false;

        QuinoaNotification that = (QuinoaNotification) o;

        // Each field check counts two nulls as equal and a null against a non-null as different.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (ticker != null ? !ticker.equals(that.ticker) : that.ticker != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (interval != null ? !interval.equals(that.interval) : that.interval != null)
            return false;
        return redirectHandler != null ? redirectHandler.equals(that.redirectHandler) : that.redirectHandler == null;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals, with a null field adding 0. Objects that are
        // equal therefore always have the same hash.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (ticker != null ? ticker.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (redirectHandler != null ? redirectHandler.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "QuinoaNotification{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", ticker='" + ticker + '\'' +
                ", url='" + url + '\'' +
                ", interval=" + interval +
                ", redirectHandler='" + redirectHandler + '\'' +
                '}';
    }
}
