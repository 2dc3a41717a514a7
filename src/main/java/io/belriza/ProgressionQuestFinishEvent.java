/*
 * Describes a quest-finish progression event by wrapping one UserEventBuilder. The constructor
 * fixes the event type and stores the element name and id as dimensions. The three setDimension
 * methods add optional custom values, and validate and build pass straight to the builder. Setters
 * return this for chaining, and because every call changes the same builder, build reflects all
 * earlier calls.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressionQuestFinishEvent implements HasCustomDimensions {

    /**
     * Holds all of the event's state; it is set once in the constructor, so every method acts on
     * this one builder.
     */
    @NonNull
    private final UserEventBuilder baseEvent;

    public ProgressionQuestFinishEvent(@NonNull String elementName,
                                       @NonNull String elementId) {
        baseEvent = new UserEventBuilder(UserEvent.PROGRESSION_QUEST_FINISH, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.ELEMENT_NAME, elementName);
        baseEvent.setDimension(EventParam.ELEMENT_ID, elementId);
    }

    @NonNull
    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    @NonNull
    @Override
    public ProgressionQuestFinishEvent setDimension1(@Nullable String dimension1) {
        baseEvent.setDimension1(dimension1);
        return this;
    }

    @NonNull
    @Override
    public ProgressionQuestFinishEvent setDimension2(@Nullable String dimension2) {
        baseEvent.setDimension2(dimension2);
        return this;
    }

    @NonNull
    @Override
    public ProgressionQuestFinishEvent setDimension3(@Nullable String dimension3) {
        baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        baseEvent.validate();
    }
}
