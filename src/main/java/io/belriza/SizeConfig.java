/*
 * The constructor takes three sizes but keeps none of them; DEFAULT passes 5 for each.
 */
package io.belriza;

public class SizeConfig {
    public static final SizeConfig DEFAULT = new SizeConfig(5, 5, 5);

    public SizeConfig(int isolate, int maxSizePerPage, int maxPages) {
    }
}
