package com.tellera.inf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
