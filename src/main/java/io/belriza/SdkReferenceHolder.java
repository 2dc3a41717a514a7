/*
 * Static weak handle to the SDK instance, which it does not keep alive.
 */
package io.belriza;

import java.lang.ref.WeakReference;

public class SdkReferenceHolder {
    public static WeakReference<BelriZaSdkImpl> sdkReference;
}
