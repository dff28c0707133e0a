package ai.meldavex.build.plugin.screentemplates;

public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static final int colorAccent = 2131099698;
    public static final int colorPrimary = 2131099708;
    public static final int colorPrimaryDark = 2131099709;
  }

  public static final class id {
    private id() {}
    public static final int button1_button = 2131361903;
    public static final int button2_button = 2131361904;
    public static final int icon_container_view = 2131362051;
    public static final int icon_image_view = 2131362053;
    public static final int message_textview = 2131362138;
    public static final int title_textview = 2131362393;
    public static final int top_background_imageview = 2131362397;
    public static final int fake_view_to_aligns_views = 2131362006;
  }

  public static final class layout {
    private layout() {}
    public static final int full_background = 2131558456;
    public static final int full_background_floating_item = 2131558457;
    public static final int split_background = 2131558551;
    public static final int split_background_floating_item = 2131558552;
  }

  public static final class string {
    private string() {}
    public static final int content = 2131886156;
    public static final int title = 2131886342;
  }
}
