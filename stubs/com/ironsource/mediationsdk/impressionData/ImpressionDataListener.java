// Stand-in for the IronSource ad mediation SDK's impression listener; see IronSource.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(Object impressionData);
}
