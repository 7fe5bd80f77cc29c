package org.newdawn.touchquest.full;

/** Automatically generated build config file */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
