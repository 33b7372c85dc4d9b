/*
 * Declares a fixed table of 560 named int constants and nothing else: no methods, no mutable state
 * and no logic. Values start at 2131296256 on ALT and rise by exactly one per field in declaration
 * order, ending at 2131296815 on wrap_content, so no two fields share a value. The fields are
 * sorted by the character codes of their names, so the all-uppercase names come first, and each
 * value follows from the field's position in that sorted list. Callers read the fields directly.
 * Each is a static final int with a constant initializer, so the Java compiler copies the number
 * into every caller's bytecode rather than loading it at run time.
 */
package cc.lanrolix.client;

/**
 * Final, so it cannot be subclassed. It declares no constructor, so the compiler supplies a public
 * no-argument one, but an instance carries nothing because every member is static. Because the
 * values are inlined where they are used, a changed number reaches already-compiled callers only
 * after those callers are recompiled too.
 */
public final class R$id {
  /**
   * Lowest value in the table. Every later field equals 2131296256 plus its zero-based position;
   * for example, aa is the eleventh field, so it holds 2131296256 + 10 = 2131296266. All the
   * fields are constant expressions with distinct values, so any of them can serve as a case label
   * in a switch without a duplicate-label error.
   */
  public static final int ALT = 2131296256;
  
  /**
   * BOTTOM_END sorts before BOTTOM_START because 'E' (69) is lower than 'S' (83), which gives them
   * adjacent values 2131296257 and 2131296258. The same rule orders TOP_END before TOP_START.
   */
  public static final int BOTTOM_END = 2131296257;
  
  public static final int BOTTOM_START = 2131296258;
  
  public static final int CTRL = 2131296259;
  
  public static final int FUNCTION = 2131296260;
  
  public static final int META = 2131296261;
  
  public static final int SHIFT = 2131296262;
  
  public static final int SYM = 2131296263;
  
  public static final int TOP_END = 2131296264;
  
  public static final int TOP_START = 2131296265;
  
  /**
   * aa follows TOP_START because every uppercase letter has a lower character code than any
   * lowercase one ('T' is 84, 'a' is 97). As a result, the ten all-uppercase names take positions
   * 0 to 9 and the lowercase names begin at position 10.
   */
  public static final int aa = 2131296266;
  
  public static final int about = 2131296267;
  
  public static final int accessibility_action_clickable_span = 2131296268;
  
  /**
   * The 32 fields accessibility_custom_action_0 to _31 hold 2131296269 through 2131296300, ordered
   * by the string form of their suffixes rather than by number. So _0 is 2131296269, _1 is
   * 2131296270, _10 is 2131296271, and _2 only appears at 2131296281. Adding n to the _0 value
   * reaches the matching field only for n = 0 and n = 1, so code that maps an index to one of
   * these ids must name the fields explicitly.
   */
  public static final int accessibility_custom_action_0 = 2131296269;
  
  public static final int accessibility_custom_action_1 = 2131296270;
  
  public static final int accessibility_custom_action_10 = 2131296271;
  
  public static final int accessibility_custom_action_11 = 2131296272;
  
  public static final int accessibility_custom_action_12 = 2131296273;
  
  public static final int accessibility_custom_action_13 = 2131296274;
  
  public static final int accessibility_custom_action_14 = 2131296275;
  
  public static final int accessibility_custom_action_15 = 2131296276;
  
  public static final int accessibility_custom_action_16 = 2131296277;
  
  public static final int accessibility_custom_action_17 = 2131296278;
  
  public static final int accessibility_custom_action_18 = 2131296279;
  
  public static final int accessibility_custom_action_19 = 2131296280;
  
  /**
   * This field sits twelve places after _0 because the ten names _10 to _19 sort before it:
   * 2131296269 + 12 = 2131296281.
   */
  public static final int accessibility_custom_action_2 = 2131296281;
  
  public static final int accessibility_custom_action_20 = 2131296282;
  
  public static final int accessibility_custom_action_21 = 2131296283;
  
  public static final int accessibility_custom_action_22 = 2131296284;
  
  public static final int accessibility_custom_action_23 = 2131296285;
  
  public static final int accessibility_custom_action_24 = 2131296286;
  
  public static final int accessibility_custom_action_25 = 2131296287;
  
  public static final int accessibility_custom_action_26 = 2131296288;
  
  public static final int accessibility_custom_action_27 = 2131296289;
  
  public static final int accessibility_custom_action_28 = 2131296290;
  
  public static final int accessibility_custom_action_29 = 2131296291;
  
  /**
   * The ten names _20 to _29 come between _2 and _3, which puts _3 at 2131296269 + 23 =
   * 2131296292.
   */
  public static final int accessibility_custom_action_3 = 2131296292;
  
  public static final int accessibility_custom_action_30 = 2131296293;
  
  public static final int accessibility_custom_action_31 = 2131296294;
  
  public static final int accessibility_custom_action_4 = 2131296295;
  
  public static final int accessibility_custom_action_5 = 2131296296;
  
  public static final int accessibility_custom_action_6 = 2131296297;
  
  public static final int accessibility_custom_action_7 = 2131296298;
  
  public static final int accessibility_custom_action_8 = 2131296299;
  
  /**
   * This is the last field of the group and holds its highest value, 2131296300, even though 9 is
   * not the largest suffix; _31 sits earlier, at 2131296294.
   */
  public static final int accessibility_custom_action_9 = 2131296300;
  
  public static final int account = 2131296301;
  
  public static final int account_layout = 2131296302;
  
  /**
   * action0 comes before action_bar because the digit '0' (48) sorts below the underscore (95).
   */
  public static final int action0 = 2131296303;
  
  public static final int action_bar = 2131296304;
  
  public static final int action_bar_activity_content = 2131296305;
  
  public static final int action_bar_container = 2131296306;
  
  public static final int action_bar_root = 2131296307;
  
  public static final int action_bar_spinner = 2131296308;
  
  public static final int action_bar_subtitle = 2131296309;
  
  public static final int action_bar_title = 2131296310;
  
  public static final int action_container = 2131296311;
  
  public static final int action_context_bar = 2131296312;
  
  public static final int action_divider = 2131296313;
  
  public static final int action_image = 2131296314;
  
  public static final int action_menu_divider = 2131296315;
  
  public static final int action_menu_presenter = 2131296316;
  
  public static final int action_mode_bar = 2131296317;
  
  public static final int action_mode_bar_stub = 2131296318;
  
  public static final int action_mode_close_button = 2131296319;
  
  public static final int action_text = 2131296320;
  
  /**
   * actions follows every action_ name because the underscore (95) sorts below 's' (115). That
   * separates it from action_text by one position: 2131296320 against 2131296321.
   */
  public static final int actions = 2131296321;
  
  public static final int activity_chooser_view_content = 2131296322;
  
  public static final int ad_view = 2131296323;
  
  public static final int add = 2131296324;
  
  public static final int adjust_height = 2131296325;
  
  public static final int adjust_width = 2131296326;
  
  /**
   * alertTitle precedes all because 'e' sorts below 'l' at the third character. Names are compared
   * character by character until they differ, not by length.
   */
  public static final int alertTitle = 2131296327;
  
  public static final int all = 2131296328;
  
  public static final int always = 2131296329;
  
  public static final int app_bar = 2131296330;
  
  public static final int app_route = 2131296331;
  
  public static final int arrow = 2131296332;
  
  public static final int async = 2131296333;
  
  public static final int auto = 2131296334;
  
  public static final int automatic = 2131296335;
  
  public static final int barrier = 2131296336;
  
  public static final int beginning = 2131296337;
  
  public static final int blocking = 2131296338;
  
  public static final int bottom = 2131296339;
  
  public static final int box_count = 2131296340;
  
  public static final int browser_actions_header_text = 2131296341;
  
  public static final int browser_actions_menu_item_icon = 2131296342;
  
  public static final int browser_actions_menu_item_text = 2131296343;
  
  public static final int browser_actions_menu_items = 2131296344;
  
  public static final int browser_actions_menu_view = 2131296345;
  
  /**
   * The ten btn_ fields form one contiguous run, from 2131296346 for btn_action to 2131296355 for
   * btn_stop.
   */
  public static final int btn_action = 2131296346;
  
  public static final int btn_cancel = 2131296347;
  
  public static final int btn_confirm = 2131296348;
  
  public static final int btn_guest = 2131296349;
  
  public static final int btn_login = 2131296350;
  
  public static final int btn_negative = 2131296351;
  
  public static final int btn_next = 2131296352;
  
  public static final int btn_register = 2131296353;
  
  public static final int btn_skip = 2131296354;
  
  public static final int btn_stop = 2131296355;
  
  public static final int button = 2131296356;
  
  /**
   * buttonPanel sorts between button and button_area because 'P' (80) is lower than '_' (95). A
   * name that is a prefix of another, such as button here, always comes first.
   */
  public static final int buttonPanel = 2131296357;
  
  public static final int button_area = 2131296358;
  
  public static final int cancel_action = 2131296359;
  
  public static final int cancel_button = 2131296360;
  
  public static final int center = 2131296361;
  
  public static final int center_horizontal = 2131296362;
  
  public static final int center_vertical = 2131296363;
  
  public static final int chains = 2131296364;
  
  public static final int checkbox = 2131296365;
  
  public static final int checked = 2131296366;
  
  public static final int chip = 2131296367;
  
  public static final int chip_group = 2131296368;
  
  public static final int chronometer = 2131296369;
  
  public static final int clear_text = 2131296370;
  
  public static final int clip_horizontal = 2131296371;
  
  public static final int clip_vertical = 2131296372;
  
  public static final int close = 2131296373;
  
  public static final int coin = 2131296374;
  
  public static final int collapseActionView = 2131296375;
  
  /**
   * The ten fields sharing this com_ prefix run contiguously from 2131296376 to 2131296385.
   */
  public static final int com_facebook_body_frame = 2131296376;
  
  public static final int com_facebook_button_xout = 2131296377;
  
  public static final int com_facebook_device_auth_instructions = 2131296378;
  
  public static final int com_facebook_fragment_container = 2131296379;
  
  public static final int com_facebook_login_fragment_progress_bar = 2131296380;
  
  public static final int com_facebook_smart_instructions_0 = 2131296381;
  
  public static final int com_facebook_smart_instructions_or = 2131296382;
  
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296383;
  
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296384;
  
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296385;
  
  public static final int confirm_button = 2131296386;
  
  public static final int confirmation_code = 2131296387;
  
  public static final int connect_fragment = 2131296388;
  
  public static final int connect_state_view = 2131296389;
  
  public static final int container = 2131296390;
  
  public static final int content = 2131296391;
  
  /**
   * contentPanel (2131296392) and content_scroll (2131296393) are separate constants. Java names
   * are case-sensitive, so confusing one for the other silently yields the neighbouring value
   * rather than a compile error.
   */
  public static final int contentPanel = 2131296392;
  
  public static final int content_scroll = 2131296393;
  
  public static final int coordinator = 2131296394;
  
  public static final int custom = 2131296395;
  
  public static final int customPanel = 2131296396;
  
  public static final int custom_load_nodata_layout = 2131296397;
  
  public static final int cut = 2131296398;
  
  public static final int dark = 2131296399;
  
  public static final int dataBinding = 2131296400;
  
  public static final int date_picker_actions = 2131296401;
  
  public static final int decor_content_parent = 2131296402;
  
  public static final int default_activity_button = 2131296403;
  
  public static final int design_bottom_sheet = 2131296404;
  
  public static final int design_menu_item_action_area = 2131296405;
  
  public static final int design_menu_item_action_area_stub = 2131296406;
  
  public static final int design_menu_item_text = 2131296407;
  
  public static final int design_navigation_view = 2131296408;
  
  public static final int dialog_button = 2131296409;
  
  public static final int dimensions = 2131296410;
  
  public static final int direct = 2131296411;
  
  public static final int disableHome = 2131296412;
  
  public static final int display_always = 2131296413;
  
  public static final int drawer_layout = 2131296414;
  
  public static final int dropdown_menu = 2131296415;
  
  public static final int edit_query = 2131296416;
  
  public static final int end = 2131296417;
  
  public static final int end_padder = 2131296418;
  
  public static final int enterAlways = 2131296419;
  
  public static final int enterAlwaysCollapsed = 2131296420;
  
  /**
   * The six et_ fields run from 2131296421 for et_address to 2131296426 for et_sharer.
   */
  public static final int et_address = 2131296421;
  
  public static final int et_code = 2131296422;
  
  public static final int et_count = 2131296423;
  
  public static final int et_mail = 2131296424;
  
  public static final int et_password = 2131296425;
  
  public static final int et_sharer = 2131296426;
  
  public static final int exitUntilCollapsed = 2131296427;
  
  public static final int expand_activities_button = 2131296428;
  
  public static final int expanded_menu = 2131296429;
  
  public static final int fade = 2131296430;
  
  public static final int fill = 2131296431;
  
  public static final int fill_horizontal = 2131296432;
  
  public static final int fill_vertical = 2131296433;
  
  public static final int filled = 2131296434;
  
  public static final int filter_chip = 2131296435;
  
  public static final int fitToContents = 2131296436;
  
  public static final int fixed = 2131296437;
  
  public static final int forever = 2131296438;
  
  public static final int fragment_container_view_tag = 2131296439;
  
  public static final int frame = 2131296440;
  
  public static final int frame_add_server = 2131296441;
  
  public static final int frame_connect = 2131296442;
  
  public static final int frame_container = 2131296443;
  
  public static final int frame_traffic = 2131296444;
  
  public static final int ghost_view = 2131296445;
  
  public static final int ghost_view_holder = 2131296446;
  
  public static final int glide_custom_view_target_tag = 2131296447;
  
  public static final int gone = 2131296448;
  
  public static final int group = 2131296449;
  
  public static final int group_divider = 2131296450;
  
  public static final int groups = 2131296451;
  
  public static final int guide_v_0_3 = 2131296452;
  
  public static final int guide_v_0_5 = 2131296453;
  
  /**
   * guide_v_0_5 precedes guide_v_0_55 because it is a prefix of it, so the two hold adjacent
   * values 2131296453 and 2131296454.
   */
  public static final int guide_v_0_55 = 2131296454;
  
  public static final int halo = 2131296455;
  
  public static final int header = 2131296456;
  
  public static final int help = 2131296457;
  
  public static final int hideable = 2131296458;
  
  public static final int history = 2131296459;
  
  public static final int home = 2131296460;
  
  public static final int homeAsUp = 2131296461;
  
  public static final int icon = 2131296462;
  
  public static final int icon_frame = 2131296463;
  
  public static final int icon_group = 2131296464;
  
  public static final int icon_only = 2131296465;
  
  public static final int ifRoom = 2131296466;
  
  public static final int image = 2131296467;
  
  /**
   * indicator1 to indicator3 hold 2131296468 to 2131296470. Single-digit suffixes sort numerically
   * here, unlike the two-digit suffixes in the accessibility_custom_action_ group.
   */
  public static final int indicator1 = 2131296468;
  
  public static final int indicator2 = 2131296469;
  
  public static final int indicator3 = 2131296470;
  
  public static final int info = 2131296471;
  
  public static final int info_wrapper = 2131296472;
  
  public static final int inline = 2131296473;
  
  public static final int invisible = 2131296474;
  
  public static final int italic = 2131296475;
  
  public static final int item_touch_helper_previous_elevation = 2131296476;
  
  public static final int iv_arrow = 2131296477;
  
  public static final int iv_back = 2131296478;
  
  public static final int iv_banner = 2131296479;
  
  public static final int iv_coin = 2131296480;
  
  public static final int iv_coin_illusion = 2131296481;
  
  public static final int iv_connect = 2131296482;
  
  public static final int iv_country = 2131296483;
  
  /**
   * iv_country, iv_country1 and iv_country2 hold 2131296483, 2131296484 and 2131296485: the bare
   * name first, then the digits in order.
   */
  public static final int iv_country1 = 2131296484;
  
  public static final int iv_country2 = 2131296485;
  
  public static final int iv_down = 2131296486;
  
  public static final int iv_faq = 2131296487;
  
  public static final int iv_icon = 2131296488;
  
  public static final int iv_invite = 2131296489;
  
  public static final int iv_loading = 2131296490;
  
  public static final int iv_menu = 2131296491;
  
  public static final int iv_more = 2131296492;
  
  public static final int iv_news = 2131296493;
  
  public static final int iv_notice = 2131296494;
  
  public static final int iv_notify = 2131296495;
  
  public static final int iv_pull = 2131296496;
  
  public static final int iv_select = 2131296497;
  
  public static final int iv_up = 2131296498;
  
  public static final int labeled = 2131296499;
  
  public static final int large = 2131296500;
  
  public static final int largeLabel = 2131296501;
  
  public static final int layout = 2131296502;
  
  public static final int layout_notice = 2131296503;
  
  public static final int left = 2131296504;
  
  public static final int light = 2131296505;
  
  public static final int line1 = 2131296506;
  
  /**
   * line1 and line3 hold adjacent values, 2131296506 and 2131296507, because each value follows
   * the field's position in the table, not any number inside its name.
   */
  public static final int line3 = 2131296507;
  
  public static final int line_intelligent = 2131296508;
  
  public static final int line_with_connect = 2131296509;
  
  public static final int line_with_share = 2131296510;
  
  /**
   * listMode (2131296511) comes before list_item (2131296512) because 'M' sorts below '_'.
   */
  public static final int listMode = 2131296511;
  
  public static final int list_item = 2131296512;
  
  public static final int list_layout = 2131296513;
  
  public static final int ll_container = 2131296514;
  
  public static final int ll_login_third = 2131296515;
  
  public static final int ll_message = 2131296516;
  
  public static final int ll_select_country = 2131296517;
  
  public static final int ll_shadow = 2131296518;
  
  public static final int ll_symbol = 2131296519;
  
  public static final int ll_toast = 2131296520;
  
  public static final int logout = 2131296521;
  
  public static final int market = 2131296522;
  
  public static final int masked = 2131296523;
  
  public static final int media_actions = 2131296524;
  
  public static final int message = 2131296525;
  
  public static final int middle = 2131296526;
  
  public static final int mini = 2131296527;
  
  public static final int month_grid = 2131296528;
  
  public static final int month_navigation_bar = 2131296529;
  
  public static final int month_navigation_fragment_toggle = 2131296530;
  
  public static final int month_navigation_next = 2131296531;
  
  public static final int month_navigation_previous = 2131296532;
  
  public static final int month_title = 2131296533;
  
  /**
   * The twenty mtrl_ fields run contiguously from 2131296534 here to 2131296553 for
   * mtrl_picker_title_text.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131296534;
  
  public static final int mtrl_calendar_days_of_week = 2131296535;
  
  public static final int mtrl_calendar_frame = 2131296536;
  
  public static final int mtrl_calendar_main_pane = 2131296537;
  
  public static final int mtrl_calendar_months = 2131296538;
  
  public static final int mtrl_calendar_selection_frame = 2131296539;
  
  public static final int mtrl_calendar_text_input_frame = 2131296540;
  
  public static final int mtrl_calendar_year_selector_frame = 2131296541;
  
  public static final int mtrl_card_checked_layer_id = 2131296542;
  
  public static final int mtrl_child_content_container = 2131296543;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296544;
  
  public static final int mtrl_picker_fullscreen = 2131296545;
  
  public static final int mtrl_picker_header = 2131296546;
  
  public static final int mtrl_picker_header_selection_text = 2131296547;
  
  public static final int mtrl_picker_header_title_and_selection = 2131296548;
  
  public static final int mtrl_picker_header_toggle = 2131296549;
  
  public static final int mtrl_picker_text_input_date = 2131296550;
  
  public static final int mtrl_picker_text_input_range_end = 2131296551;
  
  public static final int mtrl_picker_text_input_range_start = 2131296552;
  
  public static final int mtrl_picker_title_text = 2131296553;
  
  public static final int multiply = 2131296554;
  
  /**
   * The four nav_ fields hold 2131296555 to 2131296558, and navigation_header_container follows
   * them at 2131296559.
   */
  public static final int nav_about = 2131296555;
  
  public static final int nav_change = 2131296556;
  
  public static final int nav_feedback = 2131296557;
  
  public static final int nav_market = 2131296558;
  
  public static final int navigation_header_container = 2131296559;
  
  public static final int never = 2131296560;
  
  public static final int never_display = 2131296561;
  
  public static final int noScroll = 2131296562;
  
  public static final int none = 2131296563;
  
  public static final int normal = 2131296564;
  
  public static final int notification_background = 2131296565;
  
  public static final int notification_main_column = 2131296566;
  
  public static final int notification_main_column_container = 2131296567;
  
  public static final int notify_content = 2131296568;
  
  /**
   * off, ok and on hold 2131296569, 2131296570 and 2131296571, ordered by their second letters 'f'
   * (102), 'k' (107) and 'n' (110).
   */
  public static final int off = 2131296569;
  
  public static final int ok = 2131296570;
  
  public static final int on = 2131296571;
  
  public static final int onAttachStateChangeListener = 2131296572;
  
  public static final int onDateChanged = 2131296573;
  
  public static final int open_graph = 2131296574;
  
  public static final int outline = 2131296575;
  
  public static final int packed = 2131296576;
  
  public static final int page = 2131296577;
  
  public static final int parallax = 2131296578;
  
  public static final int parent = 2131296579;
  
  public static final int parentPanel = 2131296580;
  
  public static final int parent_matrix = 2131296581;
  
  public static final int password_toggle = 2131296582;
  
  public static final int peekHeight = 2131296583;
  
  public static final int percent = 2131296584;
  
  public static final int pin = 2131296585;
  
  public static final int progress_bar = 2131296586;
  
  public static final int progress_circular = 2131296587;
  
  public static final int progress_horizontal = 2131296588;
  
  public static final int radio = 2131296589;
  
  public static final int rb_check = 2131296590;
  
  public static final int rb_connect = 2131296591;
  
  public static final int rb_share = 2131296592;
  
  /**
   * recyclerView_country and recyclerView_spare (2131296593 and 2131296594) come before every
   * recycler_ name because 'V' sorts below '_'. That puts recycler_view five places later, at
   * 2131296599.
   */
  public static final int recyclerView_country = 2131296593;
  
  public static final int recyclerView_spare = 2131296594;
  
  public static final int recycler_choice = 2131296595;
  
  public static final int recycler_custom = 2131296596;
  
  public static final int recycler_intelligent = 2131296597;
  
  public static final int recycler_notice = 2131296598;
  
  public static final int recycler_view = 2131296599;
  
  public static final int refresh_layout = 2131296600;
  
  public static final int rg_type = 2131296601;
  
  public static final int right = 2131296602;
  
  public static final int right_icon = 2131296603;
  
  public static final int right_side = 2131296604;
  
  /**
   * rippleView, rippleView1 and rippleView2 hold 2131296605 to 2131296607, with the bare name
   * first.
   */
  public static final int rippleView = 2131296605;
  
  public static final int rippleView1 = 2131296606;
  
  public static final int rippleView2 = 2131296607;
  
  public static final int rotateView = 2131296608;
  
  public static final int rounded = 2131296609;
  
  public static final int save_non_transition_alpha = 2131296610;
  
  public static final int save_overlay_view = 2131296611;
  
  public static final int scale = 2131296612;
  
  public static final int screen = 2131296613;
  
  /**
   * The scroll family shows the ordering rule across several characters. scroll is 2131296614,
   * scrollIndicatorDown 2131296615, scrollIndicatorUp 2131296616, scrollView 2131296617,
   * scroll_view 2131296618 and scrollable 2131296619, because 'I' (73) < 'V' (86) < '_' (95) < 'a'
   * (97).
   */
  public static final int scroll = 2131296614;
  
  public static final int scrollIndicatorDown = 2131296615;
  
  public static final int scrollIndicatorUp = 2131296616;
  
  public static final int scrollView = 2131296617;
  
  /**
   * scroll_view differs from scrollView only by an underscore and a capital letter, but the two
   * are separate constants one value apart.
   */
  public static final int scroll_view = 2131296618;
  
  public static final int scrollable = 2131296619;
  
  /**
   * The ten search_ fields run from 2131296620 for search_badge to 2131296629 for
   * search_voice_btn.
   */
  public static final int search_badge = 2131296620;
  
  public static final int search_bar = 2131296621;
  
  public static final int search_button = 2131296622;
  
  public static final int search_close_btn = 2131296623;
  
  public static final int search_edit_frame = 2131296624;
  
  public static final int search_go_btn = 2131296625;
  
  public static final int search_mag_icon = 2131296626;
  
  public static final int search_plate = 2131296627;
  
  public static final int search_src_text = 2131296628;
  
  public static final int search_voice_btn = 2131296629;
  
  public static final int seekbar = 2131296630;
  
  public static final int seekbar_value = 2131296631;
  
  public static final int select_dialog_listview = 2131296632;
  
  public static final int selected = 2131296633;
  
  public static final int setting = 2131296634;
  
  public static final int shadow_layout = 2131296635;
  
  public static final int share = 2131296636;
  
  public static final int shortcut = 2131296637;
  
  public static final int showCustom = 2131296638;
  
  public static final int showHome = 2131296639;
  
  public static final int showTitle = 2131296640;
  
  public static final int skipCollapsed = 2131296641;
  
  public static final int slide = 2131296642;
  
  public static final int small = 2131296643;
  
  public static final int smallLabel = 2131296644;
  
  public static final int snackbar_action = 2131296645;
  
  public static final int snackbar_text = 2131296646;
  
  public static final int snap = 2131296647;
  
  public static final int snapMargins = 2131296648;
  
  public static final int spacer = 2131296649;
  
  public static final int spinner = 2131296650;
  
  public static final int split_action_bar = 2131296651;
  
  public static final int spread = 2131296652;
  
  public static final int spread_inside = 2131296653;
  
  public static final int src_atop = 2131296654;
  
  public static final int src_in = 2131296655;
  
  public static final int src_over = 2131296656;
  
  public static final int standard = 2131296657;
  
  public static final int start = 2131296658;
  
  public static final int status_bar_latest_event_content = 2131296659;
  
  public static final int stretch = 2131296660;
  
  public static final int submenuarrow = 2131296661;
  
  public static final int submit_area = 2131296662;
  
  public static final int switchWidget = 2131296663;
  
  public static final int switch_state = 2131296664;
  
  public static final int tab = 2131296665;
  
  public static final int tabMode = 2131296666;
  
  public static final int tab_layout = 2131296667;
  
  /**
   * The eight tag_ fields hold 2131296668 to 2131296675.
   */
  public static final int tag_accessibility_actions = 2131296668;
  
  public static final int tag_accessibility_clickable_spans = 2131296669;
  
  public static final int tag_accessibility_heading = 2131296670;
  
  public static final int tag_accessibility_pane_title = 2131296671;
  
  public static final int tag_screen_reader_focusable = 2131296672;
  
  public static final int tag_transition_group = 2131296673;
  
  public static final int tag_unhandled_key_event_manager = 2131296674;
  
  public static final int tag_unhandled_key_listeners = 2131296675;
  
  public static final int test_checkbox_android_button_tint = 2131296676;
  
  public static final int test_checkbox_app_button_tint = 2131296677;
  
  public static final int text = 2131296678;
  
  /**
   * text1 and text2 (2131296679 and 2131296680) sort before textEnd because digits have lower
   * codes than uppercase letters: '1' is 49 and 'E' is 69.
   */
  public static final int text1 = 2131296679;
  
  public static final int text2 = 2131296680;
  
  public static final int textEnd = 2131296681;
  
  public static final int textSpacerNoButtons = 2131296682;
  
  public static final int textSpacerNoTitle = 2131296683;
  
  public static final int textStart = 2131296684;
  
  public static final int textWatcher = 2131296685;
  
  /**
   * text_input_end_icon (2131296686) precedes textinput_counter (2131296688) because at the fifth
   * character the underscore (95) sorts below 'i' (105).
   */
  public static final int text_input_end_icon = 2131296686;
  
  public static final int text_input_start_icon = 2131296687;
  
  public static final int textinput_counter = 2131296688;
  
  public static final int textinput_error = 2131296689;
  
  public static final int textinput_helper_text = 2131296690;
  
  public static final int til_password = 2131296691;
  
  public static final int time = 2131296692;
  
  public static final int title = 2131296693;
  
  public static final int titleDividerNoCustom = 2131296694;
  
  public static final int title_template = 2131296695;
  
  public static final int toolbar = 2131296696;
  
  public static final int top = 2131296697;
  
  public static final int topPanel = 2131296698;
  
  public static final int touch_outside = 2131296699;
  
  /**
   * The five transition_ fields hold 2131296700 to 2131296704.
   */
  public static final int transition_current_scene = 2131296700;
  
  public static final int transition_layout_save = 2131296701;
  
  public static final int transition_position = 2131296702;
  
  public static final int transition_scene_layoutid_cache = 2131296703;
  
  public static final int transition_transform = 2131296704;
  
  /**
   * This begins the largest group: 83 tv_ fields, from 2131296705 for tv_accept to 2131296787 for
   * tv_version.
   */
  public static final int tv_accept = 2131296705;
  
  public static final int tv_add = 2131296706;
  
  public static final int tv_amount = 2131296707;
  
  public static final int tv_avg_sfox = 2131296708;
  
  public static final int tv_biyong = 2131296709;
  
  public static final int tv_cancel = 2131296710;
  
  public static final int tv_code = 2131296711;
  
  public static final int tv_confirm = 2131296712;
  
  public static final int tv_confirm_hint = 2131296713;
  
  public static final int tv_content = 2131296714;
  
  public static final int tv_country = 2131296715;
  
  public static final int tv_custom = 2131296716;
  
  public static final int tv_daily = 2131296717;
  
  public static final int tv_date = 2131296718;
  
  public static final int tv_datetime = 2131296719;
  
  public static final int tv_elite = 2131296720;
  
  public static final int tv_empty = 2131296721;
  
  public static final int tv_error = 2131296722;
  
  /**
   * tv_exe_nu (2131296723) and tv_unexe_nu (2131296784) are 61 apart. Only the first character
   * after the shared tv_ prefix decides their relative order, so similar names can land far apart.
   */
  public static final int tv_exe_nu = 2131296723;
  
  public static final int tv_explain = 2131296724;
  
  public static final int tv_facebook = 2131296725;
  
  public static final int tv_flow = 2131296726;
  
  public static final int tv_forget_password = 2131296727;
  
  public static final int tv_gain = 2131296728;
  
  public static final int tv_get = 2131296729;
  
  public static final int tv_google = 2131296730;
  
  public static final int tv_hint = 2131296731;
  
  public static final int tv_icon = 2131296732;
  
  public static final int tv_ignore = 2131296733;
  
  public static final int tv_input_code = 2131296734;
  
  public static final int tv_intelligent = 2131296735;
  
  public static final int tv_invalid = 2131296736;
  
  public static final int tv_invite = 2131296737;
  
  public static final int tv_left_button = 2131296738;
  
  public static final int tv_let_go = 2131296739;
  
  public static final int tv_local = 2131296740;
  
  public static final int tv_login_error = 2131296741;
  
  public static final int tv_logo = 2131296742;
  
  public static final int tv_message = 2131296743;
  
  public static final int tv_nickname = 2131296744;
  
  public static final int tv_notify = 2131296745;
  
  /**
   * tv_nu, tv_nu_count, tv_nu_enough_hint and tv_nu_title hold 2131296746 to 2131296749, with the
   * bare name first.
   */
  public static final int tv_nu = 2131296746;
  
  public static final int tv_nu_count = 2131296747;
  
  public static final int tv_nu_enough_hint = 2131296748;
  
  public static final int tv_nu_title = 2131296749;
  
  public static final int tv_page = 2131296750;
  
  public static final int tv_price = 2131296751;
  
  public static final int tv_progress = 2131296752;
  
  /**
   * tv_rate_flow_down comes before tv_rate_flow_up because 'd' sorts below 'u'. The same rule puts
   * tv_total_flow_down at 2131296781 and tv_total_flow_up at 2131296782.
   */
  public static final int tv_rate_flow_down = 2131296753;
  
  public static final int tv_rate_flow_up = 2131296754;
  
  public static final int tv_reason = 2131296755;
  
  public static final int tv_receive_rate = 2131296756;
  
  public static final int tv_receive_total = 2131296757;
  
  public static final int tv_recommend = 2131296758;
  
  public static final int tv_register_login = 2131296759;
  
  public static final int tv_remove = 2131296760;
  
  public static final int tv_right_button = 2131296761;
  
  /**
   * tv_sFox (2131296762) and tv_sfox (2131296768) differ only in the case of one letter. The
   * uppercase 'F' (70) sorts below every lowercase letter, which puts tv_sFox, tv_sFox_count and
   * tv_sFox_title ahead of tv_send_rate and tv_server.
   */
  public static final int tv_sFox = 2131296762;
  
  public static final int tv_sFox_count = 2131296763;
  
  public static final int tv_sFox_title = 2131296764;
  
  public static final int tv_send_rate = 2131296765;
  
  public static final int tv_send_total = 2131296766;
  
  public static final int tv_server = 2131296767;
  
  public static final int tv_sfox = 2131296768;
  
  public static final int tv_share = 2131296769;
  
  public static final int tv_state = 2131296770;
  
  public static final int tv_state_tips = 2131296771;
  
  public static final int tv_status = 2131296772;
  
  public static final int tv_telebox = 2131296773;
  
  public static final int tv_telegram = 2131296774;
  
  public static final int tv_test_result = 2131296775;
  
  /**
   * tv_title is 2131296776 and tv_title_toolbar is 2131296777; the longer name follows its prefix.
   */
  public static final int tv_title = 2131296776;
  
  public static final int tv_title_toolbar = 2131296777;
  
  public static final int tv_to_connect = 2131296778;
  
  public static final int tv_to_share = 2131296779;
  
  public static final int tv_toast = 2131296780;
  
  public static final int tv_total_flow_down = 2131296781;
  
  public static final int tv_total_flow_up = 2131296782;
  
  public static final int tv_traffic = 2131296783;
  
  public static final int tv_unexe_nu = 2131296784;
  
  public static final int tv_unit = 2131296785;
  
  public static final int tv_username = 2131296786;
  
  public static final int tv_version = 2131296787;
  
  public static final int unchecked = 2131296788;
  
  public static final int uniform = 2131296789;
  
  public static final int unknown = 2131296790;
  
  public static final int unlabeled = 2131296791;
  
  /**
   * up (2131296792) precedes upgrade (2131296793) as its prefix, and useLogo follows at 2131296794
   * because 'p' sorts below 's'.
   */
  public static final int up = 2131296792;
  
  public static final int upgrade = 2131296793;
  
  public static final int useLogo = 2131296794;
  
  public static final int view = 2131296795;
  
  /**
   * viewPager sits at 2131296796, right after view, while viewpager sits at 2131296809, after
   * every view_ name. This is because 'P' (80) < '_' (95) < 'p' (112); swapping the two names
   * gives a value thirteen positions away.
   */
  public static final int viewPager = 2131296796;
  
  /**
   * The twelve view_ fields run contiguously from 2131296797 for view_auto_connect to 2131296808
   * for view_version.
   */
  public static final int view_auto_connect = 2131296797;
  
  public static final int view_device = 2131296798;
  
  public static final int view_feedback = 2131296799;
  
  public static final int view_intelligent = 2131296800;
  
  public static final int view_line = 2131296801;
  
  public static final int view_line_account = 2131296802;
  
  public static final int view_offset_helper = 2131296803;
  
  public static final int view_shadow = 2131296804;
  
  public static final int view_share_celler = 2131296805;
  
  public static final int view_share_wifi = 2131296806;
  
  public static final int view_tone = 2131296807;
  
  public static final int view_version = 2131296808;
  
  public static final int viewpager = 2131296809;
  
  /**
   * visible (2131296810) and visible_removing_fragment_view_tag (2131296811) are adjacent, with
   * the shorter prefix name first.
   */
  public static final int visible = 2131296810;
  
  public static final int visible_removing_fragment_view_tag = 2131296811;
  
  public static final int wide = 2131296812;
  
  public static final int withText = 2131296813;
  
  public static final int wrap = 2131296814;
  
  /**
   * This is the highest value, 2131296815, which is 2131296256 + 559 and matches a count of 560
   * fields. Every value stays below Integer.MAX_VALUE (2147483647), so none of them is negative
   * when handled as an int.
   */
  public static final int wrap_content = 2131296815;
}
