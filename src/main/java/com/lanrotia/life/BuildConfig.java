package com.lanrotia.life;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
