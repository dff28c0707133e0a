package ai.meldavex.allianz.plugins.filemanagement;

public final class R {

    public static final class color {
        public static final int download_bottom_sheet_background = 2131099765;
        public static final int download_bottom_sheet_divider_color = 2131099766;
        public static final int download_bottom_sheet_item_divider_color = 2131099767;
        public static final int download_bottom_sheet_item_icon_tint_color = 2131099768;
        public static final int download_bottom_sheet_item_label_text_color = 2131099769;
        public static final int download_bottom_sheet_item_ripple_color = 2131099770;
        public static final int download_bottom_sheet_title_text_color = 2131099771;

        private color() {
        }
    }

    public static final class dimen {
        public static final int download_bottom_sheet_item_content_corner_radius = 2131165361;
        public static final int download_bottom_sheet_item_divider_height = 2131165362;
        public static final int download_bottom_sheet_item_icon_margin = 2131165363;
        public static final int download_bottom_sheet_item_icon_size = 2131165364;
        public static final int download_bottom_sheet_item_label_margin_horizontal = 2131165365;
        public static final int download_bottom_sheet_item_label_text_size = 2131165366;
        public static final int download_bottom_sheet_item_margin_horizontal = 2131165367;
        public static final int download_bottom_sheet_item_padding_vertical = 2131165368;
        public static final int download_bottom_sheet_padding_top = 2131165369;
        public static final int download_bottom_sheet_rv_vertical_padding = 2131165370;
        public static final int download_bottom_sheet_title_margin = 2131165371;
        public static final int download_bottom_sheet_title_text_size = 2131165372;
        public static final int download_bottom_sheet_top_corner_radius = 2131165373;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int download_bottom_sheet_shape = 2131230891;
        public static final int ic_download_action_copy_link = 2131230904;
        public static final int ic_download_action_download_file = 2131230905;
        public static final int ic_download_action_open_file = 2131230906;
        public static final int ic_download_action_open_link = 2131230907;
        public static final int ic_download_action_preview_file = 2131230908;
        public static final int ic_download_action_send_file = 2131230909;
        public static final int ic_download_action_share_link = 2131230910;
        public static final int ripple = 2131231004;
        public static final int rounded_rectangle = 2131231011;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cross_button = 2131361952;
        public static final int divider = 2131361978;
        public static final int header = 2131362042;
        public static final int icon = 2131362049;
        public static final int item_content = 2131362071;
        public static final int item_content_constraint = 2131362072;
        public static final int label = 2131362077;
        public static final int pin = 2131362240;
        public static final int preview_container = 2131362244;
        public static final int preview_image = 2131362245;
        public static final int preview_pdf = 2131362246;
        public static final int progress_bar = 2131362248;
        public static final int rv = 2131362265;
        public static final int title = 2131362389;

        private id() {
        }
    }

    public static final class layout {
        public static final int download_bottom_sheet = 2131558452;
        public static final int download_bottom_sheet_item = 2131558453;
        public static final int layout_preview_dialog = 2131558458;

        private layout() {
        }
    }

    public static final class string {
        public static final int download_action_copy_link_text = 2131886160;
        public static final int download_action_download_file_text = 2131886161;
        public static final int download_action_open_file_text = 2131886162;
        public static final int download_action_open_link_text = 2131886163;
        public static final int download_action_preview_file_text = 2131886164;
        public static final int download_action_send_file_text = 2131886165;
        public static final int download_action_share_link_text = 2131886166;
        public static final int file_download_manager_cannot_preview = 2131886173;
        public static final int file_download_manager_copied = 2131886174;
        public static final int file_download_manager_copied_link = 2131886175;
        public static final int file_download_manager_download_complete = 2131886176;
        public static final int file_download_manager_download_error = 2131886177;
        public static final int file_download_manager_downloading = 2131886178;
        public static final int file_download_manager_error = 2131886179;
        public static final int file_download_manager_open_file = 2131886180;
        public static final int file_download_manager_permission_dialog_message = 2131886181;
        public static final int file_download_manager_permission_dialog_submit = 2131886182;
        public static final int file_download_manager_permission_dialog_title = 2131886183;
        public static final int file_download_manager_send_file = 2131886184;
        public static final int no_app_to_open_link = 2131886313;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseBottomSheetDialog = 2131951903;
        public static final int BottomSheet = 2131951904;
        public static final int DownloadBottomSheetDialog = 2131951908;

        private style() {
        }
    }

    public static final class xml {
        public static final int support_providers = 2132082692;

        private xml() {
        }
    }

    private R() {
    }
}
