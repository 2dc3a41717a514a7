/*
 * A version read as major and minor numbers plus a name.
 */
package io.belriza;

public interface Version {
    int getMajor();

    int getMinor();

    String getName();
}
