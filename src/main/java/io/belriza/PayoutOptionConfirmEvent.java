/*
 * Builds a PAYOUT_OPTION_CONFIRM user event with required category and provider name dimensions
 * and an optional item count. Every call, including build and validate, is passed to a single
 * UserEventBuilder, and setters return this for chaining.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class PayoutOptionConfirmEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	/**
	 * Creates the builder with the single-argument constructor and sets no count, unlike the
	 * constructor that takes a count.
	 */
	public PayoutOptionConfirmEvent(@NonNull String category_name, @NonNull String provider_name) {
		baseEvent = new UserEventBuilder(UserEvent.PAYOUT_OPTION_CONFIRM);
		baseEvent.setDimension(EventParam.CATEGORY_NAME, category_name);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	/**
	 * @param count - Amount of items measured in event.
	 */
	public PayoutOptionConfirmEvent(@NonNull String category_name, @NonNull String provider_name, double count) {
		baseEvent = new UserEventBuilder(UserEvent.PAYOUT_OPTION_CONFIRM, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.CATEGORY_NAME, category_name);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
		// Stores the count as the event value in COUNT units, so a count of 2.0 is recorded as 2.0
		// with Unit.COUNT.
		baseEvent.setValue(count, Unit.COUNT);
	}

	/**
	 * Lets a count be set after construction via the builder, for instance after the two-argument
	 * constructor.
	 */
	public PayoutOptionConfirmEvent setCount(double count) {
		baseEvent.setCount(count);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public PayoutOptionConfirmEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public PayoutOptionConfirmEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public PayoutOptionConfirmEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}

}
