/*
 * Empty base type for API response bodies; it declares no fields.
 */
package com.talletec.featurepoints.data.network.responses;

public class ApiResponse {
}
