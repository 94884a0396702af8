package com.zenvetix.ttx;

/**
 * Resource-id constants for styleable, xml, style and string entries.
 */
public final class R {

    public static final class styleable {
        /** Attributes that can be used with a CustomizeBadge.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CustomizeBadge_badgeBackgroundCorlor com.zenvetix.ttx:badgeBackgroundCorlor}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomizeBadge_badgeTextColor com.zenvetix.ttx:badgeTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomizeBadge_extraInformation com.zenvetix.ttx:extraInformation}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomizeBadge_showByDefault com.zenvetix.ttx:showByDefault}</code></td><td></td></tr>
           </table>
           @see #CustomizeBadge_badgeBackgroundCorlor
           @see #CustomizeBadge_badgeTextColor
           @see #CustomizeBadge_extraInformation
           @see #CustomizeBadge_showByDefault
         */
        public static final int[] CustomizeBadge = {
            2130771968, 2130771969, 2130771970, 2130771971
        };
        /**
          <p>This symbol is the offset where the badgeBackgroundCorlor
          attribute's value can be found in the {@link #CustomizeBadge} array.
         */
        public static final int CustomizeBadge_badgeBackgroundCorlor = 2;
        /**
          <p>This symbol is the offset where the badgeTextColor
          attribute's value can be found in the {@link #CustomizeBadge} array.
         */
        public static final int CustomizeBadge_badgeTextColor = 1;
        /**
          <p>This symbol is the offset where the extraInformation
          attribute's value can be found in the {@link #CustomizeBadge} array.
         */
        public static final int CustomizeBadge_extraInformation = 0;
        /**
          <p>This symbol is the offset where the showByDefault
          attribute's value can be found in the {@link #CustomizeBadge} array.
         */
        public static final int CustomizeBadge_showByDefault = 3;

        /** Attributes that can be used with a SlidingDrawerView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingDrawerView_actions_layout com.zenvetix.ttx:actions_layout}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingDrawerView_actions_spacing com.zenvetix.ttx:actions_spacing}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingDrawerView_content_layout com.zenvetix.ttx:content_layout}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingDrawerView_shadow_drawable com.zenvetix.ttx:shadow_drawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingDrawerView_shadow_width com.zenvetix.ttx:shadow_width}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingDrawerView_spacing com.zenvetix.ttx:spacing}</code></td><td></td></tr>
           </table>
           @see #SlidingDrawerView_actions_layout
           @see #SlidingDrawerView_actions_spacing
           @see #SlidingDrawerView_content_layout
           @see #SlidingDrawerView_shadow_drawable
           @see #SlidingDrawerView_shadow_width
           @see #SlidingDrawerView_spacing
         */
        public static final int[] SlidingDrawerView = {
            2130771972, 2130771973, 2130771974, 2130771975,
            2130771976, 2130771977
        };
        /**
          <p>This symbol is the offset where the actions_layout
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_actions_layout = 2;
        /**
          <p>This symbol is the offset where the actions_spacing
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_actions_spacing = 1;
        /**
          <p>This symbol is the offset where the content_layout
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_content_layout = 3;
        /**
          <p>This symbol is the offset where the shadow_drawable
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_shadow_drawable = 4;
        /**
          <p>This symbol is the offset where the shadow_width
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_shadow_width = 5;
        /**
          <p>This symbol is the offset where the spacing
          attribute's value can be found in the {@link #SlidingDrawerView} array.
         */
        public static final int SlidingDrawerView_spacing = 0;
    }

    public static final class xml {
        public static final int preferences=2131034112;
        public static final int searchable=2131034113;
    }

    public static final class style {
        public static final int ContentOverlay=2131361792;
        public static final int Theme_CustomDialog=2131361802;
        public static final int common_button_round=2131361807;
        public static final int full_height_dialog=2131361793;
        public static final int grid_view_style_normal=2131361801;
        public static final int list_view_style=2131361794;
        public static final int list_view_style_category_listview1=2131361799;
        public static final int list_view_style_category_listview2=2131361800;
        public static final int list_view_style_my_coupon=2131361796;
        public static final int list_view_style_new=2131361797;
        public static final int list_view_style_no_divider=2131361795;
        public static final int list_view_style_no_focus=2131361798;
        public static final int ratingBarSmall=2131361803;
        public static final int screen_info_sub_text_dark=2131361805;
        public static final int screen_info_text_dark=2131361804;
        public static final int screen_title_text=2131361806;
        public static final int ttx_dialog=2131361808;
    }

    public static final class string {
        public static final int about=2131165541;
        public static final int accept_button_res=2131165515;
        public static final int accept_friend=2131165548;
        public static final int accept_tip_pattern=2131165513;
        public static final int accept_tip_title_pattern=2131165514;
        public static final int accept_user_hint=2131165890;
        public static final int account_no_exist=2131165846;
        public static final int action_add_from_contacts=2131165497;
        public static final int action_import_msn=2131165500;
        public static final int action_send_email=2131165512;
        public static final int action_send_sms=2131165501;
        public static final int action_send_weixin=2131165502;
        public static final int add=2131165375;
        public static final int add_email_btn=2131165932;
        public static final int add_email_hint=2131165931;
        public static final int add_email_title=2131165930;
        public static final int add_friend=2131165544;
        public static final int add_friend_from_contact=2131165505;
        public static final int add_friend_hint=2131165492;
        public static final int add_friend_request=2131165556;
        public static final int add_friend_request_sent=2131165494;
        public static final int add_friend_success=2131165495;
        public static final int add_friends=2131166048;
        public static final int add_mobile_btn=2131165939;
        public static final int add_mobile_hint=2131165937;
        public static final int add_mobile_successfully=2131165940;
        public static final int add_mobile_tip=2131165938;
        public static final int add_mobile_title=2131165936;
        public static final int add_nickname_btn=2131165922;
        public static final int add_nickname_hint=2131165921;
        public static final int add_nickname_title=2131165920;
        public static final int added_friend=2131165507;
        public static final int address_book=2131165553;
        public static final int addressbook_null_tips=2131165880;
        public static final int ahead_of_date=2131166098;
        public static final int all_bank_text=2131165771;
        public static final int all_category_code=2131165884;
        public static final int app_name=2131165185;
        public static final int at_me_hint_feed=2131165332;
        public static final int at_me_hint_orig=2131165333;
        public static final int attention=2131165201;
        public static final int back=2131165374;
        public static final int bank_not_select=2131166125;
        public static final int barcode_manual_input_title=2131165628;
        public static final int barcode_open_camera_fail=2131165627;
        public static final int barcode_ttx_coupon_not_exist=2131165634;
        public static final int barcode_ttx_coupon_poi_not_match=2131165636;
        public static final int barcode_ttx_input_code_fail_hint=2131165630;
        public static final int barcode_ttx_input_code_hint=2131165629;
        public static final int barcode_ttx_invalid=2131165635;
        public static final int barcode_ttx_not_empty=2131165633;
        public static final int barcode_ttx_rescan=2131165637;
        public static final int barcode_ttx_scan_fail=2131165631;
        public static final int barcode_ttx_scan_timeout=2131165632;
        public static final int binding_phone_number_title=2131165575;
        public static final int booking_ticket=2131165448;
        public static final int brand_coupon_time_in_time=2131165402;
        public static final int brand_coupon_time_not_start=2131165401;
        public static final int btnAPItest=2131165192;
        public static final int btnAccess=2131165191;
        public static final int btnAuthorize=2131165190;
        public static final int btnGetUsrInfo=2131165196;
        public static final int btnImplicitGrant=2131165200;
        public static final int btnOAuthV1=2131165186;
        public static final int btnOAuthV1Helper=2131165187;
        public static final int btnOAuthV2ImplicitGrant=2131165188;
        public static final int btnRequest=2131165189;
        public static final int btnSendMsg=2131165197;
        public static final int btnSendMsgWithPic=2131165198;
        public static final int bus=2131166122;
        public static final int button_login_text=2131165224;
        public static final int c360_introduction=2131166101;
        public static final int camera_tip=2131165309;
        public static final int can_not_set_alias=2131165867;
        public static final int cancel=2131165204;
        public static final int cancel_address_failed=2131165862;
        public static final int cancel_address_success=2131165863;
        public static final int cancel_fav_coupon=2131165368;
        public static final int cancel_friend_confirm=2131165865;
        public static final int cancel_match_contact_confirm=2131165761;
        public static final int cancel_publish=2131166074;
        public static final int category_all=2131165883;
        public static final int change_city_prompt=2131166040;
        public static final int change_email_address=2131165573;
        public static final int change_email_failed=2131165419;
        public static final int change_email_successfully=2131165418;
        public static final int change_gender=2131165422;
        public static final int change_hanyu=2131166003;
        public static final int change_icon=2131165594;
        public static final int change_icon_failed=2131165569;
        public static final int change_icon_successfully=2131165568;
        public static final int change_nickname=2131165412;
        public static final int change_nickname_successfully=2131165414;
        public static final int change_nickname_valid_time=2131165415;
        public static final int change_password=2131165576;
        public static final int change_phone_number=2131165574;
        public static final int change_pinyin=2131166004;
        public static final int change_profile=2131165571;
        public static final int change_profile_error=2131165854;
        public static final int change_ptn_failed=2131165421;
        public static final int change_ptn_successfully=2131165420;
        public static final int change_pwd_failed=2131165586;
        public static final int change_pwd_successfully=2131165585;
        public static final int change_verify_email_title=2131165238;
        public static final int channelId=2131165214;
        public static final int charge_tip=2131165552;
        public static final int chat=2131165301;
        public static final int check_all_coupon_poi_address=2131165410;
        public static final int check_verify_code_tip=2131165615;
        public static final int checkversion=2131165296;
        public static final int chong_hanyu=2131166005;
        public static final int chong_pinyin=2131166006;
        public static final int choose_bank_text=2131165772;
        public static final int choose_bank_tips=2131165773;
        public static final int choose_bank_title=2131165774;
        public static final int choose_city=2131165754;
        public static final int choose_sex_btn=2131165927;
        public static final int choose_sex_title=2131165926;
        public static final int clear_chat_message=2131166132;
        public static final int close=2131165207;
        public static final int collect=2131165424;
        public static final int collect_already=2131165425;
        public static final int comma_chinese_char=2131165446;
        public static final int comment=2131166088;
        public static final int common_content_hint=2131165338;
        public static final int common_setting=2131165298;
        public static final int common_time_ago=2131165376;
        public static final int common_time_day=2131165382;
        public static final int common_time_day_of_month=2131165384;
        public static final int common_time_friday=2131165391;
        public static final int common_time_hour=2131165381;
        public static final int common_time_justnow=2131165377;
        public static final int common_time_minute=2131165380;
        public static final int common_time_monday=2131165387;
        public static final int common_time_month=2131165383;
        public static final int common_time_saturday=2131165392;
        public static final int common_time_second=2131165379;
        public static final int common_time_sunday=2131165386;
        public static final int common_time_thursday=2131165390;
        public static final int common_time_tuesday=2131165388;
        public static final int common_time_unknow=2131165385;
        public static final int common_time_wednesday=2131165389;
        public static final int common_time_year=2131165378;
        public static final int complaints=2131165315;
        public static final int complaints_coupon_content_hint=2131165779;
        public static final int complaints_coupon_empty_tips=2131165780;
        public static final int complaints_coupon_is_incorrect=2131165777;
        public static final int complaints_coupon_is_not_exist=2131165776;
        public static final int complaints_coupon_other_reason=2131165778;
        public static final int complaints_coupon_success=2131165782;
        public static final int complaints_coupon_tips=2131165781;
        public static final int complete_confirm=2131165244;
        public static final int complete_gender=2131165311;
        public static final int complete_gender_button=2131165310;
        public static final int complete_register=2131165232;
        public static final int confirm_fail=2131165519;
        public static final int connect_contact_tip=2131165609;
        public static final int copy=2131166113;
        public static final int coupon=2131165398;
        public static final int coupon_can_not_use=2131165365;
        public static final int coupon_cash_parttern=2131165397;
        public static final int coupon_collect=2131165529;
        public static final int coupon_current_price_pattern=2131165396;
        public static final int coupon_dd_verify_hint=2131165894;
        public static final int coupon_dd_verify_title=2131165895;
        public static final int coupon_discount_all=2131165360;
        public static final int coupon_discount_desc=2131165359;
        public static final int coupon_discount_part=2131165361;
        public static final int coupon_download_already=2131165364;
        public static final int coupon_exceed_use_times=2131165363;
        public static final int coupon_expired_parttern=2131165393;
        public static final int coupon_not_support_hint=2131165362;
        public static final int coupon_original_price_pattern=2131165395;
        public static final int coupon_out_of_date=2131165406;
        public static final int coupon_plain=2131165358;
        public static final int coupon_poi_not_match=2131165366;
        public static final int coupon_str=2131165757;
        public static final int coupon_system_error=2131165367;
        public static final int coupon_time_expire=2131165403;
        public static final int coupon_time_in_time=2131165400;
        public static final int coupon_time_not_start=2131165399;
        public static final int coupon_time_used=2131165404;
        public static final int coupon_use_button_SMS=2131165885;
        public static final int coupon_use_button_dd_verify=2131165888;
        public static final int coupon_use_button_hint=2131165892;
        public static final int coupon_use_button_normal=2131165886;
        public static final int coupon_use_button_record=2131165889;
        public static final int coupon_use_button_scan=2131165887;
        public static final int coupon_use_scan_button_hint=2131165893;
        public static final int coupon_use_type_shown=2131165405;
        public static final int coupon_used=2131166033;
        public static final int coupon_valid_parttern=2131165394;
        public static final int create_anonymous_error=2131165250;
        public static final int current_city=2131165323;
        public static final int current_is_not_selected_city=2131165324;
        public static final int current_password=2131165591;
        public static final int del_pic=2131165212;
        public static final int delete=2131165517;
        public static final int delete_all=2131165202;
        public static final int delete_confirm=2131165280;
        public static final int delete_fail=2131165518;
        public static final int delete_friend=2131166057;
        public static final int detail=2131165598;
        public static final int do_not_remind=2131165445;
        public static final int done=2131165626;
        public static final int dont_install_weixin=2131165457;
        public static final int download=2131166102;
        public static final int download_c360=2131166100;
        public static final int duplicate_mail=2131165271;
        public static final int duplicate_nickname=2131165272;
        public static final int duplicate_phone=2131165247;
        public static final int edit_my_profile=2131165411;
        public static final int edit_nickname_add_friend=2131165649;
        public static final int edit_nickname_feed=2131165647;
        public static final int edit_nickname_profile_feed=2131165648;
        public static final int edit_nickname_record=2131165645;
        public static final int edit_nickname_square=2131165643;
        public static final int edit_nickname_tip=2131165644;
        public static final int edit_nickname_topic_record=2131165646;
        public static final int edit_phone_add_friend=2131165650;
        public static final int effect_colorful_gold=2131166083;
        public static final int effect_dream_stand=2131166085;
        public static final int effect_enhance_vivid=2131166080;
        public static final int effect_hdr_soft=2131166082;
        public static final int effect_lightcolor_colorblue=2131166077;
        public static final int effect_lomo_greenish=2131166078;
        public static final int effect_lomo_leaf=2131166079;
        public static final int effect_normal=2131166075;
        public static final int effect_old_backto1839=2131166084;
        public static final int effect_retro_hazy=2131166081;
        public static final int effect_skin_sunshine=2131166076;
        public static final int email=2131165302;
        public static final int email_address_duplicate=2131165848;
        public static final int email_address_registered=2131165850;
        public static final int email_format_error=2131165261;
        public static final int email_is_null=2131165257;
        public static final int email_is_same_tip=2131165258;
        public static final int email_tip=2131165306;
        public static final int enter_email=2131165303;
        public static final int enter_password=2131165305;
        public static final int enter_phone_tip=2131165606;
        public static final int enter_your_current_password=2131165577;
        public static final int enter_your_new_password=2131165578;
        public static final int error_common_connection_error=2131165566;
        public static final int error_common_connection_timeout=2131165567;
        public static final int error_search_user_fail=2131165565;
        public static final int error_search_user_nomatch=2131165564;
        public static final int exit=2131165292;
        public static final int exit_confirm=2131165281;
        public static final int fail_uploading=2131165808;
        public static final int fans=2131165596;
        public static final int fast_search_tip=2131165551;
        public static final int fav=2131165408;
        public static final int fav_btn_recent_browse=2131166032;
        public static final int fav_poi_and_coupon=2131166050;
        public static final int fav_title_coupon=2131166031;
        public static final int fav_title_poi=2131166030;
        public static final int favorite=2131166114;
        public static final int favorite_not_public_tip=2131166034;
        public static final int favorite_shop=2131165530;
        public static final int favorite_shop_no_result=2131165531;
        public static final int feed=2131165407;
        public static final int feed_detail=2131165343;
        public static final int feed_praised=2131166039;
        public static final int feed_record_too_frequently=2131165869;
        public static final int feed_update_no_result=2131165329;
        public static final int feed_update_result=2131165328;
        public static final int feedback=2131165297;
        public static final int feedback_contact=2131165523;
        public static final int feedback_content=2131165524;
        public static final int feedback_content_hint=2131165339;
        public static final int feedback_tips=2131165341;
        public static final int feedback_title=2131165753;
        public static final int female=2131165308;
        public static final int find_friend=2131165543;
        public static final int find_password=2131165255;
        public static final int find_password_tip=2131165597;
        public static final int follow=2131165595;
        public static final int forget_pwd_tip=2131165225;
        public static final int forward_coupon=2131165371;
        public static final int forward_poi=2131165370;
        public static final int friend=2131165290;
        public static final int friend_add=2131165509;
        public static final int friend_cancel=2131165511;
        public static final int friend_from_contact=2131165504;
        public static final int friend_guess_you_like=2131165545;
        public static final int friend_in_ttx=2131166047;
        public static final int friend_invite=2131165510;
        public static final int friend_list=2131165429;
        public static final int friend_manager_recent_list=2131165430;
        public static final int friend_request=2131166046;
        public static final int friend_send_messages=2131166135;
        public static final int friend_skip=2131165546;
        public static final int gender_select_tips=2131165313;
        public static final int hack_new_user_for_testcase=2131165279;
        public static final int he=2131165438;
        public static final int hello=2131165205;
        public static final int her_info=2131165437;
        public static final int hide_text=2131166110;
        public static final int hint_account=2131165219;
        public static final int hint_password=2131165220;
        public static final int his_info=2131165436;
        public static final int home_city=2131166019;
        public static final int home_city_selected_is=2131166020;
        public static final int home_coupon=2131166015;
        public static final int home_history=2131166018;
        public static final int home_hot=2131166017;
        public static final int home_location_error=2131166021;
        public static final int home_poi=2131166013;
        public static final int home_quick_search=2131166014;
        public static final int home_travel=2131166016;
        public static final int hot_str=2131165756;
        public static final int hotspot_detail_fav=2131166044;
        public static final int hotspot_detail_title=2131166043;
        public static final int hotspot_detail_view=2131166045;
        public static final int hotspot_not_exist=2131166106;
        public static final int hotspot_title=2131166041;
        public static final int ignore=2131165444;
        public static final int ignore_friend=2131165549;
        public static final int ignore_user_hint=2131165891;
        public static final int info_tips=2131165340;
        public static final int input_address_tip=2131165996;
        public static final int input_name_tip=2131165995;
        public static final int input_phone_text=2131165997;
        public static final int input_phone_tip=2131165994;
        public static final int insert_history_view=2131165599;
        public static final int intrest_person_list=2131165555;
        public static final int invit_friend_message_hint=2131166104;
        public static final int invite_friend_from_contact=2131165503;
        public static final int invite_to_chat=2131166131;
        public static final int invite_to_join=2131165506;
        public static final int is_system_user=2131165864;
        public static final int its_fav=2131166052;
        public static final int its_friends=2131166053;
        public static final int join_num_unit=2131165904;
        public static final int join_topic_text=2131165911;
        public static final int know_how_to_keep_private=2131165610;
        public static final int like_poi=2131165369;
        public static final int like_sending_msg=2131165783;
        public static final int loading=2131165275;
        public static final int loading_tip=2131165213;
        public static final int locate=2131165882;
        public static final int locating_now=2131166036;
        public static final int location_unkown_please_select_one=2131166037;
        public static final int log_out=2131165251;
        public static final int login=2131165221;
        public static final int login_already=2131165872;
        public static final int login_email=2131165230;
        public static final int login_failed=2131165840;
        public static final int login_password=2131165759;
        public static final int login_phone=2131165231;
        public static final int login_please=2131165873;
        public static final int login_with_phone=2131166105;
        public static final int logout_confirm=2131165282;
        public static final int male=2131165307;
        public static final int me=2131165300;
        public static final int menu_cancel_like=2131165354;
        public static final int menu_like=2131165353;
        public static final int menu_praise=2131165351;
        public static final int menu_rate=2131165355;
        public static final int menu_reply=2131165352;
        public static final int menu_report=2131165344;
        public static final int menu_report_2=2131165345;
        public static final int message=2131166049;
        public static final int message_no_text_label=2131165806;
        public static final int message_notifacation=2131166129;
        public static final int message_queue_no_result=2131165812;
        public static final int message_queue_send=2131165813;
        public static final int message_update_no_result=2131165331;
        public static final int message_update_result=2131165330;
        public static final int mobile_error_tip=2131165913;
        public static final int mobile_phone=2131165607;
        public static final int mobile_phone_hint=2131165608;
        public static final int modify_email_btn=2131165935;
        public static final int modify_email_hint=2131165934;
        public static final int modify_email_title=2131165933;
        public static final int modify_mobile_btn=2131165944;
        public static final int modify_mobile_hint=2131165942;
        public static final int modify_mobile_tip=2131165943;
        public static final int modify_mobile_title=2131165941;
        public static final int modify_nickname_btn=2131165925;
        public static final int modify_nickname_hint=2131165924;
        public static final int modify_nickname_title=2131165923;
    }

}
