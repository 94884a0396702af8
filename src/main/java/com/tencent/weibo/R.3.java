package com.tencent.weibo;

public final class R {

    public static final class raw {
        public static final int message=2131099648;
        public static final int use_coupon=2131099649;
    }
    public static final class string {
        public static final int share_ttx_via_micromsg = 2131165295;
        public static final int she=2131165439;

        public static final int upgrade_title=2131165441;
        public static final int upgrade=2131165443;
        
        public static final int verify_email_address_pattern=2131165276;
        public static final int verify_phone_register_pattern=2131165246;
        public static final int yes=2131165277;
        
        public static final int spinner_city = 2131165321;
        public static final int spinner_city_prompt = 2131165322;
        
        public static final int title_search_result = 2131165491;
        
        public static final int user_center = 2131165528;
        public static final int user_feedback=2131165520;
        
        public static final int use_feedback_tip = 2131165522;
        public static final int use_feedback = 2131165521;
        public static final int thanks_for_help = 2131165527;
        
        public static final int title_message_queue = 2131165805;
        public static final int title_my_friend = 2131165669; 
        public static final int surrounding_like_string = 2131165670;
        public static final int surrounding_poi_no_result = 2131165671;
        public static final int surrounding_coupon_no_result = 2131165672;
        public static final int used_coupon = 2131166051;
        public static final int user_permission_settting = 2131166056;
        
        public static final int tool = 2131165287;
        public static final int tool_poi_toilet = 2131165764;
        public static final int tool_poi_transit = 2131165765;
        public static final int tool_poi_atm = 2131165763;
        public static final int tool_poi_expressshop = 2131165766;
        public static final int tool_poi_pharmacy = 2131165769;
        public static final int tool_poi_gasstation = 2131165768;
        public static final int tool_poi_wifi = 2131165767;
        
        public static final int share_my_moment_text_sms_format = 2131165471;
        public static final int share_my_moment_photo_sms_format = 2131165472;
        public static final int share_my_moment_text_photo_sms_format = 2131165473;
        public static final int share_my_moment_text_poi_sms_format = 2131165474;
        public static final int share_my_moment_photo_poi_sms_format = 2131165475;
        public static final int share_my_moment_text_photo_poi_sms_format = 2131165476;
        
        public static final int third_party_bind_ok = 2131165828;
        public static final int third_party_bind_cancel = 2131165829;
        public static final int third_party_binding_fail = 2131165830;
        public static final int third_party_binding_duprecate = 2131165831;
        public static final int third_party_unbinded_msg = 2131165832;

        public static final int sina_login_title = 2131165814;
        public static final int sina_binding = 2131165815;
        public static final int sina_bind_msg = 2131165816;
        public static final int sina_bind_binded = 2131165817;
        public static final int sina_bind_success = 2131165818;
        public static final int sina_follow_request = 2131165819;
        public static final int sina_follow_yes = 2131165820;
        public static final int sina_follow_no = 2131165821;
        public static final int sina_share_on_info = 2131165822;
        public static final int sina_share_off_info = 2131165823;
        public static final int sina_error = 2131165824;
        public static final int sina_auth_fail = 2131165825;
        public static final int unbind_fail_msg = 2131165826;
        public static final int sina_login_failed = 2131165827;

        public static final int tencent_login_title= 2131165834;
        public static final int tencent_bind_msg = 2131165833;
        public static final int tencent_binding = 2131165835;
        public static final int tencent_bind_success = 2131165836;
        public static final int tencent_login_failed = 2131165837;
        public static final int tencent_error = 2131165838;
        
        public static final int verify_code_error=2131165853 ;

        public static final int start_to_sync_contact=2131165861 ;
        
        public static final int show_more_text=2131166109;
        
        public static final int ttx_protocal_not_support=2131165860;
        
        public static final int upload_image_error = 2131165855;
        
        //sliding menu string
        public static final int sliding_menu_profile_item = 2131165784;
        public static final int sliding_menu_profile_no_nickname=2131165785;
        public static final int sliding_menu_message_item = 2131165786;
        public static final int sliding_menu_square_item = 2131165787;
        public static final int sliding_menu_tool_item = 2131165788;
        public static final int sliding_menu_my_coupon_item = 2131165789;
        public static final int sliding_menu_my_poi_item = 2131165790;
        public static final int sliding_menu_my_friend_item = 2131165791;
        public static final int sliding_menu_add_friend_item = 2131165792;
        public static final int sliding_menu_setting_item = 2131165793;
        public static final int sliding_menu_feedback_item = 2131165794;
        public static final int sliding_menu_train_item = 2131165795;
        public static final int sliding_menu_plane_item = 2131165796;
        public static final int sliding_menu_hotel_item = 2131165797;
        public static final int sliding_menu_my_section = 2131165799;
        public static final int sliding_menu_usual_section = 2131165798;
        public static final int sliding_menu_travel_section = 2131165800;
        public static final int sliding_menu_more_section = 2131165801;
        
        public static final int uploading = 2131166107;
        public static final int under_way = 2131166099;
        public static final int subway = 2131166121;
        public static final int yi_bao_ding_dian_yao_dian = 2131166119;
        public static final int time_format_month_day = 2131166116;
        public static final int time_format_month_day_kk_mm = 2131166117;
        public static final int time_format_month_day_hh_mm = 2131166118;
        public static final int yesterday = 2131166094;
        public static final int today = 2131166093;
        public static final int share_say_say = 2131166126;
        public static final int upload_4_images_at_most_at_the_same_time = 2131166073;
        public static final int unselect_location = 2131166072;
        
        public static final int succed_uploading=2131165807;
        public static final int warning_deprecate_add_request=2131165810;
        public static final int warning_max_request=2131165811;

		public static final int tip = 2131165760;

		public static final int welcome_new_user = 2131165217;
		public static final int welcome_old_user = 2131165218;

		public static final int user_name = 2131165758;
		
		public static final int system_user_ttx_team = 2131166139;
		public static final int system_user_ttx_assistant= 2131166140;
		
		public static final int share_poi = 2131165349;

		public static final int share_poi_sms_format = 2131165461;
		public static final int share_poi_title = 2131165449;
		public static final int share_succed = 2131165453;
		public static final int some_friends = 2131166136;
		public static final int some_friends_send_some_messages = 2131166138;
		public static final int submit = 2131165314;
		public static final int submit_change = 2131165590;
		public static final int submit_feedback = 2131165525;
		public static final int tell_me = 2131165752;
		public static final int textAccess = 2131165195;
		public static final int textIntro = 2131165184;
		public static final int textRequest = 2131165193;
		public static final int textResponse = 2131165199;
		public static final int textVerifier = 2131165194;
		public static final int title_add_friend = 2131165490;
		public static final int title_friend = 2131165537;
		public static final int title_her_fav = 2131165535;
		public static final int title_her_friend = 2131165533;
		public static final int title_his_friend = 2131165534;
		public static final int title_my_fav = 2131165536;
		public static final int topic = 2131165899;
		public static final int topic_address = 2131165914;
		public static final int topic_can_not_join_msg = 2131165909;
		public static final int topic_comment_has_photo = 2131165918;
		public static final int topic_detail_record_button = 2131165917;
		public static final int topic_feed_all = 2131165916;
		public static final int topic_feed_title_text = 2131165907;
		public static final int topic_join_success = 2131165905;
		public static final int topic_no_feed_text = 2131165908;
		public static final int topic_no_result_str = 2131165900;
		public static final int topic_phone = 2131165915;
		public static final int topic_phone_tips = 2131165906;
		public static final int topic_record = 2131165919;
		public static final int topic_status_end = 2131165903;
		public static final int topic_status_not_start = 2131165901;
		public static final int topic_status_start = 2131165902;
		public static final int topic_time_title = 2131165910;
		public static final int topic_update_result = 2131165912;
		public static final int ttx_login_title = 2131165223;
		public static final int ttx_user_protocol = 2131165679;
		public static final int ttx_user_protocol_tips = 2131165680;
		public static final int use = 2131165426;
		public static final int use_coupon = 2131165372;
		public static final int use_sms = 2131165427;
		public static final int used = 2131165409;
		public static final int user = 2131165215;
		public static final int user_register = 2131165226;
		public static final int verify_code_error_tip = 2131165614;
		public static final int verify_code_error_tips = 2131165234;
		public static final int verify_code_null_tips = 2131165235;
		public static final int voice_filter_char = 2131165447;
		public static final int waiting_friend = 2131165550;
		public static final int welcome = 2131165216;
		public static final int you_has_n_friends_in_ttx = 2131166055;
		public static final int you_has_n_invited_messages = 2131166054;
		public static final int you_have_no_personal_message = 2131166133;
	}
}
