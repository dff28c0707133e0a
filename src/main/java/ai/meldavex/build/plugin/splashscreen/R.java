package ai.meldavex.build.plugin.splashscreen;

public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static final int splash_screen_plugin_background_color = 2131100425;
  }

  public static final class id {
    private id() {}
    public static final int splashBackground = 2131362309;
    public static final int splashImage = 2131362310;
    public static final int splashLogo = 2131362311;
    public static final int splashVideo = 2131362312;
  }

  public static final class layout {
    private layout() {}
    public static final int splash_screen_plugin_layout = 2131558550;
  }
}
