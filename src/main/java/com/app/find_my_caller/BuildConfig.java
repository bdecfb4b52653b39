package com.app.find_my_caller;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
