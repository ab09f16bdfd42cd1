package com.gs.gscloudstorage;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int cs_blue = 0x7f0500ef;
        public static final int cs_blue_0914 = 0x7f0500f0;
        public static final int cs_blue_9626 = 0x7f0500f1;
        public static final int cs_gray = 0x7f0500f2;
        public static final int cs_green_8877 = 0x7f0500f3;
        public static final int cs_light_blue = 0x7f0500f4;
        public static final int cs_light_blue_0914 = 0x7f0500f5;
        public static final int cs_light_blue_9626 = 0x7f0500f6;
        public static final int cs_light_gray = 0x7f0500f7;
        public static final int cs_light_green_8877 = 0x7f0500f8;
        public static final int cs_text_primary = 0x7f0500f9;
        public static final int cs_text_secondary = 0x7f0500fa;
        public static final int cs_translucent_gray = 0x7f0500fb;

        private color() {
        }
    }

    public static final class drawable {
        public static final int cs_anim_loading = 0x7f0701f6;
        public static final int cs_bg_btn = 0x7f0701f7;
        public static final int cs_bg_btn_circle_light_blue = 0x7f0701f8;
        public static final int cs_bg_btn_circle_light_blue_0914 = 0x7f0701f9;
        public static final int cs_bg_btn_circle_light_blue_9626 = 0x7f0701fa;
        public static final int cs_bg_btn_circle_light_green_8877 = 0x7f0701fb;
        public static final int cs_bg_btn_round_corners_blue = 0x7f0701fc;
        public static final int cs_bg_btn_round_corners_blue_0914 = 0x7f0701fd;
        public static final int cs_bg_btn_round_corners_blue_9626 = 0x7f0701fe;
        public static final int cs_bg_btn_round_corners_green_8877 = 0x7f0701ff;
        public static final int cs_bg_btn_round_corners_white = 0x7f070200;
        public static final int cs_bg_round_bottom_corners_stroke_light_gray = 0x7f070201;
        public static final int cs_bg_round_corners_stroke_light_gray = 0x7f070202;
        public static final int cs_bg_round_corners_white = 0x7f070203;
        public static final int cs_bg_round_top_corners_light_gray = 0x7f070204;
        public static final int cs_ic_download = 0x7f070205;
        public static final int cs_ic_download0 = 0x7f070206;
        public static final int cs_ic_download1 = 0x7f070207;
        public static final int cs_ic_download2 = 0x7f070208;
        public static final int cs_ic_download3 = 0x7f070209;
        public static final int cs_ic_download4 = 0x7f07020a;
        public static final int cs_ic_download5 = 0x7f07020b;
        public static final int cs_ic_download6 = 0x7f07020c;
        public static final int cs_ic_download7 = 0x7f07020d;
        public static final int cs_ic_download8 = 0x7f07020e;
        public static final int cs_ic_download9 = 0x7f07020f;
        public static final int cs_ic_downloading = 0x7f070210;
        public static final int cs_ic_file = 0x7f070211;
        public static final int cs_ic_loading = 0x7f070212;
        public static final int cs_ic_upload = 0x7f070213;
        public static final int cs_ic_upload0 = 0x7f070214;
        public static final int cs_ic_upload1 = 0x7f070215;
        public static final int cs_ic_upload2 = 0x7f070216;
        public static final int cs_ic_upload3 = 0x7f070217;
        public static final int cs_ic_upload4 = 0x7f070218;
        public static final int cs_ic_upload5 = 0x7f070219;
        public static final int cs_ic_upload6 = 0x7f07021a;
        public static final int cs_ic_upload7 = 0x7f07021b;
        public static final int cs_ic_upload8 = 0x7f07021c;
        public static final int cs_ic_upload9 = 0x7f07021d;
        public static final int cs_ic_uploading = 0x7f07021e;
        public static final int gs_bg_close = 0x7f07022c;
        public static final int gs_bg_round_corners_gray = 0x7f07022d;
        public static final int gs_bg_round_corners_white = 0x7f07022e;
        public static final int gs_ic_close = 0x7f07022f;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close = 0x7f08018f;
        public static final int container = 0x7f080193;
        public static final int iv_icon = 0x7f08021b;
        public static final int rl_content = 0x7f080263;
        public static final int rl_empty = 0x7f080264;
        public static final int rl_local = 0x7f080273;
        public static final int rl_processing = 0x7f080274;
        public static final int rl_remote = 0x7f080275;
        public static final int rl_title = 0x7f080277;
        public static final int tv_action = 0x7f0802c5;
        public static final int tv_btn = 0x7f0802c7;
        public static final int tv_delete = 0x7f0802c9;
        public static final int tv_empty = 0x7f0802ca;
        public static final int tv_msg = 0x7f080378;
        public static final int tv_msg1 = 0x7f080379;
        public static final int tv_msg2 = 0x7f08037a;
        public static final int tv_negative = 0x7f08037b;
        public static final int tv_positive = 0x7f08037c;
        public static final int tv_processing = 0x7f08037d;
        public static final int tv_size_content = 0x7f08037e;
        public static final int tv_size_title = 0x7f08037f;
        public static final int tv_time_content = 0x7f080380;
        public static final int tv_time_title = 0x7f080381;
        public static final int tv_title = 0x7f080382;

        private id() {
        }
    }

    public static final class layout {
        public static final int cs_item_archive = 0x7f0b00fa;
        public static final int cs_layout_archive_manager = 0x7f0b00fb;
        public static final int cs_layout_archive_manager_activity = 0x7f0b00fc;
        public static final int cs_layout_loading_dialog = 0x7f0b00fd;
        public static final int cs_layout_notify_dialog = 0x7f0b00fe;
        public static final int cs_layout_prompt_dialog = 0x7f0b00ff;

        private layout() {
        }
    }

    public static final class string {
        public static final int cs_archive_delete_archive = 0x7f0f01fe;
        public static final int cs_archive_delete_notify = 0x7f0f01ff;
        public static final int cs_archive_download_confirm = 0x7f0f0200;
        public static final int cs_archive_download_failed = 0x7f0f0201;
        public static final int cs_archive_download_failed_no_enough_space = 0x7f0f0202;
        public static final int cs_archive_download_failed_retry = 0x7f0f0203;
        public static final int cs_archive_download_finished = 0x7f0f0204;
        public static final int cs_archive_download_finished_msg = 0x7f0f0205;
        public static final int cs_archive_download_notify = 0x7f0f0206;
        public static final int cs_archive_download_warning = 0x7f0f0207;
        public static final int cs_archive_downloading = 0x7f0f0208;
        public static final int cs_archive_empty_local_archive = 0x7f0f0209;
        public static final int cs_archive_empty_remote_archive = 0x7f0f020a;
        public static final int cs_archive_failed_to_delete = 0x7f0f020b;
        public static final int cs_archive_failed_to_download = 0x7f0f020c;
        public static final int cs_archive_failed_to_fetch_info = 0x7f0f020d;
        public static final int cs_archive_failed_to_initialize = 0x7f0f020e;
        public static final int cs_archive_failed_to_upload = 0x7f0f020f;
        public static final int cs_archive_fetch_failed = 0x7f0f0210;
        public static final int cs_archive_fetch_failed_retry = 0x7f0f0211;
        public static final int cs_archive_invalid_parameters = 0x7f0f0212;
        public static final int cs_archive_local_archive = 0x7f0f0213;
        public static final int cs_archive_local_saved_time = 0x7f0f0214;
        public static final int cs_archive_manage = 0x7f0f0215;
        public static final int cs_archive_remote_archive = 0x7f0f0216;
        public static final int cs_archive_remote_saved_time = 0x7f0f0217;
        public static final int cs_archive_retry_notify = 0x7f0f0218;
        public static final int cs_archive_saved_time = 0x7f0f0219;
        public static final int cs_archive_size = 0x7f0f021a;
        public static final int cs_archive_storage_permission_request = 0x7f0f021b;
        public static final int cs_archive_unknown_error = 0x7f0f021c;
        public static final int cs_archive_upload_confirm = 0x7f0f021d;
        public static final int cs_archive_upload_failed = 0x7f0f021e;
        public static final int cs_archive_upload_failed_no_enough_space = 0x7f0f021f;
        public static final int cs_archive_upload_failed_retry = 0x7f0f0220;
        public static final int cs_archive_upload_finished = 0x7f0f0221;
        public static final int cs_archive_upload_finished_msg = 0x7f0f0222;
        public static final int cs_archive_upload_notify = 0x7f0f0223;
        public static final int cs_archive_upload_warning = 0x7f0f0224;
        public static final int cs_archive_uploading = 0x7f0f0225;
        public static final int gs_cancel = 0x7f0f022e;
        public static final int gs_confirm = 0x7f0f022f;
        public static final int gs_confirm_2 = 0x7f0f0230;
        public static final int gs_download = 0x7f0f0231;
        public static final int gs_go_to_setting = 0x7f0f0232;
        public static final int gs_retry = 0x7f0f0233;
        public static final int gs_upload = 0x7f0f0234;

        private string() {
        }
    }

    public static final class style {
        public static final int cs_btn_round_corners_blue = 0x7f1001dd;
        public static final int cs_btn_round_corners_blue_0914 = 0x7f1001de;
        public static final int cs_btn_round_corners_blue_9626 = 0x7f1001df;
        public static final int cs_btn_round_corners_green_8877 = 0x7f1001e0;
        public static final int cs_btn_round_corners_white = 0x7f1001e1;
        public static final int gs_Dialog = 0x7f1001e2;
        public static final int gs_dialog_common = 0x7f1001e3;
        public static final int gs_style_screen_210 = 0x7f1001e4;
        public static final int gs_style_screen_320 = 0x7f1001e5;
        public static final int gs_style_screen_360 = 0x7f1001e6;

        private style() {
        }
    }
}
