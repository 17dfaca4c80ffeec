package com.renronor.app;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_viewer = 2131427358;
        public static int activity_editor = 2131427356;
        public static int item_file = 2131427384;
        public static int item_text_line = 2131427386;
        public static int item_hex_row = 2131427385;
        public static int activity_main = 2131427357;
        public static int dialog_hex_edit = 2131427375;
        public static int dialog_input = 2131427376;
        public static int dialog_line = 2131427377;
        public static int dialog_page_edit = 2131427378;
        public static int dialog_progress = 2131427379;
        public static int fragment_file_list = 2131427380;
        public static int fragment_settings = 2131427381;

        private layout() {}
    }

    public static final class id {
        public static int btnBack = 2131230823;
        public static int btnNext = 2131230829;
        public static int btnPrev = 2131230830;
        public static int btnCancelSelection = 2131230824;
        public static int btnDeleteSelected = 2131230825;
        public static int btnSearch = 2131230832;
        public static int btnMore = 2131230828;
        public static int btnTypeTxt = 2131230836;
        public static int btnTypeImage = 2131230835;
        public static int btnHex = 2131230826;
        public static int btnImage = 2131230827;
        public static int btnText = 2131230834;
        public static int btnSelectAll = 2131230833;
        public static int btnSave = 2131230831;
        public static int tvTitle = 2131231284;
        public static int tvSubtitle = 2131231282;
        public static int tvSelectionCount = 2131231280;
        public static int tvInfo = 2131231271;
        public static int selectionBar = 2131231169;
        public static int progressBar = 2131231122;
        public static int searchBox = 2131231156;
        public static int etSearch = 2131230922;
        public static int typeSegment = 2131231285;
        public static int progress = 2131231121;
        public static int recycler = 2131231128;
        public static int navBar = 2131231062;
        public static int root = 2131231137;
        public static int navFiles = 2131231064;
        public static int navFav = 2131231063;
        public static int navRecent = 2131231065;
        public static int navSettings = 2131231066;
        public static int iconFiles = 2131230961;
        public static int iconFav = 2131230960;
        public static int iconRecent = 2131230962;
        public static int iconSettings = 2131230963;
        public static int labelFiles = 2131230988;
        public static int labelFav = 2131230987;
        public static int labelRecent = 2131230989;
        public static int labelSettings = 2131230990;
        public static int rowTheme = 2131231144;
        public static int tvThemeValue = 2131231283;
        public static int rowFontSize = 2131231143;
        public static int tvFontSizeValue = 2131231267;
        public static int rowEncoding = 2131231142;
        public static int tvEncodingValue = 2131231266;
        public static int swLineNumbers = 2131231209;
        public static int rowDefaultMode = 2131231140;
        public static int tvModeValue = 2131231276;
        public static int rowEditorLimit = 2131231141;
        public static int tvEditorLimitValue = 2131231264;
        public static int rowAbout = 2131231139;
        public static int tvAboutAuthor = 2131231259;
        public static int tvContent = 2131231263;
        public static int etContent = 2131230919;
        public static int gutter = 2131230951;
        public static int tvName = 2131231277;
        public static int ivIcon = 2131230983;
        public static int ivStar = 2131230984;
        public static int ivCheck = 2131230982;
        public static int tvEmpty = 2131231265;
        public static int tvGroup = 2131231268;
        public static int tvCode = 2131231262;
        public static int tvBytes = 2131231261;
        public static int tvAscii = 2131231260;
        public static int tvMeta = 2131231275;
        public static int tvOffset = 2131231278;
        public static int tvMessage = 2131231274;
        public static int container = 2131230863;
        public static int etInput = 2131230921;
        public static int tvHint = 2131231269;
        public static int tvStatus = 2131231281;
        public static int action_multi = 2131230789;
        public static int action_folder = 2131230781;
        public static int action_import = 2131230783;
        public static int action_refresh = 2131230791;
        public static int action_multi_select = 2131230790;
        public static int etHex = 2131230920;
        public static int iconWrap = 2131230964;
        public static int imagePanel = 2131230970;
        public static int imageProgress = 2131230971;
        public static int imageView = 2131230972;
        public static int loadingPanel = 2131231001;
        public static int recyclerHex = 2131231129;
        public static int recyclerText = 2131231130;
        public static int tvImageHint = 2131231270;
        public static int tvLineNumber = 2131231272;
        public static int tvLoading = 2131231273;
        public static int tvPreview = 2131231279;

        private id() {}
    }

    public static final class string {
        public static int nav_files = 2131689659;
        public static int nav_favorites = 2131689658;
        public static int nav_recent = 2131689660;
        public static int nav_settings = 2131689661;
        public static int action_import = 2131689504;
        public static int action_refresh = 2131689510;
        public static int action_folder = 2131689503;
        public static int action_delete = 2131689502;
        public static int action_multi = 2131689505;
        public static int action_multi_select = 2131689506;
        public static int action_select_all = 2131689513;
        public static int action_ok = 2131689508;
        public static int action_cancel = 2131689500;
        public static int action_close = 2131689501;
        public static int action_save = 2131689512;
        public static int action_remove_recent = 2131689511;
        public static int set_general = 2131689685;
        public static int set_theme = 2131689691;
        public static int set_font_size = 2131689684;
        public static int set_encoding = 2131689683;
        public static int set_line_numbers = 2131689687;
        public static int set_default_mode = 2131689680;
        public static int set_large_file = 2131689686;
        public static int set_editor_limit = 2131689681;
        public static int set_editor_limit_desc = 2131689682;
        public static int set_strategy = 2131689689;
        public static int set_strategy_desc = 2131689690;
        public static int set_other = 2131689688;
        public static int set_about = 2131689678;
        public static int theme_light = 2131689697;
        public static int theme_dark = 2131689696;
        public static int theme_system = 2131689698;
        public static int encoding_auto = 2131689540;
        public static int mode_text = 2131689595;
        public static int mode_image = 2131689594;
        public static int mode_hex = 2131689593;
        public static int type_txt = 2131689704;
        public static int type_image = 2131689703;
        public static int empty_files = 2131689535;
        public static int empty_favorites = 2131689534;
        public static int empty_recent = 2131689537;
        public static int empty_txt = 2131689539;
        public static int empty_image = 2131689536;
        public static int empty_search = 2131689538;
        public static int remove_recent_title = 2131689669;
        public static int remove_recent_message = 2131689668;
        public static int group_local = 2131689548;
        public static int group_favorites = 2131689546;
        public static int group_recent = 2131689549;
        public static int group_txt = 2131689550;
        public static int group_image = 2131689547;
        public static int title_files = 2131689700;
        public static int title_favorites = 2131689699;
        public static int title_recent = 2131689701;
        public static int title_settings = 2131689702;
        public static int app_name = 2131689515;
        public static int search_hint = 2131689671;
        public static int selection_count = 2131689676;
        public static int selection_none = 2131689677;
        public static int image_hint = 2131689553;
        public static int scanning = 2131689670;
        public static int action_next_image = 2131689507;
        public static int action_prev_image = 2131689509;
        public static int set_version = 2131689692;
        public static int set_author = 2131689679;
        public static int about_message = 2131689499;
        public static int remove_recent_done = 2131689667;

        private string() {}
    }

    public static final class drawable {
        public static int ic_nav_file = 2131165357;
        public static int ic_nav_star = 2131165360;
        public static int ic_nav_recent = 2131165358;
        public static int ic_nav_settings = 2131165359;
        public static int ic_search = 2131165361;
        public static int ic_import = 2131165346;
        public static int ic_more = 2131165352;
        public static int ic_back = 2131165329;
        public static int ic_star_outline = 2131165364;
        public static int ic_star_filled = 2131165363;
        public static int ic_chevron_right = 2131165337;
        public static int ic_close = 2131165340;
        public static int ic_check_circle = 2131165336;
        public static int ic_uncheck_circle = 2131165365;
        public static int bg_search = 2131165312;
        public static int bg_hint = 2131165306;
        public static int bg_icon_blue = 2131165308;
        public static int bg_icon_green = 2131165310;
        public static int bg_icon_amber = 2131165307;
        public static int bg_icon_purple = 2131165311;
        public static int bg_icon_gray = 2131165309;
        public static int ic_file_doc = 2131165342;
        public static int ic_file_log = 2131165344;
        public static int ic_file_image = 2131165343;
        public static int ic_file_bin = 2131165341;
        public static int ic_file_other = 2131165345;
        public static int bg_dialog = 2131165305;
        public static int bg_segment = 2131165314;
        public static int bg_seg_active = 2131165313;
        public static int ic_launcher = 2131165348;

        private drawable() {}
    }

    public static final class color {
        public static int white = 2131034913;
        public static int primary = 2131034879;
        public static int primary_dim = 2131034882;
        public static int text_primary = 2131034908;
        public static int text_secondary = 2131034909;
        public static int text_tertiary = 2131034910;
        public static int bg = 2131034145;
        public static int surface = 2131034898;
        public static int star = 2131034897;
        public static int chevron = 2131034160;
        public static int frame_border = 2131034209;
        public static int ic_blue_fg = 2131034216;
        public static int ic_blue_bg = 2131034215;
        public static int ic_green_fg = 2131034220;
        public static int ic_green_bg = 2131034219;
        public static int ic_amber_fg = 2131034214;
        public static int ic_amber_bg = 2131034213;
        public static int ic_purple_fg = 2131034222;
        public static int ic_purple_bg = 2131034221;
        public static int ic_gray_fg = 2131034218;
        public static int ic_gray_bg = 2131034217;
        public static int highlight_line = 2131034210;
        public static int scrim = 2131034891;
        public static int seg_active = 2131034896;
        public static int danger = 2131034161;
        public static int divider = 2131034204;
        public static int switch_track = 2131034906;
        public static int switch_track_on = 2131034907;
        public static int switch_thumb = 2131034899;

        private color() {}
    }

    public static final class style {
        public static int Theme_FileViewer = 2131755565;
        public static int ThemeOverlay_FileViewer_Dialog = 2131755653;
        public static int TextTitle = 2131755536;
        public static int TextGroupTitle = 2131755533;
        public static int TextRowTitle = 2131755534;
        public static int TextRowValue = 2131755535;
        public static int SettingRow = 2131755349;
        public static int SettingRowTall = 2131755350;

        private style() {}
    }

    public static final class menu {
        public static int menu_file_list = 2131558400;

        private menu() {}
    }
}
