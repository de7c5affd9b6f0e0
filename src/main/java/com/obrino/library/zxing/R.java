package com.obrino.library.zxing;

public final class R {
    public static final class xml {
        public static final int preferences = 2131099648;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689472;
        public static final int AppTheme = 2131689473;
    }

    public static final class string {
        public static final int app_name = 2131230726;
        public static final int app_picker_name = 2131230727;
        public static final int bookmark_picker_name = 2131230728;
        public static final int button_add_calendar = 2131230730;
        public static final int button_add_contact = 2131230731;
        public static final int button_book_search = 2131230732;
        public static final int button_cancel = 2131230733;
        public static final int button_custom_product_search = 2131230734;
        public static final int button_dial = 2131230735;
        public static final int button_email = 2131230736;
        public static final int button_get_directions = 2131230737;
        public static final int button_mms = 2131230738;
        public static final int button_ok = 2131230739;
        public static final int button_open_browser = 2131230740;
        public static final int button_product_search = 2131230741;
        public static final int button_search_book_contents = 2131230742;
        public static final int button_share_app = 2131230743;
        public static final int button_share_bookmark = 2131230744;
        public static final int button_share_by_email = 2131230745;
        public static final int button_share_by_sms = 2131230746;
        public static final int button_share_clipboard = 2131230747;
        public static final int button_share_contact = 2131230748;
        public static final int button_show_map = 2131230749;
        public static final int button_sms = 2131230750;
        public static final int button_web_search = 2131230751;
        public static final int button_wifi = 2131230752;
        public static final int contents_contact = 2131230773;
        public static final int contents_email = 2131230774;
        public static final int contents_location = 2131230775;
        public static final int contents_phone = 2131230776;
        public static final int contents_sms = 2131230777;
        public static final int contents_text = 2131230778;
        public static final int history_clear_one_history_text = 2131230786;
        public static final int history_clear_text = 2131230787;
        public static final int history_email_title = 2131230788;
        public static final int history_empty = 2131230789;
        public static final int history_empty_detail = 2131230790;
        public static final int history_send = 2131230791;
        public static final int history_title = 2131230792;
        public static final int menu_encode_mecard = 2131230805;
        public static final int menu_encode_vcard = 2131230806;
        public static final int menu_help = 2131230807;
        public static final int menu_history = 2131230808;
        public static final int menu_settings = 2131230809;
        public static final int menu_share = 2131230810;
        public static final int msg_bulk_mode_scanned = 2131230812;
        public static final int msg_camera_framework_bug = 2131230813;
        public static final int msg_default_format = 2131230814;
        public static final int msg_default_meta = 2131230815;
        public static final int msg_default_mms_subject = 2131230816;
        public static final int msg_default_status = 2131230817;
        public static final int msg_default_time = 2131230818;
        public static final int msg_default_type = 2131230819;
        public static final int msg_encode_contents_failed = 2131230820;
        public static final int msg_error = 2131230821;
        public static final int msg_google_books = 2131230822;
        public static final int msg_google_product = 2131230823;
        public static final int msg_intent_failed = 2131230824;
        public static final int msg_invalid_value = 2131230825;
        public static final int msg_redirect = 2131230826;
        public static final int msg_sbc_book_not_searchable = 2131230827;
        public static final int msg_sbc_failed = 2131230828;
        public static final int msg_sbc_no_page_returned = 2131230829;
        public static final int msg_sbc_page = 2131230830;
        public static final int msg_sbc_results = 2131230831;
        public static final int msg_sbc_searching_book = 2131230832;
        public static final int msg_sbc_snippet_unavailable = 2131230833;
        public static final int msg_share_explanation = 2131230834;
        public static final int msg_share_text = 2131230835;
        public static final int msg_sure = 2131230836;
        public static final int msg_unmount_usb = 2131230837;
        public static final int preferences_actions_title = 2131230842;
        public static final int preferences_auto_focus_title = 2131230843;
        public static final int preferences_auto_open_web_title = 2131230844;
        public static final int preferences_bulk_mode_summary = 2131230845;
        public static final int preferences_bulk_mode_title = 2131230846;
        public static final int preferences_copy_to_clipboard_title = 2131230847;
        public static final int preferences_custom_product_search_summary = 2131230848;
        public static final int preferences_custom_product_search_title = 2131230849;
        public static final int preferences_decode_1D_industrial_title = 2131230850;
        public static final int preferences_decode_1D_product_title = 2131230851;
        public static final int preferences_decode_Aztec_title = 2131230852;
        public static final int preferences_decode_Data_Matrix_title = 2131230853;
        public static final int preferences_decode_PDF417_title = 2131230854;
        public static final int preferences_decode_QR_title = 2131230855;
        public static final int preferences_device_bug_workarounds_title = 2131230856;
        public static final int preferences_disable_barcode_scene_mode_title = 2131230857;
        public static final int preferences_disable_continuous_focus_summary = 2131230858;
        public static final int preferences_disable_continuous_focus_title = 2131230859;
        public static final int preferences_disable_exposure_title = 2131230860;
        public static final int preferences_disable_metering_title = 2131230861;
        public static final int preferences_front_light_auto = 2131230862;
        public static final int preferences_front_light_off = 2131230863;
        public static final int preferences_front_light_on = 2131230864;
        public static final int preferences_front_light_summary = 2131230865;
        public static final int preferences_front_light_title = 2131230866;
        public static final int preferences_general_title = 2131230867;
        public static final int preferences_invert_scan_summary = 2131230868;
        public static final int preferences_invert_scan_title = 2131230869;
        public static final int preferences_name = 2131230870;
        public static final int preferences_orientation_title = 2131230871;
        public static final int preferences_play_beep_title = 2131230872;
        public static final int preferences_remember_duplicates_summary = 2131230873;
        public static final int preferences_remember_duplicates_title = 2131230874;
        public static final int preferences_result_title = 2131230875;
        public static final int preferences_scanning_title = 2131230876;
        public static final int preferences_search_country = 2131230877;
        public static final int preferences_supplemental_summary = 2131230878;
        public static final int preferences_supplemental_title = 2131230879;
        public static final int preferences_vibrate_title = 2131230880;
        public static final int result_address_book = 2131230884;
        public static final int result_calendar = 2131230885;
        public static final int result_email_address = 2131230886;
        public static final int result_geo = 2131230887;
        public static final int result_isbn = 2131230888;
        public static final int result_product = 2131230889;
        public static final int result_sms = 2131230890;
        public static final int result_tel = 2131230891;
        public static final int result_text = 2131230892;
        public static final int result_uri = 2131230893;
        public static final int result_wifi = 2131230894;
        public static final int sbc_name = 2131230895;
        public static final int viewfinderview_status_text1 = 2131230962;
        public static final int viewfinderview_status_text2 = 2131230963;
        public static final int wifi_changing_network = 2131230968;
    }

    public static final class raw {
        public static final int beep = 2131165184;
    }

    public static final class layout {
        public static final int capture = 2130968679;
    }

    public static final class id {
        public static final int decode = 2131558401;
        public static final int decode_failed = 2131558402;
        public static final int decode_succeeded = 2131558403;
        public static final int ivBack_common_title = 2131558942;
        public static final int launch_product_query = 2131558407;
        public static final int preview_view = 2131558940;
        public static final int quit = 2131558408;
        public static final int restart_preview = 2131558409;
        public static final int return_scan_result = 2131558410;
        public static final int viewfinder_view = 2131558941;
    }

    public static final class drawable {
        public static final int back_icon = 2130837518;
        public static final int scan_light = 2130837721;
    }

    public static final class dimen {
        public static final int half_padding = 2131492900;
        public static final int standard_padding = 2131492907;
    }

    public static final class color {
        public static final int contents_text = 2131427343;
        public static final int encode_view = 2131427353;
        public static final int possible_result_points = 2131427355;
        public static final int result_minor_text = 2131427356;
        public static final int result_points = 2131427357;
        public static final int result_text = 2131427358;
        public static final int result_view = 2131427359;
        public static final int status_text = 2131427360;
        public static final int transparent = 2131427361;
        public static final int viewfinder_laser = 2131427375;
        public static final int viewfinder_mask = 2131427376;
    }

    public static final class array {
        public static final int country_codes = 2131296256;
        public static final int preferences_front_light_options = 2131296257;
        public static final int preferences_front_light_values = 2131296258;
    }
}
