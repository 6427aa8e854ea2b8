package com.sellelia.ehui_education;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
