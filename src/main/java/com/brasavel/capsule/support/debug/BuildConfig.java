package com.brasavel.capsule.support.debug;

public final class BuildConfig {

	public final static boolean DEBUG = true;

}
