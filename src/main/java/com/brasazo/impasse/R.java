package com.brasazo.impasse;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099682;

    public static int impasse_launcher_background = 2131099745;

    public static int purple_200 = 2131100380;

    public static int purple_500 = 2131100381;

    public static int purple_700 = 2131100382;

    public static int teal_200 = 2131100395;

    public static int teal_700 = 2131100396;

    public static int white = 2131100401;
  }

  public static final class drawable {
    private drawable() {}

    public static int baseline_account_circle_24 = 2131230843;

    public static int baseline_add_24 = 2131230844;

    public static int baseline_add_black_24 = 2131230845;

    public static int baseline_apps_24 = 2131230846;

    public static int baseline_card_travel_24 = 2131230847;

    public static int baseline_categories_24 = 2131230848;

    public static int baseline_dataset_24 = 2131230849;

    public static int baseline_delete_24 = 2131230850;

    public static int baseline_edit_24 = 2131230851;

    public static int baseline_file_download_24 = 2131230852;

    public static int baseline_file_upload_24 = 2131230853;

    public static int baseline_financial_24 = 2131230854;

    public static int baseline_fingerprint_24 = 2131230855;

    public static int baseline_games_24 = 2131230856;

    public static int baseline_health_24 = 2131230857;

    public static int baseline_home_24 = 2131230858;

    public static int baseline_list_24 = 2131230859;

    public static int baseline_lock_24 = 2131230860;

    public static int baseline_logout_24 = 2131230861;

    public static int baseline_miscellaneous_services_24 = 2131230862;

    public static int baseline_palette_24 = 2131230863;

    public static int baseline_refresh_24 = 2131230864;

    public static int baseline_save_24 = 2131230865;

    public static int baseline_school_24 = 2131230866;

    public static int baseline_search_24 = 2131230867;

    public static int baseline_shopping_cart_24 = 2131230868;

    public static int baseline_social_media_24 = 2131230869;

    public static int baseline_visibility_24 = 2131230870;

    public static int baseline_visibility_off_24 = 2131230871;

    public static int baseline_web_24 = 2131230872;

    public static int categories_financial = 2131230881;

    public static int categories_games = 2131230882;

    public static int categories_health = 2131230883;

    public static int categories_internet = 2131230884;

    public static int categories_miscellaneous = 2131230885;

    public static int categories_school = 2131230886;

    public static int categories_shopping = 2131230887;

    public static int categories_social = 2131230888;

    public static int categories_travel = 2131230889;

    public static int defaulttheme = 2131230892;

    public static int fingerprint_48px = 2131230898;

    public static int ic_launcher_background = 2131230912;

    public static int ic_launcher_foreground = 2131230913;

    public static int impasse_launcher_foreground = 2131230923;

    public static int impasse_logo_app_icon__color = 2131230924;

    public static int impasse_logo_transparent_logo_white_outline = 2131230925;

    public static int naturetheme = 2131230984;

    public static int nauticaltheme = 2131230985;

    public static int outline_cancel_24 = 2131230999;

    public static int outline_content_copy_24 = 2131231000;

    public static int princesstheme = 2131231002;

    public static int seascapetheme = 2131231003;

    public static int social_service_icon = 2131231004;

    public static int sunshinetheme = 2131231005;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    public static int impasse_launcher = 2131623938;

    public static int impasse_launcher_round = 2131623939;
  }

  public static final class string {
    private string() {}

    public static int add_password = 2131755035;

    public static int app_name = 2131755037;

    public static int authentication_failed = 2131755039;

    public static int authentication_succeeded = 2131755040;

    public static int biometric_for_authentication = 2131755041;

    public static int biometric_login_title_for_impasse = 2131755042;

    public static int category = 2131755062;

    public static int clear = 2131755066;

    public static int default_web_client_id = 2131755107;

    public static int description = 2131755108;

    public static int drawer_add_password = 2131755110;

    public static int drawer_logged_out = 2131755111;

    public static int drawer_logoff = 2131755112;

    public static int drawer_password_vault = 2131755113;

    public static int edit_profile = 2131755115;

    public static int gcm_defaultSenderId = 2131755135;

    public static int generate = 2131755136;

    public static int google_api_key = 2131755140;

    public static int google_app_id = 2131755141;

    public static int google_crash_reporting_api_key = 2131755142;

    public static int google_storage_bucket = 2131755143;

    public static int hello_blank_fragment = 2131755144;

    public static int log_in_using_your_biometric_credential = 2131755150;

    public static int login_login = 2131755151;

    public static int login_master_password = 2131755152;

    public static int login_new_user = 2131755153;

    public static int login_username = 2131755154;

    public static int newprofile_cancel = 2131755256;

    public static int newprofile_confirm_password = 2131755257;

    public static int newprofile_create = 2131755258;

    public static int newprofile_master_password = 2131755259;

    public static int newprofile_username = 2131755260;

    public static int password = 2131755265;

    public static int password_dialog_description = 2131755266;

    public static int password_dialog_password = 2131755267;

    public static int password_dialog_username = 2131755268;

    public static int please_login = 2131755274;

    public static int project_id = 2131755276;

    public static int save_password = 2131755279;

    public static int settings = 2131755287;

    public static int settings_alert_no = 2131755288;

    public static int settings_alert_yes = 2131755289;

    public static int settings_delete_passwords = 2131755290;

    public static int settings_deletepasswords = 2131755291;

    public static int settings_edit_profile = 2131755292;

    public static int settings_logout = 2131755293;

    public static int settings_resetdatabase = 2131755294;

    public static int settings_themes = 2131755295;

    public static int sign_out = 2131755298;

    public static int title_activity_add_password = 2131755318;

    public static int title_activity_new_user = 2131755319;

    public static int title_activity_view_passwords = 2131755320;

    public static int use_account_password = 2131755323;

    public static int username = 2131755331;

    public static int viewpasswords_search_password = 2131755334;
  }

  public static final class style {
    private style() {}

    public static int NoActionBar = 2131820859;

    public static int Theme_ImPasse = 2131821130;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;
  }
}
