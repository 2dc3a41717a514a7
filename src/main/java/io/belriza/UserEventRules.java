package io.belriza;

/** The server's current drop rules for user events (see EventLimiter). */
public class UserEventRules {
    public volatile SamplingRules rules = new EventSamplingRules();

    public void setUserEventRules(SamplingRules rules) {
        this.rules = rules;
    }
}
