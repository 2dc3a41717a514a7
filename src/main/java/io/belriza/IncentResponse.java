/*
 * Extends the id and name parsed by IdNameEntity with a required incent boolean read from the same
 * JSON object.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class IncentResponse extends IdNameEntity {
	public final boolean incent;

	public IncentResponse(
			JSONObject jsonObject
	) throws JSONException {
		super(jsonObject);
		incent = jsonObject.getBoolean("incent");
	}
}
