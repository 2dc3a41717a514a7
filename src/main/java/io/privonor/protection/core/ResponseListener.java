package io.privonor.protection.core;

/**
 * Interface to handle the response of executed networks calls
 *
 */
public interface ResponseListener<T> {
}
