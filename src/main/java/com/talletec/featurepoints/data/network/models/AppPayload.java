/*
 * Holds per-network on/off flags that Gson reads from integer JSON fields; each accessor reports a
 * network as enabled only when its stored value is exactly 1.
 */
package com.talletec.featurepoints.data.network.models;

import com.google.gson.annotations.SerializedName;

public class AppPayload {
    @SerializedName("hmx")
    private final int hmx;
    @SerializedName("fyb")
    private final int fyb;
    @SerializedName("admob")
    private final int admob;
    @SerializedName("adcolony")
    private final int adcolony;

    public AppPayload(int hmx, int fyb, int admob, int adcolony) {
        this.hmx = hmx;
        this.fyb = fyb;
        this.admob = admob;
        this.adcolony = adcolony;
    }

    /**
     * Any value other than 1, such as 0, 2 or -1, reads as disabled.
     */
    public boolean hmxEnabled(){
        return hmx == 1;
    }

    public boolean fybEnabled(){
        return fyb == 1;
    }

    public boolean admobEnabled(){
        return admob == 1;
    }

    public boolean adcolonyEnabled() { return adcolony == 1; }
}
