/*
 * Adds exactly four EventDetails to the given HashSet in order; an element already present leaves
 * the set unchanged.
 */
package io.belriza;

import java.util.HashSet;

public final class UserEventSetHelper {

  public static void add(
      HashSet<EventDetails> hashSet,
      EventDetails first,
      EventDetails second,
      EventDetails third,
      EventDetails fourth) {

    hashSet.add(first);
    hashSet.add(second);
    hashSet.add(third);
    hashSet.add(fourth);
  }
}
