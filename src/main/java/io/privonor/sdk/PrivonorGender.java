package io.privonor.sdk;

/**
 * Gender in a user profile.
 */
public enum PrivonorGender {
    MALE, FEMALE
}
