/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.teltelin.listener;

public interface TeltelinRewardedInfo {
}
