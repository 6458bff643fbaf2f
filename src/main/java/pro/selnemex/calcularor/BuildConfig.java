package pro.selnemex.calcularor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
