package com.cytatro.sdk.callback;

import com.cytatro.sdk.model.Reward;

import java.util.List;

/** The app's listener on CytaTro.getInstance().callbacks. */
public interface CytaTroCallback {

    /** Rewards that the user earned; true when the app took them. */
    boolean didReceiveCytaTroRewards(List<Reward> rewards);

    /** The user closed the survey screen (back). */
    void surveysClosed();

    /** The survey page closed itself (window.close()). */
    void surveysClosedFromPage();
}
