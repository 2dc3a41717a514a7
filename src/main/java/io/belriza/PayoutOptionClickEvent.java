/*
 * Builds a PAYOUT_OPTION_CLICK user event that always carries a category name and a provider name
 * as dimensions, with an optional item count. All state lives in one UserEventBuilder; setters
 * return this so calls chain.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class PayoutOptionClickEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	/**
	 * Uses the single-argument UserEventBuilder constructor and records no count, unlike the
	 * three-argument form below.
	 */
	public PayoutOptionClickEvent(@NonNull String category_name, @NonNull String provider_name) {
		baseEvent = new UserEventBuilder(UserEvent.PAYOUT_OPTION_CLICK);
		baseEvent.setDimension(EventParam.CATEGORY_NAME, category_name);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	/**
	 * @param count - Amount of items measured in event.
	 */
	public PayoutOptionClickEvent(@NonNull String category_name, @NonNull String provider_name, double count) {
		baseEvent = new UserEventBuilder(UserEvent.PAYOUT_OPTION_CLICK, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.CATEGORY_NAME, category_name);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
		// The count becomes the event value in COUNT units, so passing 3.0 stores value 3.0 with
		// Unit.COUNT.
		baseEvent.setValue(count, Unit.COUNT);
	}

	/**
	 * Sets the count through the builder after construction, so a count can be added even when the
	 * two-argument constructor was used.
	 */
	public PayoutOptionClickEvent setCount(double count) {
		baseEvent.setCount(count);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public PayoutOptionClickEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public PayoutOptionClickEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public PayoutOptionClickEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}

}
