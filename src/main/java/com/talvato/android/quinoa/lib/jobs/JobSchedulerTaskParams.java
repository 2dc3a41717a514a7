/*
 * Mutable holder that callers fill through setters before passing it to JobSchedulerTaskHelper.
 * buildPeriodicTask reads period, override deadline, network type, charging and extras.
 * buildDelayedTask reads minimum latency in place of period.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.os.PersistableBundle;

/**
 * Simple value object used to define job parameters for JobSchedulerTaskHelper.
 */
class JobSchedulerTaskParams {
    /**
     * The boxed fields start as null and their getters unbox them, so reading a field that was
     * never set throws NullPointerException. Callers must set every field the chosen builder
     * reads.
     */
    private Long newPeriod;
    private Long newOverrideDeadline;
    private Integer newNetworkType;
    private PersistableBundle newExtras;
    private boolean requiresCharging;
    private Long newMinumLatency;

    long getNewMinumLatency() {
        return newMinumLatency;
    }

    void setNewMinumLatency(long newMinumLatency) {
        this.newMinumLatency = newMinumLatency;
    }

    long getNewPeriod() {
        return newPeriod;
    }

    void setNewPeriod(long newPeriod) {
        this.newPeriod = newPeriod;
    }

    long getNewOverrideDeadline() {
        return newOverrideDeadline;
    }

    void setNewOverrideDeadline(long newOverrideDeadline) {
        this.newOverrideDeadline = newOverrideDeadline;
    }

    //one of JobInfo.NETWORK_TYPE_* constants
    int getNewNetworkType() {
        return newNetworkType;
    }

    void setNewNetworkType(int newNetworkType) {
        this.newNetworkType = newNetworkType;
    }

    void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    boolean requiresCharging() {
        return requiresCharging;
    }

    PersistableBundle getNewExtras() {
        return newExtras;
    }

    void setNewExtras(PersistableBundle newExtras) {
        this.newExtras = newExtras;
    }
}
