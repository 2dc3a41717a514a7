package io.belriza;

/** A catalogue event that also carries the three custom dimensions. */
public interface HasCustomDimensions extends PredefinedUserEvent {
    HasCustomDimensions setDimension1(String dimension1);

    HasCustomDimensions setDimension2(String dimension2);

    HasCustomDimensions setDimension3(String dimension3);
}
