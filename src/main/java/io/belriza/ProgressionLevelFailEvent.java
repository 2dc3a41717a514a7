/*
 * Builds a PROGRESSION_LEVEL_FAIL user event identifying the level by element name and element id.
 * One UserEventBuilder holds all state; setters return this for chaining, and build and validate
 * delegate to it.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class ProgressionLevelFailEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	/**
	 * Both name and id are required, so each event built here carries the ELEMENT_NAME and
	 * ELEMENT_ID dimensions before any custom dimension is added.
	 */
	public ProgressionLevelFailEvent(@NonNull String element_name, @NonNull String element_id) {
		baseEvent = new UserEventBuilder(UserEvent.PROGRESSION_LEVEL_FAIL, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.ELEMENT_NAME, element_name);
		baseEvent.setDimension(EventParam.ELEMENT_ID, element_id);
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public ProgressionLevelFailEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public ProgressionLevelFailEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public ProgressionLevelFailEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
