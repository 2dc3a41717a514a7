/*
 * Builds a notification-click event by wrapping a UserEventBuilder instead of extending it. The
 * descriptor is fixed to UserEvent.USER_NOTIFICATION_CLICK, and the element name and id are stored
 * as dimensions at construction. Every interface method delegates to that single builder, and the
 * setters return this for chaining, so build and validate see every dimension set before them.
 */
package io.belriza;

public class UserNotificationClickEvent implements HasCustomDimensions {

  private final UserEventBuilder baseEvent;

  public UserNotificationClickEvent(String elementName, String elementId) {
    // The other constructor slots get null and a 0.0 double, so the descriptor and the two element
    // dimensions are the only inputs given here.
    UserEventBuilder userEventBuilder =
        new UserEventBuilder(
            UserEvent.USER_NOTIFICATION_CLICK,
            null,
            null,
            null,
            0.0d,
            null,
            null,
            null);

    userEventBuilder.setDimension(EventParam.ELEMENT_NAME, elementName);
    userEventBuilder.setDimension(EventParam.ELEMENT_ID, elementId);

    this.baseEvent = userEventBuilder;
  }

  @Override
  public PublishableUserEvent build() {
    return baseEvent.build();
  }

  @Override
  public UserNotificationClickEvent setDimension1(String dimension1) {
    baseEvent.setDimension1(dimension1);
    return this;
  }

  @Override
  public UserNotificationClickEvent setDimension2(String dimension2) {
    baseEvent.setDimension2(dimension2);
    return this;
  }

  @Override
  public UserNotificationClickEvent setDimension3(String dimension3) {
    baseEvent.setDimension3(dimension3);
    return this;
  }

  @Override
  public void validate() throws InvalidFieldException {
    baseEvent.validate();
  }
}
