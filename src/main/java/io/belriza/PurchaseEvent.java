/*
 * Describes a successful product purchase with item type, name, id and token dimensions and a
 * money value. Validation and building are passed to a UserEventBuilder.
 */
package io.belriza;

import java.util.Date;

public class PurchaseEvent implements PredefinedUserEvent {
    public final UserEventBuilder builder;

    /**
     * Nothing is checked here; bad fields surface only when validate() runs.
     */
    public PurchaseEvent(String itemType, String itemName, String itemId, String token, Money value, Date happenedAt) {
        builder = new UserEventBuilder(UserEvent.PURCHASE_PRODUCT_SUCCESS, null, null, null, 0.0, null, null, happenedAt);
        builder.setDimension(EventParam.ITEM_TYPE, itemType);
        builder.setDimension(EventParam.ITEM_NAME, itemName);
        builder.setDimension(EventParam.ITEM_ID, itemId);
        builder.setDimension(EventParam.TOKEN, token);
        builder.setValue(value);
    }

    @Override
    public void validate() throws InvalidFieldException {
        builder.validate();
    }

    @Override
    public PublishableUserEvent build() {
        return builder.build();
    }
}
