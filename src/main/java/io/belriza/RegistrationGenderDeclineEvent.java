/*
 * Describes a registration gender-decline event with no dimensions of its own; the constructor
 * fixes only the event type. The three setDimension methods add optional custom values and return
 * this for chaining. validate and build forward to the single wrapped UserEventBuilder, so build
 * reflects every earlier setter call.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RegistrationGenderDeclineEvent implements HasCustomDimensions {

    @NonNull
    private final UserEventBuilder baseEvent;

    public RegistrationGenderDeclineEvent() {
        baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_GENDER_DECLINE, null, null, null, 0.0, null, null, null);
    }

    @NonNull
    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    @NonNull
    @Override
    public RegistrationGenderDeclineEvent setDimension1(@Nullable String dimension1) {
        baseEvent.setDimension1(dimension1);
        return this;
    }

    @NonNull
    @Override
    public RegistrationGenderDeclineEvent setDimension2(@Nullable String dimension2) {
        baseEvent.setDimension2(dimension2);
        return this;
    }

    @NonNull
    @Override
    public RegistrationGenderDeclineEvent setDimension3(@Nullable String dimension3) {
        baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        baseEvent.validate();
    }
}
