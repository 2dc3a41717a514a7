package com.ironsource.mediationsdk.model;

// Stand-in for IronSource's ad placement (an ad service's SDK that can't be had here): the rewarded video
// listener's reward names one; the app reads nothing from it.

public class Placement {
}
