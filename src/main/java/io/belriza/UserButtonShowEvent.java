/*
 * Wraps a UserEventBuilder fixed to USER_BUTTON_SHOW and records the shown element's name and ID
 * as dimensions in the constructor. Numbered dimension setters forward to that builder and return
 * this wrapper so calls chain, and validate and build delegate to the same builder, covering both
 * the element dimensions and later values.
 */
package io.belriza;

public class UserButtonShowEvent implements HasCustomDimensions {

    private final UserEventBuilder baseEvent;

    public UserButtonShowEvent(String elementName, String elementId) {
        // Sets ELEMENT_NAME and ELEMENT_ID on a local builder first and assigns the field last, so
        // no wrapper exists without them; null arguments go to setDimension unchanged.
        UserEventBuilder baseEvent = new UserEventBuilder(UserEvent.USER_BUTTON_SHOW, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.ELEMENT_NAME, elementName);
        baseEvent.setDimension(EventParam.ELEMENT_ID, elementId);
        this.baseEvent = baseEvent;
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public UserButtonShowEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public UserButtonShowEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public UserButtonShowEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
