/*
 * Describes a successful subscription purchase as a user event. The constructor fills one
 * UserEventBuilder with the item fields, token, value and time. build and validate both delegate
 * to that builder, so validation checks the same data that build publishes.
 */
package io.belriza;

import java.util.Date;

public class PurchaseSubscriptionEvent implements PredefinedUserEvent {
    public final UserEventBuilder eventBuilder;

    public PurchaseSubscriptionEvent(final String itemType, final String itemName, final String itemId,
                              final String token, final Money value, final Date occurredAt) {
        eventBuilder = new UserEventBuilder(UserEvent.PURCHASE_SUBSCRIPTION_SUCCESS, null, null,
                null, 0.0, null, null, occurredAt);

        // Each item field is stored as a dimension keyed by its EventParam.
        eventBuilder.setDimension(EventParam.ITEM_TYPE, itemType);
        eventBuilder.setDimension(EventParam.ITEM_NAME, itemName);
        eventBuilder.setDimension(EventParam.ITEM_ID, itemId);
        eventBuilder.setDimension(EventParam.TOKEN, token);
        eventBuilder.setValue(value);
    }

    @Override
    public PublishableUserEvent build() {
        return eventBuilder.build();
    }

    @Override
    public void validate() throws InvalidFieldException {
        eventBuilder.validate();
    }
}
