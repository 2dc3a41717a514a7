package io.belriza;

/** Which user id the IronSource integration hands to IronSource. */
public enum IronSourceUserIdSource {
    /** The user id of the BelriZa attribution. */
    BelriZa
}
