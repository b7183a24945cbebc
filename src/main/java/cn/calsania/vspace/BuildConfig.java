package cn.calsania.vspace;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
