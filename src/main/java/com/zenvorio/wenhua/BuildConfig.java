package com.zenvorio.wenhua;

public final class BuildConfig {
public final static boolean DEBUG = true;
}
