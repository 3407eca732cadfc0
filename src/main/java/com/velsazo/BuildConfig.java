package com.velsazo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
