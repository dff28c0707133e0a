package ai.meldavex.build.plugin.loader;

public final class R {

    private R() { }

    public static final class id {
        public static final int loading_indicator;

        static {
            loading_indicator = 2131362099;
        }

        private id() { }
    }

    public static final class layout {
        public static final int loader;

        static {
            loader = 2131558459;
        }

        private layout() { }
    }

}
