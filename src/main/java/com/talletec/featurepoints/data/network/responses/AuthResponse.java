/*
 * Response type of the authenticate and Firebase-save calls; it adds no fields to ApiResponse.
 */
package com.talletec.featurepoints.data.network.responses;

public class AuthResponse extends ApiResponse {
}
