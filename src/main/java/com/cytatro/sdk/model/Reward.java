package com.cytatro.sdk.model;

/** A reward that the survey server gives; the app takes the list as it comes. */
public class Reward {
}
