package com.zalvoria.libsv1;

public final class R {
	public static final class attr {
		public static final int riv_border_color = 2130772068;
		public static final int riv_border_width = 2130772067;
		public static final int riv_corner_radius = 2130772062;
		public static final int riv_corner_radius_bottom_left = 2130772065;
		public static final int riv_corner_radius_bottom_right = 2130772066;
		public static final int riv_corner_radius_top_left = 2130772063;
		public static final int riv_corner_radius_top_right = 2130772064;
		public static final int riv_mutate_background = 2130772069;
		public static final int riv_oval = 2130772070;
		public static final int riv_tile_mode = 2130772071;
		public static final int riv_tile_mode_x = 2130772072;
		public static final int riv_tile_mode_y = 2130772073;
		public static final int scalableType = 2130772225;
	}
	public static final class raw {
		public static final int beep=2131165184; 
	}
	public static final class layout {
		public static final int activity_qr_capture=2130968614;
		public static final int activity_result=2130968621;
		public static final int base_dialog_activity=2130968643;
		public static final int base_photo_detail_view=2130968644;
		public static final int base_popup_grid_window=2130968645;
		public static final int base_popup_item=2130968646;
		public static final int base_popup_window=2130968647;
		public static final int base_tab_bar_item=2130968648;
		public static final int base_top_title=2130968649;
		public static final int base_video_activity=2130968650;
		public static final int base_video_volumn_control_layout=2130968651;
		public static final int bdp_update_activity_confirm_dialog=2130968652;
	}
	public static final class id {
		public static final int image_view=2131689727; 
		public static final int image_title=2131689728; 
		public static final int title_list=2131689729; 
		public static final int popup_item_text=2131689730; 
		public static final int tab_item_layout=2131689731; 
		public static final int tab_item_split=2131689732; 
		public static final int tab_item_title=2131689733; 
		public static final int base_top_title_view=2131689734; 
		public static final int base_top_back_button=2131689735; 
		public static final int base_top_right_imagebutton=2131689736; 
		public static final int base_top_right_button=2131689737; 
		public static final int base_top_title_bg_layout=2131689738; 
		public static final int base_top_title_main_title=2131689739; 
		public static final int base_top_title_small_title=2131689740; 
		public static final int base_video_view=2131689741; 
		public static final int base_video_title_background=2131689742; 
		public static final int base_video_title_textview=2131689743; 
		public static final int base_video_bottom_layout=2131689744; 
		public static final int base_video_play_btn=2131689745; 
		public static final int base_video_play_time=2131689746; 
		public static final int base_video_total_time=2131689747; 
		public static final int base_video_seekbar=2131689748; 
		public static final int volumnView=2131689749;
		public static final int item_top_line=2131689626; 
		public static final int layout_back_button=2131689634; 
		public final static int preview_view=2131689642;
		public final static int viewfinder_view=2131689643;
		public final static int top_title_view=2131689644;
		public static final int get_today_morn_check_layout=2131689647; 
		public static final int light_check=2131689645; 
		
		public final static int barcode_image_view=2131689675;
		public final static int contents_text_view=2131689681;
		public final static int decode=2131689476;
		public final static int decode_failed=2131689477;
		public final static int decode_succeeded=2131689478;
		public final static int format_text_view=2131689676;
		public final static int meta_text_view=2131689680;
		public final static int meta_text_view_label=2131689679;
		public final static int qrcode_id=2131689646;
		public final static int onecode_id=2131689653;
		public final static int quit=2131689484;
		public final static int status_view=2131689655;
		public final static int time_text_view=2131689678;
		public final static int type_text_view=2131689677;
		
		public final static int restart_preview=2131689501;
		public final static int return_scan_result=2131689502;
		public final static int launch_product_query=2131689481;

		public static final int base_dialog_activity_button_cancel=2131689726;
		public static final int base_dialog_activity_button_layout=2131689721;
		public static final int base_dialog_activity_button_neutral=2131689724;
		public static final int base_dialog_activity_button_ok=2131689722;
		public static final int base_dialog_activity_content=2131689719;
		public static final int base_dialog_activity_divider_v1=2131689723;
		public static final int base_dialog_activity_divider_v2=2131689725;
		public static final int base_dialog_activity_indicator_h=2131689720;
		public static final int base_dialog_activity_title=2131689718;
		public static final int base_dialog_activity_title_layout=2131689717;
		public static final int btn_action_1=2131689753;
		public static final int center=2131689506;
		public static final int centerBottom=2131689544;
		public static final int centerBottomCrop=2131689545;
		public static final int centerCrop=2131689546;
		public static final int centerInside=2131689547;
		public static final int centerTop=2131689548;
		public static final int centerTopCrop=2131689549;
		public static final int clamp=2131689533;
		public static final int endInside=2131689550;
		public static final int fitCenter=2131689551;
		public static final int fitEnd=2131689552;
		public static final int fitStart=2131689553;
		public static final int fitXY=2131689554;
		public static final int help_id=2131689654;
		public static final int leftBottom=2131689555;
		public static final int leftBottomCrop=2131689556;
		public static final int leftCenter=2131689557;
		public static final int leftCenterCrop=2131689558;
		public static final int leftTop=2131689559;
		public static final int leftTopCrop=2131689560;
		public static final int lin_other_btns=2131689754;
		public static final int mirror=2131689534;
		public static final int mresult_button_back=2131689673;
		public static final int mresult_textview_title=2131689674;
		public static final int none=2131689517;
		public static final int repeat=2131689535;
		public static final int rightBottom=2131689561;
		public static final int rightBottomCrop=2131689562;
		public static final int rightCenter=2131689563;
		public static final int rightCenterCrop=2131689564;
		public static final int rightTop=2131689565;
		public static final int rightTopCrop=2131689566;
		public static final int seekbar_background=2131690757;
		public static final int seekbar_progress=2131690759;
		public static final int seekbar_secondary_progress=2131690758;
		public static final int startInside=2131689567;
		public static final int txt_action_2=2131689755;
		public static final int txt_action_3=2131689756;
		public static final int txt_main_tip=2131689751;
		public static final int txt_minor_tip=2131689752;
		public static final int txt_title=2131689750;
		public static final int user_defined=2131689648;
		public static final int user_defined_text=2131689649;
		public static final int view_check_detail_img=2131689651;
		public static final int view_check_detail_layout=2131689650;
		public static final int view_check_detail_text=2131689652;
	}
	public static final class style {
		//dialog
		public static final int base_dialog_activity_theme = 2131362127;
		public static final int base_dialog_full_screen = 2131362129;
		public static final int dialog_window_anim = 2131362163;
		
		public static final int base_dialog_activity_vertical_line_style = 2131362128;
		public static final int base_dialog_activity_horizontal_line_style = 2131362126;
		
		public static final int base_top_title_style = 2131362135;
		public static final int base_top_title_main_text_style = 2131362132;
		public static final int base_top_title_small_text_style = 2131362134;
		public static final int base_top_title_back_button_style = 2131362131;
		public static final int base_top_title_right_button_style = 2131362133;
		//progress
		public static final int base_progress_dialog = 2131362130;
		
		public static final int bdp_update_dialog_style = 2131362136;
		public static final int bdp_update_dialog_style_fullscreen = 2131362137;
		public static final int bdp_update_progress_download = 2131362138;
	}
	
	public static final class anim {
		public static final int base_video_entry_from_bottom = 2131034127;
		public static final int base_video_leave_from_bottom = 2131034129;
		public static final int base_video_entry_from_top = 2131034128;
		public static final int base_video_leave_from_top = 2131034130;
		public static final int dialog_in_bottom_to_top = 2131034133;
		public static final int dialog_out_top_to_bottom = 2131034134;
	}
	
	public  final static class color {
		public  final static int possible_result_points=2131558539;
		public  final static int result_points=2131558594;
		public  final static int result_view=2131558596;
		public  final static int viewfinder_mask=2131558628;
		public   final static int white=2131558633; 
		public  final static int base_dialog_activity_button_ok_full_bg_focus=2131558414;
		public  final static int base_top_title_bg=2131558415;
		public  final static int base_top_title_bg_focus=2131558416;
		public  final static int base_top_title_button_textcolor=2131558417;
		public  final static int base_top_title_button_textcolor_focus=2131558418;
		public  final static int base_top_title_line=2131558419;
		public  final static int base_top_title_textcolor=2131558420;
		public  final static int base_video_back_button_bgcolor=2131558421;
		public  final static int base_video_back_button_bgcolor_focus=2131558422;
		public  final static int contents_text=2131558467;
		public  final static int done_text_color_normal=2131558492;
		public  final static int encode_view=2131558493;
		public  final static int line_background=2131558511;
		public  final static int result_minor_text=2131558593;
		public  final static int result_text=2131558595;
		public  final static int status_text=2131558607;
		public  final static int student_leave_button_color=2131558608;
		public  final static int transparent=2131558616;
		public  final static int viewfinder_laser=2131558627;
	}

	public final static class dimen{
		public final static int activity_horizontal_margin = 2131296280;
		public final static int activity_vertical_margin = 2131296330;
		public final static int half_padding = 2131296388;
		public final static int standard_padding = 2131296445;
	}
	
	public final static class drawable{
			public final static int base_dialog_activity_bg = 2130837608;
			public final static int base_dialog_activity_button_cancel_bg = 2130837609;
			public final static int base_dialog_activity_button_cancel_bg_focus = 2130837610;
			public final static int base_dialog_activity_button_neutral_bg = 2130837611;
			public final static int base_dialog_activity_button_neutral_bg_focus = 2130837612;
			public final static int base_dialog_activity_button_ok_bg = 2130837613;
			public final static int base_dialog_activity_button_ok_bg_focus = 2130837614;
			public final static int base_dialog_activity_button_ok_full_bg = 2130837615;
			public final static int base_dialog_activity_title_line = 2130837616;
			public final static int base_list_pinyin_slide_bar = 2130837617;
			public final static int base_pinyin_popup_window_bg = 2130837618;
			public final static int base_popup_window_bg = 2130837619;
			public final static int base_popup_window_item_bg = 2130837620;
			public final static int base_popup_window_item_line_drawable = 2130837621;
			public final static int base_popup_window_list_line = 2130837622;
			public final static int base_popup_window_list_selector = 2130837623;
			public final static int base_popup_window_list_selector_pressed = 2130837624;
			public final static int base_progress_dialog_bg = 2130837625;
			public final static int base_progress_dialog_progressbar = 2130837626;
			public final static int base_progress_dialog_progressbar_img = 2130837627;
			public final static int base_top_title_back_button_bg = 2130837628;
			public final static int base_top_title_back_button_img = 2130837629;
			public final static int base_top_title_back_button_selector = 2130837630;
			public final static int base_top_title_bg = 2130837631;
			public final static int base_top_title_right_button_bg = 2130837632;
			public final static int base_top_title_right_button_textcolor = 2130837633;
			public final static int base_video_back_button_bg = 2130837634;
			public final static int base_video_btn_down = 2130837635;
			public final static int base_video_btn_on = 2130837636;
			public final static int base_video_line01 = 2130837637;
			public final static int base_video_line02 = 2130837638;
			public final static int base_video_line_point = 2130837639;
			public final static int base_video_ling = 2130837640;
			public final static int base_video_seekbar = 2130837641;
			public final static int bdp_update_bg_dialog_btn = 2130837642;
			public final static int bdp_update_bg_dialog_content = 2130837643;
			public final static int bdp_update_bg_dialog_title = 2130837644;
			public final static int bdp_update_logo = 2130837645;
			public final static int bdp_update_progress_download = 2130837646;
			public final static int class_filter_popup_window_bg = 2130837784;
			public final static int launcher_icon = 2130838082;
			public final static int libsv1_top_title_back = 2130838088;
			public final static int libsv1_top_title_back_focus = 2130838089;
			public final static int live_video_seekbar = 2130838168;
			public final static int mm_title_back_btn = 2130838207;
			public final static int mm_title_back_focused = 2130838208;
			public final static int mm_title_back_normal = 2130838209;
			public final static int mm_title_back_pressed = 2130838210;
			public final static int mmtitle_bg_alpha = 2130838211;
			public final static int morning_check_icon_browse_normal = 2130838215;
			public final static int morning_check_icon_browse_selected = 2130838216;
			public final static int morning_check_icon_check_normal = 2130838218;
			public final static int morning_check_icon_check_selected = 2130838219;
			public final static int morning_check_icon_light_normal = 2130838220;
			public final static int morning_check_icon_light_selected = 2130838221;
			public final static int onecord_image = 2130838232;
			public final static int qr_activity_tab_sacn_bg = 2130838259;
			public final static int qr_activity_tab_today_info_bg = 2130838260;
			public final static int qr_activity_tab_view_detail_bg = 2130838261;
			public final static int qr_ic_launcher = 2130838262;
			public final static int qrcode_image = 2130838263;
			public final static int qrcode_scan_line = 2130838264;
			public final static int scan_book = 2130838295;
			public final static int scan_book_hl = 2130838296;
			public final static int scan_btombar_bg = 2130838297;
			public final static int scan_mode_book = 2130838298;
			public final static int scan_mode_qr = 2130838299;
			public final static int scan_mode_store = 2130838300;
			public final static int scan_qr = 2130838301;
			public final static int scan_qr_hl = 2130838302;
			public final static int scan_store = 2130838303;
			public final static int scan_store_hl = 2130838304;
	}

	public static final class styleable {
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_riv_corner_radius = 1;
		public static final int RoundedImageView_riv_corner_radius_top_left = 2;
		public static final int RoundedImageView_riv_corner_radius_top_right = 3;
		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
		public static final int RoundedImageView_riv_border_width = 6;
		public static final int RoundedImageView_riv_border_color = 7;
		public static final int RoundedImageView_riv_mutate_background = 8;
		public static final int RoundedImageView_riv_oval = 9;
		public static final int RoundedImageView_riv_tile_mode = 10;
		public static final int RoundedImageView_riv_tile_mode_x = 11;
		public static final int RoundedImageView_riv_tile_mode_y = 12;
		public static final int[] RoundedImageView = { android.R.attr.scaleType,
				R.attr.riv_corner_radius, R.attr.riv_corner_radius_top_left,
				R.attr.riv_corner_radius_top_right,
				R.attr.riv_corner_radius_bottom_left,
				R.attr.riv_corner_radius_bottom_right, R.attr.riv_border_width,
				R.attr.riv_border_color, R.attr.riv_mutate_background,
				R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x,
				R.attr.riv_tile_mode_y };
		
		public static final int scaleStyle_scalableType = 0;
		public static final int[] scaleStyle = { R.attr.scalableType };
		
	}

	public static final class string {
		public static final int app_name=2131230892; 
		public static final int action_settings=2131230747; 
		
		public final static int button_ok=2131230945;
		public final static int scan_scan=2131231224;
		public final static int scan_qr=2131231222;
		public final static int scan_one=2131231220;
		public final static int scan_onecode=2131231221;
		public final static int scan_back=2131231217;
		public final static int scan_help=2131231219;
		public final static int scan_content=2131231218;
		public final static int scan_result=2131231223;
		public final static int time_second=2131231339;
		public final static int msg_default_time=2131231105;
		public final static int msg_default_type=2131231106;
		public final static int msg_default_format=2131231103;
		public static final int msg_default_meta=2131231104;
		public final static int msg_camera_framework_bug=2131231102;
		public static final int button_cancel = 2131230944;
		public static final int define_roundedimageview = 2131230994;
		public static final int library_roundedimageview_author = 2131231064;
		public static final int library_roundedimageview_authorWebsite = 2131231065;
		public static final int library_roundedimageview_isOpenSource = 2131231066;
		public static final int library_roundedimageview_libraryDescription = 2131231067;
		public static final int library_roundedimageview_libraryName = 2131231068;
		public static final int library_roundedimageview_libraryVersion = 2131231069;
		public static final int library_roundedimageview_libraryWebsite = 2131231070;
		public static final int library_roundedimageview_licenseId = 2131231071;
		public static final int library_roundedimageview_repositoryLink = 2131231072;
		
		public final static int bdp_update_action_install = 2131230926;
		public final static int bdp_update_ignore = 2131230935;
		public final static int bdp_update_new_download = 2131230938;
		public final static int bdp_update_download_complete = 2131230933;
		public final static int bdp_update_minor_tip = 2131230937;
		public final static int bdp_update_download_main_tip = 2131230934;
		public final static int bdp_update_install_main_tip = 2131230936;
		public final static int bdp_update_title_download = 2131230942;
		public final static int bdp_update_title_install = 2131230943;
		public final static int bdp_update_action_download = 2131230925;
		public final static int bdp_update_as_action_cancel = 2131230927;
		public final static int bdp_update_as_action_install = 2131230928;
		public final static int bdp_update_not_now = 2131230939;
		public final static int bdp_update_as_notify_tip = 2131230931;
		public final static int bdp_update_as_notify_title = 2131230932;
		public final static int bdp_update_as_download_complete = 2131230929;
		public final static int bdp_update_request_net_error = 2131230940;
		public final static int bdp_update_as_install_tip = 2131230930;
		public final static int bdp_update_title_as = 2131230941;
	}//R.string
}//R
