/*
 * Static entry points of the protection features. Both face calls share requestStatus, which first
 * checks that Protection is initialised and that the boolean preference "i" is true, then sends a
 * GET to face_verification. StatusCallback turns the reply into a status string or an exception,
 * and each caller maps that string onto its own callback through a switch. safetyNetAttestation
 * makes no request and reports its outcome at once.
 */
package io.privonor.protection;

import android.app.Activity;
import android.content.Context;

import io.privonor.sdk.Protection;
import io.privonor.sdk.SharedPreferencesProvider;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The protection features. Face verification states come from the protection server
 * (face_verification answers {"Status": "verified" | "not_verified" | "pending_review" |
 * "max_attempts_reached"}). SafetyNet attestation and the face capture itself need Google Play
 * services and a capture service that this build does not have.
 */
public final class PrivonorProtectionLibrary {
    /**
     * Private constructor, since the class only holds static methods and nested types.
     */
    private PrivonorProtectionLibrary() {
    }

    public static void safetyNetAttestation(Activity activity, String nonce, SafetyNetAttestationCallback callback) {
        // SafetyNet is a Google Play services API, not part of this build.
        callback.onPlayServicesNotAvailable();
    }

    public static void faceVerification(Activity activity, FaceVerificationCallback callback) {
        // The callback's own methods are passed as the handlers, so each outcome lands directly on
        // the matching FaceVerificationCallback method.
        requestStatus(activity, callback::onNotInitialized, callback::onTosIsNotAccepted, callback::onError, status -> {
            switch (status) {
                case "verified":
                    callback.onAlreadyVerified();
                    break;
                case "pending_review":
                    callback.onPendingReview();
                    break;
                case "max_attempts_reached":
                    callback.onMaxAttemptsReached();
                    break;
                default:
                    // Any other status, including "not_verified" and the empty string from a
                    // missing Status, ends in onError with this message.
                    callback.onError(new Exception("face capture is not available"));
            }
        });
    }

    public static void faceVerificationStatus(Context context, FaceVerificationStatusCallback callback) {
        requestStatus(context, callback::onNotInitialized, callback::onTosIsNotAccepted, callback::onError, status -> {
            switch (status) {
                case "verified":
                    callback.onVerified();
                    break;
                case "pending_review":
                    callback.onPendingReview();
                    break;
                case "max_attempts_reached":
                    callback.onMaxAttemptsReached();
                    break;
                default:
                    // Unlike faceVerification, an unknown or missing status counts as not
                    // verified, so an empty Status also reaches onNotVerified.
                    callback.onNotVerified();
            }
        });
    }

    private static void requestStatus(Context context, Runnable notInitialized, Runnable tosNotAccepted,
                                      Consumer<Exception> error, Consumer<String> status) {
        // The checks run in this order, and a failing check returns before any request is sent.
        if (!Protection.isInitialized()) {
            notInitialized.run();
            return;
        }
        // An absent preference reads as false, so tosNotAccepted runs until "i" has been stored as
        // true.
        if (!SharedPreferencesProvider.get(context, "i", false)) {
            tosNotAccepted.run();
            return;
        }
        // StatusCallback implements both the plain and the JSON callback, so a reply with or
        // without a body reaches it.
        Protection.send(Protection.request(context, "GET", "face_verification"), new StatusCallback(error, status));
    }

    /**
     * Bridges a protection reply to the two consumers handed to requestStatus.
     */
    private static final class StatusCallback implements CallbackHolder.Callback, JsonCallback {
        private final Consumer<Exception> error;
        private final Consumer<String> status;

        StatusCallback(Consumer<Exception> error, Consumer<String> status) {
            this.error = error;
            this.status = status;
        }

        @Override
        public void onSuccess(JSONObject json) {
            // optString gives "" when Status is missing, which falls to the default branch of each
            // caller's switch.
            status.accept(json.optString("Status"));
        }

        @Override
        public void onSuccess() {
            // A success without a body carries no status, so it is reported as an error.
            error.accept(new Exception("Empty body"));
        }

        @Override
        public void onError(Exception e) {
            error.accept(e);
        }
    }

    public interface SafetyNetAttestationCallback {
        void onError(Exception e);

        void onPlayServicesNotAvailable();

        void onScheduled();

        void onSuccess();
    }

    public interface FaceVerificationCallback {
        void onAlreadyVerified();

        void onCancel();

        void onError(Exception e);

        void onLivenessCheckFailed();

        void onMaxAttemptsReached();

        void onNotInitialized();

        void onPendingReview();

        void onSuccess();

        void onTosIsNotAccepted();
    }

    public interface FaceVerificationStatusCallback {
        void onError(Exception e);

        void onMaxAttemptsReached();

        void onNotInitialized();

        void onNotVerified();

        void onPendingReview();

        void onTosIsNotAccepted();

        void onVerified();
    }
}
