package com.talletec.featurepoints.ui.home

/** The CytaTro survey page closed itself: as when the user closes it. */
class SurveysClosedFromPageRunnable(task: OnCreateHeavyTasks) : Runnable by SurveysClosedRunnable(task)
