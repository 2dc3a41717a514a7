package com.ralbetia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
