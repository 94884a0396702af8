package com.tencent.weibo;

public final class R {

    public static final class xml {
        public static final int preferences = 0x7f050000;
		public static final int searchable = 0x7f050001;
    }

    public static final class string {
    	public static final int app_name 					= 0x7f070001;
    	public static final int btnOAuthV1 					= 0x7f070002;
    	public static final int btnOAuthV1Helper 			= 0x7f070003;
    	public static final int btnOAuthV2ImplicitGrant 	= 0x7f070004;
    	public static final int btnRequest 					= 0x7f070005;
    	public static final int btnAuthorize 				= 0x7f070006;
    	public static final int btnAccess 					= 0x7f070007;
    	public static final int btnAPItest 					= 0x7f070008;
    	public static final int btnGetUsrInfo 				= 0x7f07000c;
    	public static final int btnSendMsg 					= 0x7f07000d;
    	public static final int btnSendMsgWithPic 			= 0x7f07000e;
    	public static final int btnImplicitGrant 			= 0x7f070010;
        public static final int loading = 0x7f07005b;
        public static final int error_common_connection_error = 0x7f07017e;
        public static final int error_common_connection_timeout = 0x7f07017f;
        
        public static final int channelId 					= 0x7f07001e;
        
    	public static final int cancel = 0x7f070014;
    	public static final int hello = 0x7f070015;
    	public static final int close = 0x7f070017;
    	public static final int attention = 0x7f070011;
    	public static final int delete_all = 0x7f070012;
    	
        public static final int exit = 0x7f07006c;
        public static final int exit_confirm = 0x7f070061;
        public static final int logout_confirm = 0x7f070062;
    	
    	public static final int loading_tip = 0x7f07001d;
    	public static final int del_pic = 0x7f07001c;
    	
    	public static final int add = 0x7f0700bf;
    	public static final int edit_nickname_square = 0x7f0701cb;
    	public static final int edit_nickname_tip = 0x7f0701cc;
    	public static final int edit_nickname_record = 0x7f0701cd;
    	public static final int edit_nickname_topic_record = 0x7f0701ce;
    	public static final int edit_nickname_feed = 0x7f0701cf;
    	public static final int edit_nickname_profile_feed = 0x7f0701d0;
    	public static final int edit_nickname_add_friend = 0x7f0701d1;
    	public static final int edit_phone_add_friend = 0x7f0701d2;
    	
    	public static final int add_friend_hint = 0x7f070134;
    	public static final int add_friend_success = 0x7f070137;
    	
    	public static final int fav = 0x7f0700e0;
    	public static final int feed = 0x7f0700df;
    	public static final int collect = 0x7f0700f0;
    	public static final int collect_already = 0x7f0700f1;
    	
    	public static final int back = 0x7f0700be;
    	public static final int me = 0x7f070074;
    	public static final int chat = 0x7f070075;
    	public static final int email = 0x7f070076;
    	public static final int friend = 0x7f07006a;
    	
    	public static final int enter_email = 0x7f070077;
    	public static final int male = 0x7f07007b;
    	public static final int female = 0x7f07007c;
    	public static final int complete_gender = 0x7f07007f;
    	public static final int complete_gender_button = 0x7f07007e;
    	public static final int gender_select_tips = 0x7f070081;
    	public static final int enter_password = 0x7f070079;
    	public static final int email_tip = 0x7f07007a;
    	
    	public static final int menu_report = 0x7f0700a0;
    	public static final int menu_report_2 = 0x7f0700a1;
    	public static final int feedback_content_hint = 0x7f07009b;
    	public static final int info_tips = 0x7f07009c;
    	public static final int feedback_tips = 0x7f07009d;
    	
    	public static final int feed_detail = 0x7f07009f;
    	
    	public static final int common_setting = 0x7f070072;
    	public static final int checkversion = 0x7f070070;
    	public static final int feedback = 0x7f070071;
    	
    	public static final int complaints = 0x7f070083;
    	public static final int current_city = 0x7f07008b;
    	public static final int current_is_not_selected_city = 0x7f07008c;
    	
    	public static final int common_content_hint = 0x7f07009a;
    	public static final int at_me_hint_feed = 0x7f070094;
    	public static final int at_me_hint_orig = 0x7f070095;
    	public static final int add_friend_request_sent = 0x7f070136;
    	
    	// feed update
    	public static final int feed_update_result = 0x7f070090;
    	public static final int feed_update_no_result = 0x7f070091;
    	// message update
    	public static final int message_update_result = 0x7f070092;
    	public static final int message_update_no_result = 0x7f070093;

    	// login page
    	public static final int button_login_text = 0x7f070028;
    	public static final int hint_account = 0x7f070023;
    	public static final int hint_password = 0x7f070024;
    	public static final int login = 0x7f070025;
    	public static final int forget_pwd_tip = 0x7f070029;
    	
    	public static final int camera_tip = 0x7f07007d;
    	
    	public static final int follow 			= 0x7f07019b;
    	public static final int fans   			= 0x7f07019c;
    	public static final int change_icon 	= 0x7f07019a;
    	
    	public static final int detail			= 0x7f07019e;
    	
    	public static final int insert_history_view = 0x7f07019f;
    	
    	public static final int error_search_user_nomatch = 0x7f07017c;
    	public static final int error_search_user_fail 	  = 0x7f07017d;
    	
    	// add friends
    	public static final int add_friend			= 0x7f070168;
    	public static final int add_friend_request 	= 0x7f070174;
    	public static final int ignore_friend 			= 0x7f07016d;
    	public static final int accept_friend			= 0x7f07016c;
    	public static final int intrest_person_list 	= 0x7f070173;
    	public static final int find_friend				= 0x7f070167;
    	public static final int friend_guess_you_like	= 0x7f070169;
    	public static final int friend_skip				= 0x7f07016a;
    	
    	public static final int address_book 			= 0x7f070171;
    	public static final int change_phone_number 	= 0x7f070186;
    	public static final int change_email_address 	= 0x7f070185;
    	public static final int change_password 		= 0x7f070188;
    	public static final int change_gender			= 0x7f0700ee;
    	public static final int charge_tip				= 0x7f070170;
    	
    	public static final int fast_search_tip			= 0x7f07016f;
    	
    	// regist
    	public static final int complete_confirm		= 0x7f07003c;
    	public static final int complete_register		= 0x7f070030;
    	public static final int find_password			= 0x7f070047;
    	
    	// login
    	public static final int login_email				= 0x7f07002e;
    	public static final int login_phone				= 0x7f07002f;
    	public static final int duplicate_phone			= 0x7f07003f;
    	
    	public static final int log_out 				= 0x7f070043;
    	public static final int create_anonymous_error 	= 0x7f070042;
    	public static final int email_is_null			= 0x7f070049;
    	public static final int email_is_same_tip 		= 0x7f07004a;
    	public static final int email_format_error		= 0x7f07004d;
    	public static final int find_password_tip		= 0x7f07019d;
    	
    	public static final int duplicate_mail 			= 0x7f070057;
    	public static final int duplicate_nickname		= 0x7f070058;
    	public static final int hack_new_user_for_testcase 
    													= 0x7f07005f;
    	// binding phone number
    	public static final int binding_phone_number_title = 0x7f070187;
    	public static final int enter_phone_tip			= 0x7f0701a6;
    	public static final int mobile_phone			= 0x7f0701a7;
    	public static final int mobile_phone_hint		= 0x7f0701a8;
    	public static final int connect_contact_tip		= 0x7f0701a9;
    	public static final int know_how_to_keep_private= 0x7f0701aa;
    	
    	public static final int check_verify_code_tip	= 0x7f0701af;
    	
    	// change profile
    	public static final int change_profile 					= 0x7f070183;
    	public static final int change_profile_error 			= 0x7f07029e;
    	public static final int edit_my_profile 				= 0x7f0700e3;
    	
    	public static final int modify_profile_successfully 	= 0x7f07018d;
    	public static final int modify_profile_failed     		= 0x7f07018e;
    	
    	public static final int change_icon_successfully		= 0x7f070180;
    	public static final int change_icon_failed 				= 0x7f070181;
    	
    	// change password
    	public static final int change_pwd_successfully			= 0x7f070191;
    	public static final int change_pwd_failed				= 0x7f070192;
    	public static final int current_password 				= 0x7f070197;
    	public static final int enter_your_current_password		= 0x7f070189;
    	public static final int enter_your_new_password			= 0x7f07018a;
    	
    	// change nickname
    	public static final int change_nickname					= 0x7f0700e4;
    	public static final int change_nickname_successfully	= 0x7f0700e6;
    	public static final int change_nickname_valid_time		= 0x7f0700e7;
    	
    	// change phone number
    	public static final int change_ptn_failed 				= 0x7f0700ed;
    	public static final int change_ptn_successfully			= 0x7f0700ec;
    	public static final int his_info						= 0x7f0700fc;
    	public static final int her_info						= 0x7f0700fd;
    	public static final int he								= 0x7f0700fe;
    	
    	public static final int change_email_successfully		= 0x7f0700ea;
    	public static final int change_email_failed				= 0x7f0700eb;
    	
    	public static final int message							= 0x7f070361;
    	
    	public static final int delete				 			= 0x7f07014d;
    	public static final int delete_fail				 		= 0x7f07014e;
    	public static final int confirm_fail					= 0x7f07014f;
    	public static final int delete_friend					= 0x7f070369;
    	
    	public static final int dont_install_weixin 			= 0x7f070111;
    	public static final int ignore							= 0x7f070104;
    	public static final int do_not_remind					= 0x7f070105;
    	public static final int accept_tip_title_pattern		= 0x7f07014a;
    	public static final int accept_tip_pattern				= 0x7f070149;
    	public static final int accept_button_res				= 0x7f07014b;
    	public static final int accept_user_hint				= 0x7f0702c2;
    	public static final int ignore_user_hint				= 0x7f0702c3;
    	
    	public static final int action_add_from_contacts		= 0x7f070139;
    	public static final int action_send_email				= 0x7f070148;
    	public static final int action_import_msn				= 0x7f07013c;
    	public static final int action_send_sms					= 0x7f07013d;
    	public static final int action_send_weixin				= 0x7f07013e;
    	
    	public static final int invite_to_join					= 0x7f070142;
    	public static final int add_friend_from_contact			= 0x7f070141;
    	public static final int invite_friend_from_contact		= 0x7f07013f;
    	
    	public static final int added_friend					= 0x7f070143;
    	
    	public static final int friend_from_contact				= 0x7f070140;
    	
    	public static final int friend_add						= 0x7f070145;
    	public static final int friend_invite					= 0x7f070146;
    	public static final int friend_cancel					= 0x7f070147;
    	public static final int friend_in_ttx					= 0x7f07035f;
    	public static final int friend_request					= 0x7f07035e;

    	// Barcode
    	public static final int barcode_manual_input_title 		= 0x7f0701bc;
    	public static final int barcode_open_camera_fail 		= 0x7f0701bb;

    	public static final int barcode_ttx_input_code_hint 	= 0x7f0701bd;
    	public static final int barcode_ttx_input_code_fail_hint 
    															= 0x7f0701be;
    	public static final int barcode_ttx_scan_fail 			= 0x7f0701bf;
    	public static final int barcode_ttx_scan_timeout 		= 0x7f0701c0;
    	public static final int barcode_ttx_not_empty 			= 0x7f0701c1;
    	public static final int barcode_ttx_coupon_not_exist 	= 0x7f0701c2;
    	public static final int barcode_ttx_invalid 			= 0x7f0701c3;
    	public static final int barcode_ttx_coupon_poi_not_match 
    															= 0x7f0701c4;
    	public static final int barcode_ttx_rescan 				= 0x7f0701c5;
    	
    	public static final int done							= 0x7f0701ba;
    	
    	// Coupon
    	public static final int coupon							= 0x7f0700d6;
    	public static final int coupon_time_not_start			= 0x7f0700d7;
    	public static final int coupon_time_in_time				= 0x7f0700d8;
    	public static final int coupon_time_expire				= 0x7f0700db;
    	public static final int coupon_time_used				= 0x7f0700dc;
    	public static final int coupon_use_type_shown			= 0x7f0700dd;
    	public static final int brand_coupon_time_not_start		= 0x7f0700d9;
    	public static final int brand_coupon_time_in_time		= 0x7f0700da;
    	
    	public static final int comma_chinese_char			 	= 0x7f070106;
    	
    	public static final int coupon_collect					= 0x7f070159;
    	public static final int coupon_used						= 0x7f070351;
    	public static final int coupon_cash_parttern			= 0x7f0700d5;
    	public static final int coupon_original_price_pattern	= 0x7f0700d3;
    	public static final int coupon_current_price_pattern 	= 0x7f0700d4;
    	public static final int coupon_valid_parttern			= 0x7f0700d2;
    	public static final int coupon_expired_parttern			= 0x7f0700d1;
    	
    	public static final int coupon_use_button_SMS			= 0x7f0702bd;
    	public static final int coupon_use_button_normal		= 0x7f0702be;
    	public static final int coupon_use_button_scan			= 0x7f0702bf;
    	public static final int coupon_use_button_dd_verify		= 0x7f0702c0;
    	public static final int coupon_use_button_record		= 0x7f0702c1;
    	public static final int coupon_use_button_hint			= 0x7f0702c4;
    	public static final int coupon_use_scan_button_hint		= 0x7f0702c5;
    	public static final int coupon_dd_verify_hint			= 0x7f0702c6;
    	public static final int coupon_dd_verify_title			= 0x7f0702c7;
    	
    	public static final int feedback_title					= 0x7f070239;
    	public static final int check_all_coupon_poi_address	= 0x7f0700e2;
    	
    	
    	// Coupon download
    	public static final int coupon_discount_all				= 0x7f0700b0;
    	public static final int coupon_plain					= 0x7f0700ae;
    	public static final int coupon_discount_desc			= 0x7f0700af;
    	public static final int coupon_discount_part			= 0x7f0700b1;
    	public static final int coupon_not_support_hint			= 0x7f0700b2;
    	public static final int coupon_download_already 		= 0x7f0700b4;
    	public static final int coupon_can_not_use 				= 0x7f0700b5;
    	public static final int coupon_exceed_use_times 		= 0x7f0700b3;
    	public static final int coupon_system_error 			= 0x7f0700b7;
    	public static final int coupon_poi_not_match 			= 0x7f0700b6;
    	
    	// Forward
    	public static final int forward_poi		 				= 0x7f0700ba;
    	public static final int forward_coupon	 				= 0x7f0700bb;
    	
    	public static final int like_poi 						= 0x7f0700b9;
    	public static final int like_sending_msg 				= 0x7f070257;
    	public static final int coupon_out_of_date 				= 0x7f0700de;
    	public static final int cancel_match_contact_confirm 	= 0x7f070241;
    	
    	public static final int menu_praise		 				= 0x7f0700a7;
    	public static final int menu_reply						= 0x7f0700a8;
    	public static final int menu_like						= 0x7f0700a9;
    	public static final int menu_cancel_like				= 0x7f0700aa;
    	public static final int menu_rate						= 0x7f0700ab;
    	public static final int message_queue_no_result 		= 0x7f070274;
    	public static final int message_queue_send 				= 0x7f070275;
    	public static final int message_no_text_label 			= 0x7f07026e;
    	
    	public static final int all_category_code 				= 0x7f0702bc;
    	public static final int category_all 					= 0x7f0702bb;
    	public static final int locate 							= 0x7f0702ba;
    	public static final int choose_city 					= 0x7f07023a;
    	public static final int change_city_prompt 				= 0x7f070358;
    	public static final int locating_now 					= 0x7f070354;
    	public static final int location_unkown_please_select_one = 0x7f070355;
    	
    	// user favorite shop
    	public static final int favorite_shop 					= 0x7f07015a;
    	public static final int favorite_shop_no_result 		= 0x7f07015b;
    	
    	public static final int favorite 						= 0x7f0703a2;
    	public static final int favorite_not_public_tip 		= 0x7f070352;
    	public static final int fav_title_poi 					= 0x7f07034e;
    	public static final int fav_title_coupon 				= 0x7f07034f;
    	public static final int fav_btn_recent_browse 			= 0x7f070350;
    	public static final int fav_poi_and_coupon 				= 0x7f070362;
    	public static final int its_fav 						= 0x7f070364;
    	public static final int its_friends 					= 0x7f070365;
    	
    	public static final int add_nickname_btn 				= 0x7f0702e2;
    	public static final int add_nickname_hint 				= 0x7f0702e1;
    	public static final int add_nickname_title 				= 0x7f0702e0;
    	public static final int modify_nickname_btn 			= 0x7f0702e5;
    	public static final int modify_nickname_hint 			= 0x7f0702e4;
    	public static final int modify_nickname_title 			= 0x7f0702e3;
    	public static final int choose_sex_btn 					= 0x7f0702e7;
    	public static final int choose_sex_title 				= 0x7f0702e6;
    	public static final int modify_sex_btn 					= 0x7f0702e9;
    	
    	// Add email
    	public static final int add_email_btn 					= 0x7f0702ec;
    	public static final int add_email_hint 					= 0x7f0702eb;
    	public static final int add_email_title 				= 0x7f0702ea;
    	public static final int modify_email_btn 				= 0x7f0702ef;
    	public static final int modify_email_hint 				= 0x7f0702ee;
    	public static final int modify_email_title 				= 0x7f0702ed;
    	
    	// Add mobile
    	public static final int add_mobile_btn 					= 0x7f0702f3;
    	public static final int add_mobile_hint 				= 0x7f0702f1;
    	public static final int add_mobile_successfully 		= 0x7f0702f4;
    	public static final int add_mobile_tip 					= 0x7f0702f2;
    	public static final int add_mobile_title 				= 0x7f0702f0;
    	public static final int modify_mobile_btn 				= 0x7f0702f8;
    	public static final int modify_mobile_hint 				= 0x7f0702f6;
    	public static final int modify_mobile_tip 				= 0x7f0702f7;
    	public static final int modify_mobile_title 			= 0x7f0702f5;
    	public static final int mobile_error_tip 				= 0x7f0702d9;
    	public static final int complaints_coupon_is_not_exist	 	= 0x7f070250;
    	public static final int complaints_coupon_is_incorrect	 	= 0x7f070251;
    	public static final int complaints_coupon_other_reason	 	= 0x7f070252;
    	public static final int complaints_coupon_content_hint	 	= 0x7f070253;
    	public static final int complaints_coupon_empty_tips	 	= 0x7f070254;
    	public static final int complaints_coupon_tips	 			= 0x7f070255;
    	public static final int complaints_coupon_success		 	= 0x7f070256;
    	public static final int hot_str								= 0x7f07023c;
    	public static final int coupon_str							= 0x7f07023d;
    	public static final int all_bank_text						= 0x7f07024b;	
    	public static final int choose_bank_text					= 0x7f07024c;	
    	public static final int choose_bank_tips					= 0x7f07024d;	
    	public static final int choose_bank_title					= 0x7f07024e;	
    	public static final int bank_not_select						= 0x7f0703ad;	
    	public static final int email_address_duplicate				= 0x7f070298;
    	public static final int change_verify_email_title			= 0x7f070036;
    	public static final int login_with_phone					= 0x7f070399;
    	public static final int cancel_friend_confirm				= 0x7f0702a9;
    	public static final int cancel_address_failed				= 0x7f0702a6;
    	public static final int cancel_address_success				= 0x7f0702a7;
    	public static final int is_system_user						= 0x7f0702a8;
    	public static final int can_not_set_alias					= 0x7f0702ab;
    	public static final int feed_record_too_frequently			= 0x7f0702ad;
    	public static final int addressbook_null_tips				= 0x7f0702b8;
    	public static final int email_address_registered			= 0x7f07029a;
    	public static final int account_no_exist					= 0x7f070296;
    	public static final int add_friends							= 0x7f070360;	
    	public static final int fail_uploading						= 0x7f070270;
    	public static final int login_failed						= 0x7f070290;
    	public static final int login_please						= 0x7f0702b1;
    	public static final int login_already						= 0x7f0702b0;
    	public static final int login_password						= 0x7f07023f;
    	public static final int input_phone_tip						= 0x7f07032a;	
    	public static final int input_name_tip						= 0x7f07032b;
    	public static final int input_phone_text					= 0x7f07032d;
    	public static final int input_address_tip					= 0x7f07032c;
    	public static final int chong_pinyin						= 0x7f070336;
    	public static final int change_pinyin						= 0x7f070334;
    	public static final int change_hanyu						= 0x7f070333;
    	public static final int chong_hanyu							= 0x7f070335;
    	public static final int friend_list							= 0x7f0700f5;
    	public static final int friend_manager_recent_list			= 0x7f0700f6;
    	
    	public static final int join_num_unit 						= 0x7f0702d0;
    	public static final int join_topic_text 					= 0x7f0702d7;
    	
		public static final int home_poi = 0x7f07033d;
		public static final int home_quick_search = 0x7f07033e;
		public static final int home_coupon = 0x7f07033f;
		public static final int home_travel = 0x7f070340;
		public static final int home_hot = 0x7f070341;
		public static final int home_history = 0x7f070342;
		public static final int home_city = 0x7f070343;
		public static final int home_city_selected_is = 0x7f070344;
		public static final int home_location_error = 0x7f070345;
		
		public static final int feed_praised = 0x7f070357;
		public static final int hotspot_title = 0x7f070359;
		public static final int hotspot_detail_title = 0x7f07035b;
		public static final int hotspot_detail_fav = 0x7f07035c;
		public static final int hotspot_detail_view = 0x7f07035d;
		
		public static final int cancel_publish = 0x7f07037a;
		public static final int hide_text = 0x7f07039e;
		
		// effect
		public static final int effect_normal = 0x7f07037b;
		public static final int effect_skin_sunshine = 0x7f07037c;
		public static final int effect_colorful_gold = 0x7f070383;
		public static final int effect_lightcolor_colorblue = 0x7f07037d;
		public static final int effect_lomo_greenish = 0x7f07037e;
		public static final int effect_lomo_leaf = 0x7f07037f;
		public static final int effect_enhance_vivid = 0x7f070380;
		public static final int effect_retro_hazy = 0x7f070381;
		public static final int effect_hdr_soft = 0x7f070382;
		public static final int effect_dream_stand = 0x7f070385;
		public static final int effect_old_backto1839 = 0x7f070384;
		public static final int comment = 0x7f070388;
		
		public static final int cancel_fav_coupon = 0x7f0700b8;
		public static final int feedback_contact = 0x7f070153;
		public static final int feedback_content = 0x7f070154;
		
		public static final int download = 0x7f070396;
		public static final int c360_introduction = 0x7f070395;
		public static final int download_c360 = 0x7f070394;
		public static final int hotspot_not_exist = 0x7f07039a;
		public static final int invit_friend_message_hint = 0x7f070398;
		
		public static final int common_time_ago = 0x7f0700c0;
		public static final int common_time_justnow = 0x7f0700c1;
		public static final int common_time_year = 0x7f0700c2;
		public static final int common_time_second = 0x7f0700c3;
		public static final int common_time_minute = 0x7f0700c4;
		public static final int common_time_hour = 0x7f0700c5;
		public static final int common_time_day = 0x7f0700c6;
		public static final int common_time_month = 0x7f0700c7;
		public static final int common_time_unknow = 0x7f0700c9;
		public static final int common_time_day_of_month = 0x7f0700c8;
		
		public static final int common_time_sunday = 0x7f0700ca;
		public static final int common_time_monday = 0x7f0700cb;
		public static final int common_time_tuesday = 0x7f0700cc;
		public static final int common_time_wednesday = 0x7f0700cd;
		public static final int common_time_thursday = 0x7f0700ce;
		public static final int common_time_friday = 0x7f0700cf;
		public static final int common_time_saturday = 0x7f0700d0;
		
		public static final int ahead_of_date = 0x7f070392;
		public static final int copy = 0x7f0703a1;
		public static final int about = 0x7f070165;
		public static final int bus = 0x7f0703aa;
		
		public static final int message_notifacation = 0x7f0703b1;
		public static final int invite_to_chat = 0x7f0703b3;
		
		public static final int delete_confirm = 0x7f070060;
		public static final int clear_chat_message = 0x7f0703b4;
		public static final int friend_send_messages = 0x7f0703b7;
		
		public static final int booking_ticket = 0x7f070108;
		
    }
	
    public static final class styleable {
        public static final int[] CustomizeBadge = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int CustomizeBadge_extraInformation = 0;
        public static final int CustomizeBadge_badgeTextColor = 1;
        public static final int CustomizeBadge_badgeBackgroundCorlor = 2;
        public static final int CustomizeBadge_showByDefault = 3;
        public static final int[] SlidingDrawerView;
        static {
            SlidingDrawerView = new int[] {
            	0x7f010004, 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009
            };
        }
        public static final int SlidingDrawerView_spacing = 0;
        public static final int SlidingDrawerView_actions_spacing = 1;
        public static final int SlidingDrawerView_actions_layout = 2;
        public static final int SlidingDrawerView_content_layout = 3;
        public static final int SlidingDrawerView_shadow_drawable = 4;
        public static final int SlidingDrawerView_shadow_width = 5;
    }

    public static final class style {
        public static final int list_view_style_no_divider      = 0x7f0a0003;
        public static final int list_view_style                 = 0x7f0a0002;
        public static final int list_view_style_my_coupon       = 0x7f0a0004;
        public static final int list_view_style_new             = 0x7f0a0005;
        public static final int list_view_style_no_focus        = 0x7f0a0006;
        public static final int list_view_style_category_listview1 = 0x7f0a0007;
        public static final int list_view_style_category_listview2 = 0x7f0a0008;
        public static final int grid_view_style_normal          = 0x7f0a0009;
        public static final int common_button_round             = 0x7f0a000f;
        public static final int ttx_dialog                      = 0x7f0a0010;
        public static final int Theme_CustomDialog              = 0x7f0a000a;
        public static final int ratingBarSmall                  = 0x7f0a000b;
        public static final int screen_info_text_dark           = 0x7f0a000c;
        public static final int screen_info_sub_text_dark       = 0x7f0a000d;
        public static final int screen_title_text               = 0x7f0a000e;
        public static final int full_height_dialog              = 0x7f0a0001;
        public static final int ContentOverlay                  = 0x7f0a0000;
    }
}
