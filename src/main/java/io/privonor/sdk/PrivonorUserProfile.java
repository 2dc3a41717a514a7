/*
 * Gender and birthday that Tracker.updateProfile sends to the server; a null field is left out of
 * the body.
 */
package io.privonor.sdk;

import java.util.Date;

/**
 * Profile details sent with setProfile.
 */
public class PrivonorUserProfile {
    public final PrivonorGender gender;
    public final Date birthday;

    public PrivonorUserProfile(PrivonorGender gender, Date birthday) {
        this.gender = gender;
        this.birthday = birthday;
    }
}
