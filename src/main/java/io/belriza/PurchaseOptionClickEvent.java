/*
 * Describes a purchase-option click for one item by wrapping a UserEventBuilder that holds the
 * item type, name and id as dimensions. The two constructors use different builder constructors,
 * and only the four-argument one records a count up front. Callers may then chain setCount and the
 * setDimension methods before calling validate and build. All of these forward to the same
 * builder.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PurchaseOptionClickEvent implements HasCustomDimensions {

    @NonNull
    private final UserEventBuilder baseEvent;

    public PurchaseOptionClickEvent(@NonNull String itemType,
                                    @NonNull String itemName,
                                    @NonNull String itemId) {
        // Uses the one-argument builder constructor and sets no value, so the event carries only
        // its type and the three item dimensions until setCount is called.
        baseEvent = new UserEventBuilder(UserEvent.PURCHASE_OPTION_CLICK);
        baseEvent.setDimension(EventParam.ITEM_TYPE, itemType);
        baseEvent.setDimension(EventParam.ITEM_NAME, itemName);
        baseEvent.setDimension(EventParam.ITEM_ID, itemId);
    }

    public PurchaseOptionClickEvent(@NonNull String itemType,
                                    @NonNull String itemName,
                                    @NonNull String itemId,
                                    double count) {
        baseEvent = new UserEventBuilder(UserEvent.PURCHASE_OPTION_CLICK, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.ITEM_TYPE, itemType);
        baseEvent.setDimension(EventParam.ITEM_NAME, itemName);
        baseEvent.setDimension(EventParam.ITEM_ID, itemId);
        // Records the count as the event value tagged with Unit.COUNT; for example, count 2 gives
        // value 2.0 in the count unit.
        baseEvent.setValue(count, Unit.COUNT);
    }

    @NonNull
    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    /**
     * Forwards to the builder's own setCount rather than to setValue. It works after either
     * constructor and returns this for chaining.
     */
    @NonNull
    public PurchaseOptionClickEvent setCount(double count) {
        baseEvent.setCount(count);
        return this;
    }

    @NonNull
    @Override
    public PurchaseOptionClickEvent setDimension1(@Nullable String dimension1) {
        baseEvent.setDimension1(dimension1);
        return this;
    }

    @NonNull
    @Override
    public PurchaseOptionClickEvent setDimension2(@Nullable String dimension2) {
        baseEvent.setDimension2(dimension2);
        return this;
    }

    @NonNull
    @Override
    public PurchaseOptionClickEvent setDimension3(@Nullable String dimension3) {
        baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        baseEvent.validate();
    }
}
