package io.belriza;

import androidx.annotation.Nullable;

import java.util.concurrent.Future;

/** Retargeting parameters read from an intent, confirmed once the attribution arrives. */
public interface PreliminaryRetargetingParameters {
    Future<ValidateResult> validate();

    interface ValidateResult {
        AttributionResponse attributionResponse();

        boolean isValid();

        @Nullable
        RetargetingParameters validParameters();
    }
}
