package com.dorrevik.pet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
