package com.zalroria.filesync;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int settings_cache_entries = 0x7f030002;

    public static int settings_cache_values = 0x7f030003;

    public static int settings_language_entries = 0x7f030004;

    public static int settings_language_values = 0x7f030005;

    public static int settings_theme_entries = 0x7f030006;

    public static int settings_theme_values = 0x7f030007;
  }

  public static final class color {
    private color() {}

    public static int card_background = 0x7f060029;

    public static int ic_launcher_background = 0x7f060064;

    public static int toolbar_icon = 0x7f0602eb;
  }

  public static final class drawable {
    private drawable() {}

    public static int card_background = 0x7f080082;

    public static int ic_filesync = 0x7f08009c;

    public static int ic_hamburger = 0x7f08009f;

    public static int outline_back = 0x7f0800fa;

    public static int outline_chevron_backward = 0x7f0800fc;

    public static int outline_menu = 0x7f080100;
  }

  public static final class id {
    private id() {}

    public static int choose_sync_folder = 0x7f090075;

    public static int choose_web_folder = 0x7f090076;

    public static int client_address = 0x7f09007a;

    public static int client_title = 0x7f09007b;

    public static int connect_wifi_direct = 0x7f090084;

    public static int contact_status = 0x7f090085;

    public static int copy_web_address = 0x7f09008b;

    public static int developer = 0x7f09009d;

    public static int disconnect_wifi_direct = 0x7f0900a4;

    public static int documents_sync_card = 0x7f0900a6;

    public static int email_support = 0x7f0900b6;

    public static int facebook_group = 0x7f0900bf;

    public static int follow_page = 0x7f0900cf;

    public static int information_build_date = 0x7f0900fd;

    public static int information_title = 0x7f0900fe;

    public static int information_update_link = 0x7f0900ff;

    public static int information_update_status = 0x7f090100;

    public static int information_version = 0x7f090101;

    public static int messenger_contact = 0x7f090139;

    public static int music_sync_card = 0x7f09015e;

    public static int native_upload_address = 0x7f09015f;

    public static int native_upload_card = 0x7f090160;

    public static int native_upload_choose = 0x7f090161;

    public static int native_upload_choose_image = 0x7f090162;

    public static int native_upload_delete = 0x7f090163;

    public static int native_upload_open = 0x7f090164;

    public static int native_upload_progress = 0x7f090165;

    public static int native_upload_send = 0x7f090166;

    public static int native_upload_status = 0x7f090167;

    public static int native_upload_web_link = 0x7f090168;

    public static int nav_help = 0x7f090169;

    public static int nav_information = 0x7f09016a;

    public static int nav_language = 0x7f09016b;

    public static int nav_menu = 0x7f09016c;

    public static int nav_profile = 0x7f09016d;

    public static int nav_settings = 0x7f09016e;

    public static int nav_update = 0x7f09016f;

    public static int profile_account = 0x7f090195;

    public static int profile_continue = 0x7f090196;

    public static int profile_device = 0x7f090197;

    public static int profile_email = 0x7f090198;

    public static int profile_login = 0x7f090199;

    public static int profile_manage_password = 0x7f09019a;

    public static int profile_new_password = 0x7f09019b;

    public static int profile_old_password = 0x7f09019c;

    public static int profile_password = 0x7f09019d;

    public static int profile_pin = 0x7f09019e;

    public static int profile_resend = 0x7f09019f;

    public static int profile_sign_out = 0x7f0901a0;

    public static int profile_signed_in = 0x7f0901a1;

    public static int profile_status = 0x7f0901a2;

    public static int reddit_support = 0x7f0901ab;

    public static int run_sync_client = 0x7f0901b6;

    public static int server_actions = 0x7f0901de;

    public static int server_title = 0x7f0901df;

    public static int servers_disabled_hint = 0x7f0901e0;

    public static int settings_container = 0x7f0901e1;

    public static int start_sync_server = 0x7f090200;

    public static int start_web_upload = 0x7f090201;

    public static int start_wifi_direct = 0x7f090202;

    public static int stop_sync_server = 0x7f090206;

    public static int stop_web_upload = 0x7f090207;

    public static int sync_card_title = 0x7f09020e;

    public static int sync_server_progress = 0x7f09020f;

    public static int sync_server_progress_text = 0x7f090210;

    public static int sync_status = 0x7f090211;

    public static int sync_tab_container = 0x7f090212;

    public static int sync_tabs = 0x7f090213;

    public static int telegram_contact = 0x7f090222;

    public static int toolbar = 0x7f090243;

    public static int web_upload_address = 0x7f09025d;

    public static int web_upload_card = 0x7f09025e;

    public static int web_upload_folder = 0x7f09025f;

    public static int web_upload_progress = 0x7f090260;

    public static int web_upload_progress_text = 0x7f090261;

    public static int web_upload_qr = 0x7f090262;

    public static int web_upload_status = 0x7f090263;

    public static int wifi_instructions = 0x7f090265;

    public static int wifi_status = 0x7f090266;
  }

  public static final class layout {
    private layout() {}

    public static int activity_help = 0x7f0c001c;

    public static int activity_information = 0x7f0c001d;

    public static int activity_native_upload = 0x7f0c001e;

    public static int activity_profile = 0x7f0c001f;

    public static int activity_settings = 0x7f0c0020;

    public static int activity_sync = 0x7f0c0021;

    public static int dialog_profile_password = 0x7f0c0035;

    public static int fragment_sync_client = 0x7f0c0037;

    public static int fragment_sync_server = 0x7f0c0038;

    public static int fragment_wifi_direct = 0x7f0c0039;

    public static int item_native_upload_card = 0x7f0c005c;

    public static int item_sync_card = 0x7f0c005e;

    public static int item_web_upload = 0x7f0c005f;

    public static int toolbar = 0x7f0c00b1;

    public static int toolbar_back = 0x7f0c00b2;
  }

  public static final class menu {
    private menu() {}

    public static int navigation_menu = 0x7f0e0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0001;

    public static int ic_launcher_foreground = 0x7f0f0002;

    public static int ic_launcher_round = 0x7f0f0003;
  }

  public static final class raw {
    private raw() {}

    public static int isrg_root_x1 = 0x7f110000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001d;

    public static int back = 0x7f12001f;

    public static int battery_optimization_allowed = 0x7f120020;

    public static int battery_optimization_description = 0x7f120021;

    public static int battery_optimization_granted = 0x7f120022;

    public static int battery_optimization_not_granted = 0x7f120023;

    public static int battery_optimization_request = 0x7f120024;

    public static int battery_optimization_title = 0x7f120025;

    public static int battery_optimization_unavailable = 0x7f120026;

    public static int build_date_label = 0x7f120033;

    public static int cache_mode_crc = 0x7f120034;

    public static int cache_mode_filesize = 0x7f120035;

    public static int connect_server_title = 0x7f120044;

    public static int copied_to_clipboard = 0x7f120046;

    public static int developer = 0x7f12004c;

    public static int email = 0x7f12004d;

    public static int email_subject = 0x7f12004e;

    public static int facebook_group = 0x7f120055;

    public static int follow_page = 0x7f120057;

    public static int help_title = 0x7f12005c;

    public static int information_title = 0x7f12009b;

    public static int language_english = 0x7f1200a0;

    public static int language_system = 0x7f1200a2;

    public static int language_vietnamese = 0x7f1200a3;

    public static int menu_help = 0x7f1200e2;

    public static int menu_information = 0x7f1200e3;

    public static int menu_language = 0x7f1200e4;

    public static int menu_settings = 0x7f1200e5;

    public static int menu_update = 0x7f1200e6;

    public static int messenger_copy = 0x7f1200e7;

    public static int msg_acra_comment_prompt = 0x7f1200e9;

    public static int native_upload_choose = 0x7f120128;

    public static int native_upload_choose_image = 0x7f120129;

    public static int native_upload_delete_after = 0x7f12012a;

    public static int native_upload_delete_failed = 0x7f12012b;

    public static int native_upload_delete_rejected = 0x7f12012c;

    public static int native_upload_delete_unverified = 0x7f12012d;

    public static int native_upload_error = 0x7f12012e;

    public static int native_upload_file_deleted = 0x7f12012f;

    public static int native_upload_file_failed = 0x7f120130;

    public static int native_upload_file_skipped = 0x7f120131;

    public static int native_upload_file_uploaded = 0x7f120132;

    public static int native_upload_open = 0x7f120133;

    public static int native_upload_read_failed = 0x7f120134;

    public static int native_upload_selected = 0x7f120135;

    public static int native_upload_send = 0x7f120136;

    public static int native_upload_source_changed = 0x7f120137;

    public static int native_upload_summary = 0x7f120138;

    public static int native_upload_title = 0x7f120139;

    public static int native_upload_too_large = 0x7f12013a;

    public static int native_upload_web_link = 0x7f12013b;

    public static int open_menu = 0x7f120141;

    public static int profile_change_password = 0x7f120149;

    public static int profile_continue = 0x7f12014a;

    public static int profile_create_password = 0x7f12014b;

    public static int profile_device = 0x7f12014c;

    public static int profile_device_display = 0x7f12014d;

    public static int profile_email = 0x7f12014e;

    public static int profile_fields_required = 0x7f12014f;

    public static int profile_new_password = 0x7f120150;

    public static int profile_old_password = 0x7f120151;

    public static int profile_password = 0x7f120152;

    public static int profile_password_hint = 0x7f120153;

    public static int profile_password_length = 0x7f120154;

    public static int profile_pin = 0x7f120155;

    public static int profile_pin_required = 0x7f120156;

    public static int profile_pin_sent = 0x7f120157;

    public static int profile_rate_limited = 0x7f120158;

    public static int profile_request_failed = 0x7f120159;

    public static int profile_resend = 0x7f12015a;

    public static int profile_session_expired = 0x7f12015b;

    public static int profile_sign_in_to_share = 0x7f12015c;

    public static int profile_sign_out = 0x7f12015d;

    public static int profile_title = 0x7f12015e;

    public static int profile_upload_failed = 0x7f12015f;

    public static int reddit = 0x7f120160;

    public static int select_an_image = 0x7f120166;

    public static int server_ip_hint = 0x7f12016b;

    public static int server_receiving_progress = 0x7f12016c;

    public static int servers_disabled_hint = 0x7f12016d;

    public static int settings_build_cache = 0x7f12016e;

    public static int settings_cache_built = 0x7f12016f;

    public static int settings_cache_mode = 0x7f120170;

    public static int settings_cache_not_built = 0x7f120171;

    public static int settings_cache_note = 0x7f120172;

    public static int settings_cache_progress = 0x7f120173;

    public static int settings_choose_folder = 0x7f120174;

    public static int settings_client_folder = 0x7f120175;

    public static int settings_documents_client = 0x7f120176;

    public static int settings_documents_client_cache = 0x7f120177;

    public static int settings_documents_client_folder = 0x7f120178;

    public static int settings_documents_server = 0x7f120179;

    public static int settings_documents_server_cache = 0x7f12017a;

    public static int settings_documents_server_folder = 0x7f12017b;

    public static int settings_folder_error = 0x7f12017c;

    public static int settings_group_appearance = 0x7f12017d;

    public static int settings_group_client = 0x7f12017e;

    public static int settings_group_general = 0x7f12017f;

    public static int settings_group_server = 0x7f120180;

    public static int settings_language = 0x7f120181;

    public static int settings_language_description = 0x7f120182;

    public static int settings_music_client = 0x7f120183;

    public static int settings_music_client_cache = 0x7f120184;

    public static int settings_music_client_folder = 0x7f120185;

    public static int settings_music_server = 0x7f120186;

    public static int settings_music_server_cache = 0x7f120187;

    public static int settings_music_server_folder = 0x7f120188;

    public static int settings_no_folder = 0x7f120189;

    public static int settings_scanning = 0x7f12018a;

    public static int settings_server_enabled = 0x7f12018b;

    public static int settings_server_folder = 0x7f12018c;

    public static int settings_theme = 0x7f12018d;

    public static int settings_theme_description = 0x7f12018e;

    public static int start_server = 0x7f120192;

    public static int stop = 0x7f120194;

    public static int sync_from_server = 0x7f120197;

    public static int sync_servers_title = 0x7f120198;

    public static int tab_client = 0x7f120199;

    public static int tab_server = 0x7f12019a;

    public static int telegram_copy = 0x7f12019b;

    public static int theme_dark = 0x7f12019c;

    public static int theme_light = 0x7f12019d;

    public static int theme_system = 0x7f12019e;

    public static int unknown = 0x7f1201a0;

    public static int update_available = 0x7f1201a3;

    public static int update_check_failed = 0x7f1201a5;

    public static int update_checking = 0x7f1201a6;

    public static int update_download_link = 0x7f1201a7;

    public static int update_up_to_date = 0x7f1201a8;

    public static int use_theme_white = 0x7f1201ab;

    public static int use_theme_white_instead_auto_day_night = 0x7f1201ac;

    public static int version_label = 0x7f1201af;

    public static int web_address_copied = 0x7f1201b2;

    public static int web_copy_address = 0x7f1201b3;

    public static int web_duplicate = 0x7f1201b4;

    public static int web_error = 0x7f1201b5;

    public static int web_no_network = 0x7f1201b6;

    public static int web_qr_description = 0x7f1201b7;

    public static int web_received = 0x7f1201b8;

    public static int web_start = 0x7f1201b9;

    public static int web_starting = 0x7f1201ba;

    public static int web_stop = 0x7f1201bb;

    public static int web_stopped = 0x7f1201bc;

    public static int web_upload_description = 0x7f1201bd;

    public static int web_upload_folder_setting = 0x7f1201be;

    public static int web_upload_title = 0x7f1201bf;

    public static int web_waiting = 0x7f1201c0;

    public static int wifi_direct_connect = 0x7f1201c1;

    public static int wifi_direct_disconnect = 0x7f1201c2;

    public static int wifi_direct_instructions = 0x7f1201c3;

    public static int wifi_direct_start = 0x7f1201c4;
  }

  public static final class style {
    private style() {}

    public static int Theme_App = 0x7f13022e;
  }

  public static final class xml {
    private xml() {}

    public static int locales_config = 0x7f150004;

    public static int settings_preferences = 0x7f150008;
  }
}
