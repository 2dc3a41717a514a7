/*
 * Declares no members, so implementing it adds no methods.
 */
package io.privonor.core.net;

public interface Marker {
}
