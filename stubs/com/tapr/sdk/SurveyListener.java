package com.tapr.sdk;

// Stand-in for TapResearch's survey wall listener (a survey service's SDK that can't be had here).

public interface SurveyListener {
    void onSurveyWallOpened();

    void onSurveyWallDismissed();
}
