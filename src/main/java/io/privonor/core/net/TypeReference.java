/*
 * Empty generic interface; anonymous subclasses record a type argument.
 */
package io.privonor.core.net;

public interface TypeReference<T> {}
