package my.amoeba.ezsolat;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
