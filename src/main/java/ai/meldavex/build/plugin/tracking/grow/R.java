package ai.meldavex.build.plugin.tracking.grow;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}
        public static final int script = 2131820567;
    }
}
