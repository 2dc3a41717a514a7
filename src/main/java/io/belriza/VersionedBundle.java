/*
 * Anything that reports an integer bundle version.
 */
package io.belriza;

public interface VersionedBundle
{
    int getVersion();
}
