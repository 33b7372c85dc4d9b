/*
 * Maps each string resource name to a fixed 32-bit int handle, so code can name a piece of text or
 * configuration by a checked constant rather than by a literal string. The class holds no state
 * and has no methods: its 672 fields are each a public static final int. The values run without
 * gaps from 0x7f110000 to 0x7f11029f, one per field, in the character-code order of the names. As
 * a result, the low 16 bits of a value equal that field's position counted from zero. A handle is
 * only a number; the text itself is fetched through the platform's resource lookup, such as
 * Context.getString(int).
 */
package cc.lanrolix.client;

/**
 * Final and made only of static constants, so it is never subclassed and needs no instance; each
 * field is reached as R$string.name. Each value must stay unique within the class, because a
 * lookup goes by number alone; two names sharing a value would make them fetch the same string.
 */
public final class R$string {

    /**
     * Position zero, the smallest value here: 0x7f110000 is 2131820544 in decimal, which is the
     * figure that shows up when a handle is printed as a plain int. AppId sorts first because
     * uppercase letters have lower character codes than lowercase ones. The same rule puts
     * text_BIYONG before text_about and text_sFox before text_save further down. A static final
     * int with a constant initializer is a compile-time constant in Java, so classes that use it
     * have the number built into their own bytecode; changing a value here reaches them only when
     * they are recompiled.
     */
    public static final int AppId = 0x7f110000;
    /**
     * The abc_ names take entries 0x01 through 0x1b, which is 1 to 27. Because the low half-word
     * tracks position, any value can be checked by counting. abc_toolbar_collapse_description is
     * the 28th field, so its value ends in 0x1b, that is 27.
     */
    public static final int abc_action_bar_home_description = 0x7f110001;
    public static final int abc_action_bar_up_description = 0x7f110002;
    public static final int abc_action_menu_overflow_description = 0x7f110003;
    public static final int abc_action_mode_done = 0x7f110004;
    /**
     * abc_activity_chooser_view_see_all comes before abc_activitychooserview_choose_application.
     * The names first differ at an underscore (0x5F) against the letter c (0x63), and the
     * underscore's code is lower. Order is decided by raw character codes, not by word boundaries,
     * so a name with an extra underscore can land away from names that look related to it.
     */
    public static final int abc_activity_chooser_view_see_all = 0x7f110005;
    public static final int abc_activitychooserview_choose_application = 0x7f110006;
    public static final int abc_capital_off = 0x7f110007;
    public static final int abc_capital_on = 0x7f110008;
    public static final int abc_menu_alt_shortcut_label = 0x7f110009;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f11000a;
    public static final int abc_menu_delete_shortcut_label = 0x7f11000b;
    public static final int abc_menu_enter_shortcut_label = 0x7f11000c;
    public static final int abc_menu_function_shortcut_label = 0x7f11000d;
    public static final int abc_menu_meta_shortcut_label = 0x7f11000e;
    public static final int abc_menu_shift_shortcut_label = 0x7f11000f;
    public static final int abc_menu_space_shortcut_label = 0x7f110010;
    public static final int abc_menu_sym_shortcut_label = 0x7f110011;
    public static final int abc_prepend_shortcut_label = 0x7f110012;
    public static final int abc_search_hint = 0x7f110013;
    public static final int abc_searchview_description_clear = 0x7f110014;
    public static final int abc_searchview_description_query = 0x7f110015;
    public static final int abc_searchview_description_search = 0x7f110016;
    public static final int abc_searchview_description_submit = 0x7f110017;
    public static final int abc_searchview_description_voice = 0x7f110018;
    public static final int abc_shareactionprovider_share_with = 0x7f110019;
    public static final int abc_shareactionprovider_share_with_application = 0x7f11001a;
    public static final int abc_toolbar_collapse_description = 0x7f11001b;
    /**
     * Entry 0x1c, that is 28. app_name precedes appbar_scrolling_view_behavior because the
     * underscore outranks the letter b. For the same reason com_ names precede common_ names, and
     * nav_share precedes navigation_drawer_close.
     */
    public static final int app_name = 0x7f11001c;
    public static final int appbar_scrolling_view_behavior = 0x7f11001d;
    /**
     * The appgui_ names occupy 0x1e to 0x2d, sixteen handles. The three numbered server names sit
     * at 0x21, 0x22 and 0x23, matching their 01, 02 and 03 suffixes only because those suffixes
     * sort in numeric order. A suffix such as 10 would sort before 02 by character code.
     */
    public static final int appgui_conn_fastest = 0x7f11001e;
    public static final int appgui_conn_recommend = 0x7f11001f;
    public static final int appgui_conn_security = 0x7f110020;
    public static final int appgui_conn_server_01 = 0x7f110021;
    public static final int appgui_conn_server_02 = 0x7f110022;
    public static final int appgui_conn_server_03 = 0x7f110023;
    public static final int appgui_page1_button = 0x7f110024;
    public static final int appgui_page1_major = 0x7f110025;
    public static final int appgui_page1_minor = 0x7f110026;
    public static final int appgui_page2_button = 0x7f110027;
    public static final int appgui_page2_major = 0x7f110028;
    public static final int appgui_page2_minor = 0x7f110029;
    public static final int appgui_page3_button = 0x7f11002a;
    public static final int appgui_page3_major = 0x7f11002b;
    public static final int appgui_page3_minor = 0x7f11002c;
    public static final int appgui_title_skip = 0x7f11002d;
    /**
     * The handles are positive: the top byte 0x7f leaves the sign bit clear. Comparing or sorting
     * them as signed ints therefore gives the same order as the names. For example, apps_title at
     * 0x7f110030 is less than auto_mode at 0x7f110031.
     */
    public static final int apps_open = 0x7f11002e;
    public static final int apps_route = 0x7f11002f;
    public static final int apps_title = 0x7f110030;
    public static final int auto_mode = 0x7f110031;
    /**
     * The bemail_ names run from 0x32 to 0x38, seven consecutive entries. bemail_action comes
     * first because a sorts before c and e. The code names (hint, invalid, label) come before the
     * email names because c sorts before e.
     */
    public static final int bemail_action = 0x7f110032;
    public static final int bemail_code_hint = 0x7f110033;
    public static final int bemail_code_invalid = 0x7f110034;
    public static final int bemail_code_label = 0x7f110035;
    public static final int bemail_email_hint = 0x7f110036;
    public static final int bemail_email_label = 0x7f110037;
    public static final int bemail_title = 0x7f110038;
    public static final int biyong_url = 0x7f110039;
    public static final int bottom_sheet_behavior = 0x7f11003a;
    public static final int cancel = 0x7f11003b;
    public static final int character_counter_content_description = 0x7f11003c;
    public static final int character_counter_overflowed_content_description = 0x7f11003d;
    public static final int character_counter_pattern = 0x7f11003e;
    public static final int chip_text = 0x7f11003f;
    public static final int clear_text_end_icon_content_description = 0x7f110040;
    /**
     * From 0x41 to 0x58 the com_ names form one run of 24 entries. Then common_ names follow from
     * 0x59, for the underscore-before-m reason given above. Within the run, loginview names such
     * as log_in_button come before logged_in_as because the underscore is lower than g.
     */
    public static final int com_crashlytics_android_build_id = 0x7f110041;
    public static final int com_facebook_device_auth_instructions = 0x7f110042;
    public static final int com_facebook_image_download_unknown_error = 0x7f110043;
    public static final int com_facebook_internet_permission_error_message = 0x7f110044;
    public static final int com_facebook_internet_permission_error_title = 0x7f110045;
    public static final int com_facebook_like_button_liked = 0x7f110046;
    public static final int com_facebook_like_button_not_liked = 0x7f110047;
    public static final int com_facebook_loading = 0x7f110048;
    public static final int com_facebook_loginview_cancel_action = 0x7f110049;
    public static final int com_facebook_loginview_log_in_button = 0x7f11004a;
    public static final int com_facebook_loginview_log_in_button_continue = 0x7f11004b;
    public static final int com_facebook_loginview_log_in_button_long = 0x7f11004c;
    public static final int com_facebook_loginview_log_out_action = 0x7f11004d;
    public static final int com_facebook_loginview_log_out_button = 0x7f11004e;
    public static final int com_facebook_loginview_logged_in_as = 0x7f11004f;
    public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f110050;
    public static final int com_facebook_send_button_text = 0x7f110051;
    public static final int com_facebook_share_button_text = 0x7f110052;
    public static final int com_facebook_smart_device_instructions = 0x7f110053;
    public static final int com_facebook_smart_device_instructions_or = 0x7f110054;
    public static final int com_facebook_smart_login_confirmation_cancel = 0x7f110055;
    public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f110056;
    public static final int com_facebook_smart_login_confirmation_title = 0x7f110057;
    public static final int com_facebook_tooltip_default = 0x7f110058;
    /**
     * The common_google_play_services_ names span 0x59 to 0x67. update_button, update_text and
     * update_title come before updating_text because the underscore ranks below i, and
     * unknown_issue and unsupported_text come before both. A search for one of these by value must
     * use the exact number, since neighbouring handles differ by one.
     */
    public static final int common_google_play_services_enable_button = 0x7f110059;
    public static final int common_google_play_services_enable_text = 0x7f11005a;
    public static final int common_google_play_services_enable_title = 0x7f11005b;
    public static final int common_google_play_services_install_button = 0x7f11005c;
    public static final int common_google_play_services_install_text = 0x7f11005d;
    public static final int common_google_play_services_install_title = 0x7f11005e;
    public static final int common_google_play_services_notification_channel_name = 0x7f11005f;
    public static final int common_google_play_services_notification_ticker = 0x7f110060;
    public static final int common_google_play_services_unknown_issue = 0x7f110061;
    public static final int common_google_play_services_unsupported_text = 0x7f110062;
    public static final int common_google_play_services_update_button = 0x7f110063;
    public static final int common_google_play_services_update_text = 0x7f110064;
    public static final int common_google_play_services_update_title = 0x7f110065;
    public static final int common_google_play_services_updating_text = 0x7f110066;
    public static final int common_google_play_services_wear_update_text = 0x7f110067;
    public static final int common_open_on_phone = 0x7f110068;
    public static final int common_signin_button_text = 0x7f110069;
    public static final int common_signin_button_text_long = 0x7f11006a;
    /**
     * connect_upgrade is at 0x6b and copy at 0x6c. The country_ run starts right after, so a
     * gap-free sequence passes from unrelated names into the country block with no marker between
     * them.
     */
    public static final int connect_upgrade = 0x7f11006b;
    public static final int copy = 0x7f11006c;
    /**
     * The country_ block runs from 0x6d (109) to 0x136 (310), which is 202 entries ordered by
     * their two-letter suffix. The suffixes do not cover every letter pair: country_AF at 0x6e is
     * followed by country_AI at 0x6f. The handle for a suffix therefore cannot be computed from
     * the letters; it has to come from the field itself or from a table built from these fields.
     */
    public static final int country_AE = 0x7f11006d;
    public static final int country_AF = 0x7f11006e;
    public static final int country_AI = 0x7f11006f;
    public static final int country_AM = 0x7f110070;
    public static final int country_AN = 0x7f110071;
    public static final int country_AR = 0x7f110072;
    public static final int country_AT = 0x7f110073;
    public static final int country_AU = 0x7f110074;
    public static final int country_AW = 0x7f110075;
    public static final int country_AZ = 0x7f110076;
    public static final int country_BB = 0x7f110077;
    public static final int country_BD = 0x7f110078;
    public static final int country_BE = 0x7f110079;
    public static final int country_BF = 0x7f11007a;
    public static final int country_BG = 0x7f11007b;
    public static final int country_BH = 0x7f11007c;
    public static final int country_BI = 0x7f11007d;
    public static final int country_BJ = 0x7f11007e;
    public static final int country_BM = 0x7f11007f;
    public static final int country_BN = 0x7f110080;
    public static final int country_BO = 0x7f110081;
    public static final int country_BR = 0x7f110082;
    public static final int country_BS = 0x7f110083;
    public static final int country_BT = 0x7f110084;
    public static final int country_BV = 0x7f110085;
    public static final int country_BY = 0x7f110086;
    public static final int country_BZ = 0x7f110087;
    public static final int country_CA = 0x7f110088;
    public static final int country_CF = 0x7f110089;
    public static final int country_CG = 0x7f11008a;
    public static final int country_CH = 0x7f11008b;
    public static final int country_CI = 0x7f11008c;
    public static final int country_CL = 0x7f11008d;
    public static final int country_CM = 0x7f11008e;
    public static final int country_CN = 0x7f11008f;
    public static final int country_CO = 0x7f110090;
    public static final int country_CR = 0x7f110091;
    public static final int country_CV = 0x7f110092;
    public static final int country_CY = 0x7f110093;
    public static final int country_CZ = 0x7f110094;
    public static final int country_DE = 0x7f110095;
    public static final int country_DJ = 0x7f110096;
    public static final int country_DK = 0x7f110097;
    public static final int country_DM = 0x7f110098;
    public static final int country_DO = 0x7f110099;
    public static final int country_EC = 0x7f11009a;
    public static final int country_EE = 0x7f11009b;
    public static final int country_EG = 0x7f11009c;
    public static final int country_EH = 0x7f11009d;
    public static final int country_ER = 0x7f11009e;
    public static final int country_ES = 0x7f11009f;
    public static final int country_ET = 0x7f1100a0;
    public static final int country_FI = 0x7f1100a1;
    public static final int country_FJ = 0x7f1100a2;
    public static final int country_FK = 0x7f1100a3;
    public static final int country_FM = 0x7f1100a4;
    public static final int country_FO = 0x7f1100a5;
    public static final int country_FR = 0x7f1100a6;
    /**
     * country_FX sorts between country_FR and country_GA, the same as any other suffix. The block
     * keeps strict character-code order even where suffixes differ only in the second letter, so
     * inserting a suffix means placing it by that order.
     */
    public static final int country_FX = 0x7f1100a7;
    public static final int country_GA = 0x7f1100a8;
    public static final int country_GB = 0x7f1100a9;
    public static final int country_GD = 0x7f1100aa;
    public static final int country_GE = 0x7f1100ab;
    public static final int country_GF = 0x7f1100ac;
    public static final int country_GH = 0x7f1100ad;
    public static final int country_GI = 0x7f1100ae;
    public static final int country_GL = 0x7f1100af;
    public static final int country_GM = 0x7f1100b0;
    public static final int country_GN = 0x7f1100b1;
    public static final int country_GP = 0x7f1100b2;
    public static final int country_GQ = 0x7f1100b3;
    public static final int country_GR = 0x7f1100b4;
    public static final int country_GT = 0x7f1100b5;
    public static final int country_GU = 0x7f1100b6;
    public static final int country_GW = 0x7f1100b7;
    public static final int country_GY = 0x7f1100b8;
    public static final int country_HK = 0x7f1100b9;
    public static final int country_HN = 0x7f1100ba;
    public static final int country_HR = 0x7f1100bb;
    public static final int country_HT = 0x7f1100bc;
    public static final int country_HU = 0x7f1100bd;
    public static final int country_ID = 0x7f1100be;
    public static final int country_IE = 0x7f1100bf;
    public static final int country_IL = 0x7f1100c0;
    public static final int country_IN = 0x7f1100c1;
    public static final int country_IO = 0x7f1100c2;
    public static final int country_IS = 0x7f1100c3;
    public static final int country_IT = 0x7f1100c4;
    public static final int country_JM = 0x7f1100c5;
    public static final int country_JO = 0x7f1100c6;
    public static final int country_JP = 0x7f1100c7;
    public static final int country_KE = 0x7f1100c8;
    public static final int country_KG = 0x7f1100c9;
    public static final int country_KH = 0x7f1100ca;
    public static final int country_KI = 0x7f1100cb;
    public static final int country_KM = 0x7f1100cc;
    public static final int country_KN = 0x7f1100cd;
    public static final int country_KR = 0x7f1100ce;
    public static final int country_KW = 0x7f1100cf;
    public static final int country_KY = 0x7f1100d0;
    public static final int country_KZ = 0x7f1100d1;
    public static final int country_LA = 0x7f1100d2;
    public static final int country_LB = 0x7f1100d3;
    public static final int country_LC = 0x7f1100d4;
    public static final int country_LI = 0x7f1100d5;
    public static final int country_LK = 0x7f1100d6;
    public static final int country_LR = 0x7f1100d7;
    public static final int country_LS = 0x7f1100d8;
    public static final int country_LT = 0x7f1100d9;
    public static final int country_LU = 0x7f1100da;
    public static final int country_LV = 0x7f1100db;
    public static final int country_MA = 0x7f1100dc;
    public static final int country_MD = 0x7f1100dd;
    public static final int country_MG = 0x7f1100de;
    public static final int country_MH = 0x7f1100df;
    public static final int country_MK = 0x7f1100e0;
    public static final int country_ML = 0x7f1100e1;
    public static final int country_MN = 0x7f1100e2;
    public static final int country_MO = 0x7f1100e3;
    public static final int country_MP = 0x7f1100e4;
    public static final int country_MQ = 0x7f1100e5;
    public static final int country_MR = 0x7f1100e6;
    public static final int country_MT = 0x7f1100e7;
    public static final int country_MV = 0x7f1100e8;
    public static final int country_MW = 0x7f1100e9;
    public static final int country_MX = 0x7f1100ea;
    public static final int country_MY = 0x7f1100eb;
    public static final int country_MZ = 0x7f1100ec;
    public static final int country_NA = 0x7f1100ed;
    public static final int country_NC = 0x7f1100ee;
    public static final int country_NE = 0x7f1100ef;
    public static final int country_NG = 0x7f1100f0;
    public static final int country_NI = 0x7f1100f1;
    public static final int country_NL = 0x7f1100f2;
    public static final int country_NO = 0x7f1100f3;
    public static final int country_NP = 0x7f1100f4;
    public static final int country_NR = 0x7f1100f5;
    public static final int country_NZ = 0x7f1100f6;
    public static final int country_OM = 0x7f1100f7;
    public static final int country_PA = 0x7f1100f8;
    public static final int country_PE = 0x7f1100f9;
    public static final int country_PF = 0x7f1100fa;
    public static final int country_PG = 0x7f1100fb;
    public static final int country_PH = 0x7f1100fc;
    public static final int country_PK = 0x7f1100fd;
    public static final int country_PL = 0x7f1100fe;
    /**
     * country_PN at 0x7f1100ff and country_PR at 0x7f110100 show the index carrying past one byte
     * into the next. The entry index fills the low 16 bits, so the count continues there while the
     * upper half-word stays 0x7f11. That leaves room for 65536 entries in this range, far more
     * than the 672 used.
     */
    public static final int country_PN = 0x7f1100ff;
    public static final int country_PR = 0x7f110100;
    public static final int country_PT = 0x7f110101;
    public static final int country_PW = 0x7f110102;
    public static final int country_PY = 0x7f110103;
    public static final int country_QA = 0x7f110104;
    public static final int country_RE = 0x7f110105;
    public static final int country_RO = 0x7f110106;
    public static final int country_RU = 0x7f110107;
    public static final int country_SA = 0x7f110108;
    public static final int country_SB = 0x7f110109;
    public static final int country_SC = 0x7f11010a;
    public static final int country_SD = 0x7f11010b;
    public static final int country_SE = 0x7f11010c;
    public static final int country_SG = 0x7f11010d;
    public static final int country_SH = 0x7f11010e;
    public static final int country_SI = 0x7f11010f;
    public static final int country_SJ = 0x7f110110;
    public static final int country_SK = 0x7f110111;
    public static final int country_SN = 0x7f110112;
    public static final int country_SO = 0x7f110113;
    public static final int country_SR = 0x7f110114;
    public static final int country_ST = 0x7f110115;
    public static final int country_SV = 0x7f110116;
    public static final int country_SY = 0x7f110117;
    public static final int country_SZ = 0x7f110118;
    public static final int country_TC = 0x7f110119;
    public static final int country_TD = 0x7f11011a;
    public static final int country_TG = 0x7f11011b;
    public static final int country_TH = 0x7f11011c;
    public static final int country_TJ = 0x7f11011d;
    public static final int country_TM = 0x7f11011e;
    public static final int country_TO = 0x7f11011f;
    public static final int country_TR = 0x7f110120;
    public static final int country_TT = 0x7f110121;
    public static final int country_TV = 0x7f110122;
    public static final int country_TW = 0x7f110123;
    public static final int country_TZ = 0x7f110124;
    public static final int country_UA = 0x7f110125;
    public static final int country_UG = 0x7f110126;
    public static final int country_US = 0x7f110127;
    public static final int country_UY = 0x7f110128;
    public static final int country_UZ = 0x7f110129;
    public static final int country_VA = 0x7f11012a;
    public static final int country_VC = 0x7f11012b;
    public static final int country_VE = 0x7f11012c;
    public static final int country_VI = 0x7f11012d;
    public static final int country_VN = 0x7f11012e;
    public static final int country_VU = 0x7f11012f;
    public static final int country_YE = 0x7f110130;
    public static final int country_YT = 0x7f110131;
    public static final int country_YU = 0x7f110132;
    public static final int country_ZA = 0x7f110133;
    public static final int country_ZM = 0x7f110134;
    public static final int country_ZR = 0x7f110135;
    public static final int country_ZW = 0x7f110136;
    /**
     * Entry 0x137, that is 311, just after the last country handle at 0x136. The default_ and
     * dialog_ names sort together here only by their leading letter d, not by any grouping in the
     * numbers.
     */
    public static final int default_web_client_id = 0x7f110137;
    public static final int dialog_close = 0x7f110138;
    public static final int dialog_got = 0x7f110139;
    /**
     * The error_ names take 0x13a through 0x142, nine entries. error_icon_content_description sits
     * in the middle at 0x13e, between error_email_or_password and error_net_error, purely by
     * spelling. A shared prefix says nothing about how the strings are used.
     */
    public static final int error_account_existed = 0x7f11013a;
    public static final int error_bind_account_already_used = 0x7f11013b;
    public static final int error_email_invalid = 0x7f11013c;
    public static final int error_email_or_password = 0x7f11013d;
    public static final int error_icon_content_description = 0x7f11013e;
    public static final int error_net_error = 0x7f11013f;
    public static final int error_password_incorrect = 0x7f110140;
    public static final int error_password_same_as_old = 0x7f110141;
    public static final int error_verification_invalid = 0x7f110142;
    public static final int exit_application = 0x7f110143;
    public static final int expand_button_title = 0x7f110144;
    public static final int exposed_dropdown_menu_content_description = 0x7f110145;
    public static final int fab_transformation_scrim_behavior = 0x7f110146;
    public static final int fab_transformation_sheet_behavior = 0x7f110147;
    /**
     * From facebook_app_id at 0x148 (328) to google_storage_bucket at 0x151 (337) there are ten
     * consecutive handles. Names that read as related are not kept together: firebase_database_url
     * at 0x14b falls between faq_ and gcm_ names only because of its spelling.
     */
    public static final int facebook_app_id = 0x7f110148;
    public static final int faq_title = 0x7f110149;
    public static final int fcm_fallback_notification_channel_label = 0x7f11014a;
    public static final int firebase_database_url = 0x7f11014b;
    public static final int gcm_defaultSenderId = 0x7f11014c;
    public static final int google_api_key = 0x7f11014d;
    public static final int google_app_id = 0x7f11014e;
    public static final int google_client_id = 0x7f11014f;
    public static final int google_crash_reporting_api_key = 0x7f110150;
    public static final int google_storage_bucket = 0x7f110151;
    public static final int hello_blank_fragment = 0x7f110152;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f110153;
    public static final int home_page_url = 0x7f110154;
    public static final int icon_content_description = 0x7f110155;
    public static final int initialization_sdk_error = 0x7f110156;
    public static final int job_check_in_message = 0x7f110157;
    /**
     * The four language_ handles run from 0x158 to 0x15b. language_zh_CN is last because z is the
     * highest lowercase letter among the suffixes. The region part, with uppercase letters after
     * an underscore, plays no part in the order here.
     */
    public static final int language_en = 0x7f110158;
    public static final int language_es = 0x7f110159;
    public static final int language_ru = 0x7f11015a;
    public static final int language_zh_CN = 0x7f11015b;
    public static final int mail_theme = 0x7f11015c;
    /**
     * main_expired at 0x15d follows mail_theme at 0x15c, since l sorts before n. These two names
     * differ only in their fourth character, yet their handles are adjacent, which is easy to
     * misread when scanning values.
     */
    public static final int main_expired = 0x7f11015d;
    /**
     * The mission_ names fill 0x15e to 0x171, twenty entries. mission_reward_elite comes before
     * mission_reward_elite_explain because a shorter name that is a prefix of a longer one sorts
     * first. The same rule puts mission_invitee_invalid_message before
     * mission_invitee_limited_message only by the letters i and l.
     */
    public static final int mission_balance_label = 0x7f11015e;
    public static final int mission_check_in_already_message = 0x7f11015f;
    public static final int mission_check_in_already_title = 0x7f110160;
    public static final int mission_check_in_ok_title = 0x7f110161;
    public static final int mission_earn_label = 0x7f110162;
    public static final int mission_feedback_ok_message = 0x7f110163;
    public static final int mission_feedback_ok_title = 0x7f110164;
    public static final int mission_invitee_invalid_message = 0x7f110165;
    public static final int mission_invitee_limited_message = 0x7f110166;
    public static final int mission_invitee_ok_title = 0x7f110167;
    public static final int mission_invitee_yourself_message = 0x7f110168;
    public static final int mission_item_check_in = 0x7f110169;
    public static final int mission_item_feedback = 0x7f11016a;
    public static final int mission_item_invate = 0x7f11016b;
    public static final int mission_item_share = 0x7f11016c;
    public static final int mission_product_current_price = 0x7f11016d;
    public static final int mission_reward_elite = 0x7f11016e;
    public static final int mission_reward_elite_explain = 0x7f11016f;
    public static final int mission_reward_message = 0x7f110170;
    public static final int mission_title = 0x7f110171;
    /**
     * The mtrl_ names span 0x172 to 0x193, 34 handles. mtrl_picker_a11y_next_month comes before
     * mtrl_picker_announce_current_selection because the digit 1 (0x31) has a lower code than the
     * letter n. Digits inside a name therefore pull it ahead of letters at the same position.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f110172;
    public static final int mtrl_chip_close_icon_content_description = 0x7f110173;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f110174;
    public static final int mtrl_picker_a11y_next_month = 0x7f110175;
    public static final int mtrl_picker_a11y_prev_month = 0x7f110176;
    public static final int mtrl_picker_announce_current_selection = 0x7f110177;
    public static final int mtrl_picker_cancel = 0x7f110178;
    public static final int mtrl_picker_confirm = 0x7f110179;
    public static final int mtrl_picker_date_header_selected = 0x7f11017a;
    public static final int mtrl_picker_date_header_title = 0x7f11017b;
    public static final int mtrl_picker_date_header_unselected = 0x7f11017c;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f11017d;
    public static final int mtrl_picker_invalid_format = 0x7f11017e;
    public static final int mtrl_picker_invalid_format_example = 0x7f11017f;
    public static final int mtrl_picker_invalid_format_use = 0x7f110180;
    public static final int mtrl_picker_invalid_range = 0x7f110181;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f110182;
    public static final int mtrl_picker_out_of_range = 0x7f110183;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f110184;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f110185;
    public static final int mtrl_picker_range_header_selected = 0x7f110186;
    public static final int mtrl_picker_range_header_title = 0x7f110187;
    public static final int mtrl_picker_range_header_unselected = 0x7f110188;
    public static final int mtrl_picker_save = 0x7f110189;
    public static final int mtrl_picker_text_input_date_hint = 0x7f11018a;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f11018b;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f11018c;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f11018d;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f11018e;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f11018f;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f110190;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f110191;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110192;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f110193;
    /**
     * nav_share (0x194) and nav_traffic (0x195) come before navigation_drawer_close (0x196). The
     * underscore after nav ranks lower than the letter i.
     */
    public static final int nav_share = 0x7f110194;
    public static final int nav_traffic = 0x7f110195;
    public static final int navigation_drawer_close = 0x7f110196;
    public static final int navigation_drawer_open = 0x7f110197;
    public static final int not_set = 0x7f110198;
    public static final int notify_connect_title = 0x7f110199;
    public static final int notify_connecting_title = 0x7f11019a;
    public static final int notify_share_title = 0x7f11019b;
    public static final int notify_sharing = 0x7f11019c;
    public static final int nu_unit = 0x7f11019d;
    /**
     * ok is entry 0x19e (414), and cancel is at 0x3b (59). These are compile-time constants with
     * distinct values, so they can serve as case labels in a switch over an int handle. If two
     * fields shared a value, such a switch would fail to compile.
     */
    public static final int ok = 0x7f11019e;
    /**
     * The orders_ names run from 0x19f to 0x1b7, 25 entries. orders_empty_label precedes
     * orders_empty_label2 because it is a prefix of it. orders_item_executed,
     * orders_item_executed_amo and orders_item_executed_val follow one another in that order for
     * the same reason.
     */
    public static final int orders_delete_confirm_message = 0x7f11019f;
    public static final int orders_empty_label = 0x7f1101a0;
    public static final int orders_empty_label2 = 0x7f1101a1;
    public static final int orders_item_avg_price = 0x7f1101a2;
    public static final int orders_item_buy = 0x7f1101a3;
    public static final int orders_item_deal_format = 0x7f1101a4;
    public static final int orders_item_delete = 0x7f1101a5;
    public static final int orders_item_executed = 0x7f1101a6;
    public static final int orders_item_executed_amo = 0x7f1101a7;
    public static final int orders_item_executed_val = 0x7f1101a8;
    public static final int orders_item_market_buy = 0x7f1101a9;
    public static final int orders_item_market_sell = 0x7f1101aa;
    public static final int orders_item_null = 0x7f1101ab;
    public static final int orders_item_recall = 0x7f1101ac;
    public static final int orders_item_sell = 0x7f1101ad;
    public static final int orders_item_unexecuted = 0x7f1101ae;
    public static final int orders_recall_confirm_message = 0x7f1101af;
    public static final int orders_refresh_fail_message = 0x7f1101b0;
    public static final int orders_sort_all = 0x7f1101b1;
    public static final int orders_sort_buy = 0x7f1101b2;
    public static final int orders_sort_sell = 0x7f1101b3;
    public static final int orders_sort_tips = 0x7f1101b4;
    public static final int orders_tab_title1 = 0x7f1101b5;
    public static final int orders_tab_title2 = 0x7f1101b6;
    public static final int orders_title = 0x7f1101b7;
    /**
     * password_toggle_content_description at 0x1b8 comes before path_password_eye at 0x1b9,
     * because s sorts before t at the third letter. The four path_ names then fill 0x1b9 to 0x1bc.
     */
    public static final int password_toggle_content_description = 0x7f1101b8;
    public static final int path_password_eye = 0x7f1101b9;
    public static final int path_password_eye_mask_strike_through = 0x7f1101ba;
    public static final int path_password_eye_mask_visible = 0x7f1101bb;
    public static final int path_password_strike_through = 0x7f1101bc;
    /**
     * The seven period_ unit handles run from 0x1bd to 0x1c3 in name order: days, hours, mins,
     * months, seconds, weeks, years. This is not the order of duration; mins comes before months
     * and seconds comes after months. Code that needs the units by length must map them explicitly
     * rather than step through the handles.
     */
    public static final int period_days_unit = 0x7f1101bd;
    public static final int period_hours_unit = 0x7f1101be;
    public static final int period_mins_unit = 0x7f1101bf;
    public static final int period_months_unit = 0x7f1101c0;
    public static final int period_seconds_unit = 0x7f1101c1;
    public static final int period_weeks_unit = 0x7f1101c2;
    public static final int period_years_unit = 0x7f1101c3;
    public static final int please_confirm_url = 0x7f1101c4;
    public static final int preference_copied = 0x7f1101c5;
    public static final int project_id = 0x7f1101c6;
    /**
     * The reward_ names occupy 0x1c7 to 0x1cd. reward_type_sfox, reward_type_trafic and
     * reward_type_vip are adjacent at 0x1ca to 0x1cc only because they share the reward_type_
     * prefix. The names are used as they stand, including their spelling.
     */
    public static final int reward_join_divider = 0x7f1101c7;
    public static final int reward_mb_unit = 0x7f1101c8;
    public static final int reward_sfox_unit = 0x7f1101c9;
    public static final int reward_type_sfox = 0x7f1101ca;
    public static final int reward_type_trafic = 0x7f1101cb;
    public static final int reward_type_vip = 0x7f1101cc;
    public static final int reward_unit_each = 0x7f1101cd;
    public static final int search_menu_title = 0x7f1101ce;
    public static final int sfox_unit = 0x7f1101cf;
    public static final int status_bar_notification_info_overflow = 0x7f1101d0;
    public static final int summary_collapsed_preference_list = 0x7f1101d1;
    /**
     * telebox_url at 0x1d2 and telegram_url at 0x1d3 are adjacent, because b sorts before g after
     * the shared tele. test_progress at 0x1d4 follows them because l sorts before s.
     */
    public static final int telebox_url = 0x7f1101d2;
    public static final int telegram_url = 0x7f1101d3;
    public static final int test_progress = 0x7f1101d4;
    /**
     * The text_ block starts here at 0x1d5 (469) and ends at text_yes, 0x29a (666). That is 198
     * handles, the largest run in the class. text_BIYONG leads it because the uppercase B has a
     * lower code than every lowercase letter that follows text_.
     */
    public static final int text_BIYONG = 0x7f1101d5;
    public static final int text_about = 0x7f1101d6;
    public static final int text_about_title = 0x7f1101d7;
    public static final int text_accept = 0x7f1101d8;
    public static final int text_account_delay = 0x7f1101d9;
    public static final int text_account_explain = 0x7f1101da;
    public static final int text_account_manage = 0x7f1101db;
    public static final int text_account_security = 0x7f1101dc;
    public static final int text_add = 0x7f1101dd;
    public static final int text_add_server = 0x7f1101de;
    public static final int text_add_server_title = 0x7f1101df;
    public static final int text_add_server_to_list = 0x7f1101e0;
    public static final int text_add_symbol = 0x7f1101e1;
    public static final int text_add_to_Favourite = 0x7f1101e2;
    public static final int text_address_explain = 0x7f1101e3;
    public static final int text_allow_permission = 0x7f1101e4;
    public static final int text_app_name_version = 0x7f1101e5;
    public static final int text_application_explain = 0x7f1101e6;
    public static final int text_auto_connect = 0x7f1101e7;
    public static final int text_auto_connect_explain = 0x7f1101e8;
    public static final int text_auto_share_cellular_explain = 0x7f1101e9;
    public static final int text_auto_share_data = 0x7f1101ea;
    public static final int text_auto_share_wifi = 0x7f1101eb;
    public static final int text_auto_share_wifi_explain = 0x7f1101ec;
    public static final int text_available_account = 0x7f1101ed;
    public static final int text_back = 0x7f1101ee;
    public static final int text_bind_accout = 0x7f1101ef;
    public static final int text_bytes_rate_start = 0x7f1101f0;
    public static final int text_bytes_start = 0x7f1101f1;
    public static final int text_can_not_add = 0x7f1101f2;
    public static final int text_cancel_remove = 0x7f1101f3;
    public static final int text_cannot_invite_yourself = 0x7f1101f4;
    public static final int text_change_password = 0x7f1101f5;
    public static final int text_change_password_title = 0x7f1101f6;
    public static final int text_close_share = 0x7f1101f7;
    public static final int text_closing = 0x7f1101f8;
    public static final int text_closing_server = 0x7f1101f9;
    public static final int text_closing_to_connect = 0x7f1101fa;
    public static final int text_code_limit = 0x7f1101fb;
    public static final int text_code_run_out = 0x7f1101fc;
    public static final int text_confirm_logout = 0x7f1101fd;
    public static final int text_confirm_remove = 0x7f1101fe;
    public static final int text_congratulation = 0x7f1101ff;
    /**
     * text_congratulation_message lands on 0x200, which is 512. It is the 513th field counting
     * from AppId, a quick check point when verifying that values still follow position.
     */
    public static final int text_congratulation_message = 0x7f110200;
    public static final int text_connect_error = 0x7f110201;
    public static final int text_connect_vpn = 0x7f110202;
    public static final int text_connected = 0x7f110203;
    public static final int text_connected_count = 0x7f110204;
    public static final int text_connecting = 0x7f110205;
    public static final int text_continue = 0x7f110206;
    public static final int text_create_accout = 0x7f110207;
    public static final int text_custom_strategy = 0x7f110208;
    public static final int text_daily_check = 0x7f110209;
    public static final int text_data_node = 0x7f11020a;
    public static final int text_default_connect = 0x7f11020b;
    public static final int text_default_devices = 0x7f11020c;
    public static final int text_default_speed = 0x7f11020d;
    public static final int text_delete = 0x7f11020e;
    public static final int text_description = 0x7f11020f;
    public static final int text_device_allow_explain = 0x7f110210;
    public static final int text_devices = 0x7f110211;
    public static final int text_devices_allow = 0x7f110212;
    public static final int text_devices_unit = 0x7f110213;
    public static final int text_disconnect = 0x7f110214;
    public static final int text_disconnect_remove = 0x7f110215;
    public static final int text_disconnected = 0x7f110216;
    public static final int text_download = 0x7f110217;
    public static final int text_download_apk = 0x7f110218;
    public static final int text_download_error = 0x7f110219;
    public static final int text_download_finish = 0x7f11021a;
    public static final int text_enter_correct_password = 0x7f11021b;
    public static final int text_exist_account = 0x7f11021c;
    public static final int text_facebook = 0x7f11021d;
    public static final int text_failure = 0x7f11021e;
    public static final int text_faq = 0x7f11021f;
    public static final int text_feedback = 0x7f110220;
    public static final int text_flow = 0x7f110221;
    public static final int text_forget_password = 0x7f110222;
    public static final int text_free_trial = 0x7f110223;
    public static final int text_gain_nu = 0x7f110224;
    public static final int text_get_nu = 0x7f110225;
    public static final int text_get_to_Nu = 0x7f110226;
    public static final int text_google = 0x7f110227;
    public static final int text_group = 0x7f110228;
    public static final int text_guest = 0x7f110229;
    public static final int text_guide_next = 0x7f11022a;
    public static final int text_guide_page = 0x7f11022b;
    public static final int text_guide_page_low_level = 0x7f11022c;
    public static final int text_hint_password = 0x7f11022d;
    public static final int text_home_page = 0x7f11022e;
    public static final int text_ignore = 0x7f11022f;
    public static final int text_input_code = 0x7f110230;
    public static final int text_input_invitation_code = 0x7f110231;
    public static final int text_input_mail = 0x7f110232;
    public static final int text_input_password = 0x7f110233;
    public static final int text_input_verification_code = 0x7f110234;
    public static final int text_install_google_app = 0x7f110235;
    public static final int text_intelligent_strategy = 0x7f110236;
    public static final int text_invitation_bonus = 0x7f110237;
    public static final int text_invitation_code_error = 0x7f110238;
    public static final int text_invitation_code_incorrect = 0x7f110239;
    public static final int text_invitation_sfox = 0x7f11023a;
    public static final int text_invitation_title = 0x7f11023b;
    public static final int text_invite_friends = 0x7f11023c;
    public static final int text_keep_share = 0x7f11023d;
    public static final int text_later = 0x7f11023e;
    public static final int text_let_go = 0x7f11023f;
    public static final int text_list_empty = 0x7f110240;
    public static final int text_locked_account = 0x7f110241;
    public static final int text_login = 0x7f110242;
    public static final int text_login_title = 0x7f110243;
    public static final int text_logout = 0x7f110244;
    public static final int text_logout_hint = 0x7f110245;
    public static final int text_mail_invalid = 0x7f110246;
    public static final int text_matching_note = 0x7f110247;
    public static final int text_more = 0x7f110248;
    /**
     * text_no, text_no_close_share and text_no_share come before text_not_candidate. The bare name
     * sorts first as a prefix, and the underscore ranks below t.
     */
    public static final int text_no = 0x7f110249;
    public static final int text_no_close_share = 0x7f11024a;
    public static final int text_no_share = 0x7f11024b;
    public static final int text_not_candidate = 0x7f11024c;
    public static final int text_not_connected = 0x7f11024d;
    public static final int text_not_delete_server = 0x7f11024e;
    public static final int text_notify_title = 0x7f11024f;
    public static final int text_nu = 0x7f110250;
    public static final int text_nu_not_enough = 0x7f110251;
    public static final int text_nu_symbol = 0x7f110252;
    public static final int text_off = 0x7f110253;
    public static final int text_ok = 0x7f110254;
    public static final int text_on = 0x7f110255;
    public static final int text_open_share = 0x7f110256;
    public static final int text_opening = 0x7f110257;
    public static final int text_password_explain = 0x7f110258;
    public static final int text_password_short_error = 0x7f110259;
    public static final int text_please_keep_sharing = 0x7f11025a;
    public static final int text_please_upgrade = 0x7f11025b;
    public static final int text_point_occupy = 0x7f11025c;
    public static final int text_policy = 0x7f11025d;
    public static final int text_public_ip = 0x7f11025e;
    public static final int text_pull_down = 0x7f11025f;
    public static final int text_recommend = 0x7f110260;
    public static final int text_register_address = 0x7f110261;
    public static final int text_register_login = 0x7f110262;
    public static final int text_register_password = 0x7f110263;
    public static final int text_register_title = 0x7f110264;
    public static final int text_register_verification_code = 0x7f110265;
    public static final int text_remove = 0x7f110266;
    public static final int text_remove_country_hint = 0x7f110267;
    public static final int text_reset_title = 0x7f110268;
    public static final int text_rotate_unit = 0x7f110269;
    public static final int text_rout = 0x7f11026a;
    public static final int text_route_explain = 0x7f11026b;
    /**
     * text_sFox at 0x26c and text_sFox_symbol at 0x26d come before text_save at 0x26e. The
     * uppercase F (0x46) ranks below the lowercase a (0x61) in the second position after s. A
     * case-insensitive sort would put text_save first instead, so name order here is strictly by
     * character code.
     */
    public static final int text_sFox = 0x7f11026c;
    public static final int text_sFox_symbol = 0x7f11026d;
    public static final int text_save = 0x7f11026e;
    public static final int text_select_server = 0x7f11026f;
    public static final int text_set_to_close = 0x7f110270;
    public static final int text_setting = 0x7f110271;
    public static final int text_setting_content_1 = 0x7f110272;
    public static final int text_setting_content_2 = 0x7f110273;
    public static final int text_setting_market = 0x7f110274;
    public static final int text_setting_tip = 0x7f110275;
    public static final int text_sfox_running = 0x7f110276;
    public static final int text_share_devices = 0x7f110277;
    public static final int text_share_error = 0x7f110278;
    public static final int text_share_explain = 0x7f110279;
    public static final int text_share_hint = 0x7f11027a;
    public static final int text_share_net = 0x7f11027b;
    public static final int text_share_title = 0x7f11027c;
    public static final int text_share_vpn = 0x7f11027d;
    /**
     * text_sharing at 0x27e follows the text_share_ names that end at 0x27d. The underscore in
     * share_ ranks below the i in sharing.
     */
    public static final int text_sharing = 0x7f11027e;
    public static final int text_sharing_hint = 0x7f11027f;
    public static final int text_sign_checked = 0x7f110280;
    public static final int text_sign_success = 0x7f110281;
    public static final int text_speed_allow = 0x7f110282;
    public static final int text_start_end_time = 0x7f110283;
    public static final int text_start_server = 0x7f110284;
    public static final int text_start_to_connect = 0x7f110285;
    public static final int text_success_logout = 0x7f110286;
    public static final int text_suggest = 0x7f110287;
    public static final int text_sync_account_info = 0x7f110288;
    public static final int text_telebox = 0x7f110289;
    public static final int text_telegram = 0x7f11028a;
    public static final int text_title = 0x7f11028b;
    public static final int text_to_connect = 0x7f11028c;
    public static final int text_to_set = 0x7f11028d;
    public static final int text_to_share = 0x7f11028e;
    public static final int text_to_sign_tomorrow = 0x7f11028f;
    public static final int text_tone = 0x7f110290;
    public static final int text_tone_explain = 0x7f110291;
    public static final int text_total_account = 0x7f110292;
    public static final int text_traffic = 0x7f110293;
    public static final int text_traffic_download = 0x7f110294;
    public static final int text_transaction_coming_soon = 0x7f110295;
    public static final int text_update = 0x7f110296;
    public static final int text_version_lastest = 0x7f110297;
    public static final int text_wait = 0x7f110298;
    public static final int text_wait_and_keep_share = 0x7f110299;
    public static final int text_yes = 0x7f11029a;
    /**
     * The v7_ names at 0x29b and 0x29c come before the vpn_ names, since the digit 7 ranks below
     * p. vpn_waiting at 0x29f (2131821215) is the last and largest handle. A new name sorting
     * after it would continue at 0x2a0; one sorting earlier would need every later value shifted
     * up by one to keep the pattern, and classes already compiled with the old numbers would keep
     * them until recompiled.
     */
    public static final int v7_preference_off = 0x7f11029b;
    public static final int v7_preference_on = 0x7f11029c;
    public static final int vpn_off = 0x7f11029d;
    public static final int vpn_on = 0x7f11029e;
    public static final int vpn_waiting = 0x7f11029f;
}
