/*
 * Empty interface with no methods; implementers have nothing to provide.
 */
package com.teltelin.listener;

public interface TeltelinRewardedLoadListener {
}
