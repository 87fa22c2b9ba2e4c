package cn.midaria;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
