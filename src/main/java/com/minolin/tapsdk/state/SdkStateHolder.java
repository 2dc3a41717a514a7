package com.minolin.tapsdk.state;

/** Holds the SDK's state; null until initialize runs. */
public class SdkStateHolder {
    private SdkState state;

    public SdkState getState() {
        return state;
    }

    public void setState(SdkState state) {
        this.state = state;
    }
}
