/*
 * Declares fetching claims with a millisecond timeout and refreshing them from an SdkCore.
 */
package io.belriza;

public interface ClaimProvider {
    Claims provideClaims(long timeoutMillis);
	void refreshClaims(SdkCore core);
}
