package io.belriza;

/** An event of the SDK's catalogue: it checks its fields and builds the event that publishEvent sends. */
public interface PredefinedUserEvent {
    PublishableUserEvent build();

    void validate() throws InvalidFieldException;
}
