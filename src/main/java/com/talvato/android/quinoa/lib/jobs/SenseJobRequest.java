/*
 * Describes one job for SenseJobScheduler, which sends it to the JobScheduler or to the GCM
 * network manager depending on the SDK level. All eight fields are final and set once by the
 * constructor, so a request cannot change after it is built. The JobScheduler paths read the job
 * service class, getIntervalMs and the flags, while the GCM paths read the task service class, the
 * tag and getIntervalSecs. equals and hashCode cover the same eight fields, so equal requests
 * always hash alike.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.os.Bundle;

import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.TimeConstants;

/**
 * Request describing a job for the cross-platform job scheduler
 */
public class SenseJobRequest {

    /**
     * String tag for this job
     */
    private final String tag;

    /**
     * The specified job service to run on JobScheduler platforms
     */
    private final Class<? extends BaseJobService> jobServiceClass;

    /**
     * The specified job service to run for GCM network manager platforms
     */
    private final Class<? extends BaseGcmTaskService> gcmTaskServiceClass;

    /**
     * The interval or period (secs) to run the job or gcmTaskService at
     */
    private final long intervalSecs;

    /**
     * Should replace any existing scheduled task with the same tag
     */
    private final boolean updateCurrent;

    /**
     * Whether this requires a network connection
     */
    private final boolean requiresNetwork;

    /**
     * Whether this requires the device to be charging
     */
    private final boolean requiresCharging;

    /**
     * Any additional bundle info to pass over to the job
     */
    private final Bundle bundle;

    /**
     * Nothing is checked here: SenseJobScheduler's one-off GCM path builds a request with a zero
     * interval and a null job service class, and equals, hashCode and toString accept null
     * classes, tag and bundle.
     */
    public SenseJobRequest(long intervalSecs, boolean updateCurrent,
                           Class<? extends BaseJobService> jobServiceClass,
                           Class<? extends BaseGcmTaskService> gcmTaskServiceClass, String tag,
                           boolean requiresNetwork, boolean requiresCharging, Bundle bundle) {
        this.intervalSecs = intervalSecs;
        this.updateCurrent = updateCurrent;
        this.jobServiceClass = jobServiceClass;
        this.gcmTaskServiceClass = gcmTaskServiceClass;
        this.tag = tag;
        this.requiresNetwork = requiresNetwork;
        this.requiresCharging = requiresCharging;
        this.bundle = bundle;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends BaseGcmTaskService> getGcmTaskServiceClass() {
        return gcmTaskServiceClass;
    }

    public Class<? extends BaseJobService> getJobServiceClass() {
        return jobServiceClass;
    }

    public long getIntervalSecs() {
        return intervalSecs;
    }

    /**
     * Derived on each call from the stored seconds through TimeConstants.MILLISECOND;
     * package-private, and used by the JobScheduler paths for latency, deadline and period.
     */
    long getIntervalMs() {
        return TimeConstants.MILLISECOND.fromSeconds(getIntervalSecs());
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public boolean requiresNetwork() {
        return requiresNetwork;
    }

    public boolean requiresCharging() {
        return requiresCharging;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high half into its low half; for intervalSecs
        // 900 the high half is 0, so result starts as 900, and each further field then multiplies
        // by 31 and adds its own hash.
        int result = (int) (intervalSecs ^ (intervalSecs >>> 32));
        result = 31 * result + (updateCurrent ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        result = 31 * result + (gcmTaskServiceClass != null ? gcmTaskServiceClass.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (requiresNetwork ? 1 : 0);
        result = 31 * result + (requiresCharging ? 1 : 0);
        // Android's Bundle keeps Object's hashCode and equals, so two requests are equal only when
        // they share the same bundle instance or both have none.
        result = 31 * result + (bundle != null ? bundle.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SenseJobRequest)) {
            return false;
        }

        SenseJobRequest that = (SenseJobRequest) o;

        if (intervalSecs != that.intervalSecs) {
            return false;
        }
        if (updateCurrent != that.updateCurrent) {
            return false;
        }
        if (requiresNetwork != that.requiresNetwork) {
            return false;
        }
        if (requiresCharging != that.requiresCharging) {
            return false;
        }
        // Null-aware comparison: a null field matches only a null field on the other request.
        if (jobServiceClass != null ? !jobServiceClass.equals(that.jobServiceClass) : that.jobServiceClass != null) {
            return false;
        }
        if (gcmTaskServiceClass != null ? !gcmTaskServiceClass.equals(that.gcmTaskServiceClass) : that.gcmTaskServiceClass != null) {
            return false;
        }
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) {
            return false;
        }
        return bundle != null ? bundle.equals(that.bundle) : that.bundle == null;
    }

    @Override
    public String toString() {
        // The tag is wrapped in single quotes, and null references print as null.
        final StringBuilder sb = new StringBuilder("SenseJobRequest{");
        sb.append("intervalSecs=").append(intervalSecs);
        sb.append(", updateCurrent=").append(updateCurrent);
        sb.append(", jobServiceClass=").append(jobServiceClass);
        sb.append(", gcmTaskServiceClass=").append(gcmTaskServiceClass);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", requiresNetwork=").append(requiresNetwork);
        sb.append(", requiresCharging=").append(requiresCharging);
        sb.append(", bundle=").append(bundle);
        sb.append('}');
        return sb.toString();
    }
}
