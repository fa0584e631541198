package com.galvefen.honeydayblitz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
