package cn.obrinex.lebo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
