/*
 * Lists the device kinds and maps each to the lowercase string that toJSON returns.
 */
package io.belriza;

import org.json.JSONException;

/**
 * Type of device.
 */

public enum DeviceType {
	PHONE, TABLET;

	public String toJSON() throws JSONException {
		switch (this) {
			case PHONE: return "phone";
			case TABLET: return "tablet";
		}

		throw new JSONException("unhandled enum case " + this);
	}
}
