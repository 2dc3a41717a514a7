/*
 * Callback that SdkCore.updateParameters calls on the callback executor with non-null parameters.
 */
package io.belriza;

public interface RetargetingParametersListener {
    void onRetargetingParameters(RetargetingParameters parameters);
}
