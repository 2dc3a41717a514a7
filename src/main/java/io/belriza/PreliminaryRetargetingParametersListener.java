/*
 * Callback that receives retargeting parameters before the attribution confirms them.
 */
package io.belriza;

public interface PreliminaryRetargetingParametersListener {
    void onPreliminaryRetargetingParameters(PreliminaryRetargetingParameters parameters);
}
