package ai.meldavex.allianz.plugins.nativemenu;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int button_border = 0x7f080086;

    public static final int separator = 0x7f080124;

    public static final int separator_layer = 0x7f080125;

    private drawable() {}
  }

  public static final class font {
    public static final int allianz_neo_bold = 0x7f090000;

    public static final int allianz_neo_regular = 0x7f090001;

    private font() {}
  }

  public static final class id {
    public static final int footer_button = 0x7f0a00eb;

    public static final int footer_button_container = 0x7f0a00ec;

    public static final int menu_background = 0x7f0a0152;

    public static final int menu_close_button = 0x7f0a0153;

    public static final int menu_content = 0x7f0a0154;

    public static final int menu_header = 0x7f0a0155;

    public static final int menu_logo = 0x7f0a0157;

    public static final int native_menu_item_chevron = 0x7f0a017c;

    public static final int native_menu_item_icon = 0x7f0a017d;

    public static final int native_menu_item_text = 0x7f0a017e;

    public static final int right_menu_edge = 0x7f0a01d5;

    public static final int top_menu_edge = 0x7f0a025f;

    private id() {}
  }

  public static final class layout {
    public static final int menu_footer = 0x7f0d0050;

    public static final int menu_header = 0x7f0d0051;

    public static final int native_menu_list_item = 0x7f0d0073;

    public static final int native_menu_view = 0x7f0d0074;

    private layout() {}
  }

  public static final class string {
    public static final int logout = 0x7f120080;

    public static final int menu = 0x7f1200a7;

    private string() {}
  }
}
