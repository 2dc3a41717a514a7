/*
 * Unit tests for validate() on the event classes. Events of each kind pass when their fields are
 * in range, and build() exposes their currency, unit and dimensions. Each rejected event must
 * throw InvalidFieldException naming the exact field at fault.
 */
package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** The event kinds validate their fields: dimensions, value, currency and name. */
public class UserEventValidationTest {
    /**
     * Builds a string of n copies of c, used to probe length limits.
     */
    static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * Passes only when validate throws InvalidFieldException for exactly this field. A validate
     * that returns normally is reported through fail, and any other exception type propagates.
     */
    static void assertRejected(String field, PredefinedUserEvent event) {
        try {
            event.validate();
            fail(field + " passed");
        } catch (InvalidFieldException e) {
            assertEquals(field, e.field);
        }
    }

    @Test
    public void eventsOfEachKindValidate() throws Exception {
        // 4095 characters pass; the same dimension with 4096 is rejected below, so 4095 is the
        // limit for custom_1.
        new AdOfferwallOpenEvent("sdk", "network", "wall").setDimension1(repeat('a', 4095)).validate();
        new SessionStartEvent("s-1", null).validate();
        new ProgressionQuestStartEvent("quest", "q-1").validate();
        new UserButtonClickEvent("buy", "b-1").setDimension1("d1").setDimension1(null).validate();
        // A 5000-character transaction id still passes, so that field is not bound by the
        // dimension limit.
        PurchaseEvent purchase = new PurchaseEvent("product", "Coins", "c-1", repeat('t', 5000), new Money(0.99, "USD"), null);
        purchase.validate();
        assertEquals("USD", purchase.build().getCurrency());
        assertNull(purchase.build().getUnit());

        UserNotificationClickEvent notification = new UserNotificationClickEvent("daily", "n-1");
        notification.validate();
        assertNull(notification.build().getCurrency());
        assertEquals("n-1", notification.build().getDimensions().get(EventParam.ELEMENT_ID));
    }

    @Test
    public void aBadFieldIsRejected() {
        assertRejected("custom_1", new AdOfferwallOpenEvent("sdk", "network", "wall").setDimension1(repeat('a', 4096)));
        // The euro sign is refused in element_name, while the plain ASCII names above pass.
        assertRejected("element_name", new UserButtonClickEvent("\u20ac", "b-1"));
        assertRejected("value", new UserEvent(UserEvent.USER_BUTTON_CLICK, Double.NaN, Unit.COUNT));
        // Lowercase "usd" is rejected, while "USD" passes in the purchase above.
        assertRejected("currency", new PurchaseSubscriptionEvent("sub", "Gold", "g-1", "t", new Money(4.99, "usd"), null));
        assertRejected("name", new UserEvent(""));
        // Both an empty name and a 256-character name are rejected.
        assertRejected("name", new UserEvent(repeat('n', 256)));
        assertRejected("category", new UserEvent(new EventDetails("e", "\u20ac", "", "")));
    }
}
