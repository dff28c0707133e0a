package ai.meldavex.allianz.plugins.performancemonitoring;

public final class R {
    private R() {}
}
