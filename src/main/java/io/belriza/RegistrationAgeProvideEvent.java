/*
 * Describes a registration age-provide event. The constructor fixes the event type and stores the
 * given age, kept as a string, under the AGE dimension of a wrapped UserEventBuilder. The
 * setDimension methods add optional custom values and return this for chaining. validate and build
 * forward to the same builder, so build reflects every earlier call.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RegistrationAgeProvideEvent implements HasCustomDimensions {

    @NonNull
    private final UserEventBuilder baseEvent;

    public RegistrationAgeProvideEvent(@NonNull String age) {
        baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_AGE_PROVIDE, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.AGE, age);
    }

    @NonNull
    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    @NonNull
    @Override
    public RegistrationAgeProvideEvent setDimension1(@Nullable String dimension1) {
        baseEvent.setDimension1(dimension1);
        return this;
    }

    @NonNull
    @Override
    public RegistrationAgeProvideEvent setDimension2(@Nullable String dimension2) {
        baseEvent.setDimension2(dimension2);
        return this;
    }

    @NonNull
    @Override
    public RegistrationAgeProvideEvent setDimension3(@Nullable String dimension3) {
        baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        baseEvent.validate();
    }
}
