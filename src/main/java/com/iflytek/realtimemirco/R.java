package com.iflytek.realtimemirco;

public final class R {

	public static final class styleable 
	{
		public static final int TextViewExt_bottom_height 	= 6;
		public static final int TextViewExt_bottom_width 	= 7;
		public static final int TextViewExt_first_icon 		= 8;
		public static final int TextViewExt_left_height 	= 0;
		public static final int TextViewExt_left_width 		= 1;
		public static final int TextViewExt_right_height 	= 2;
		public static final int TextViewExt_right_width 	= 3;
		public static final int TextViewExt_top_height 		= 4;
		public static final int TextViewExt_top_width 		= 5;
		
		public static final int ToogleImageButton_checked 	= 0;

		public static final int[] AVLoadingIndicatorView = new int[]{
				0x7f010005, 
				0x7f010006, 
				0x7f010007, 
				0x7f010008, 
				0x7f010009, 
				0x7f01000a, 
				0x7f01000b, 
				0x7f01000c
			};
		public static final int AVLoadingIndicatorView_indicator = 0;
		public static final int AVLoadingIndicatorView_indicator_color = 1;
		public static final int[] AlignTextView = new int[]{
				0x7f01000d
			};
		public static final int AlignTextView_align = 0;
		public static final int[] ArcLayout = new int[]{
				0x7f010000, 
				0x7f010001, 
				0x7f010003
			};
		public static final int ArcLayout_childSize = 0;
		public static final int ArcLayout_fromDegrees = 1;
		public static final int ArcLayout_toDegrees = 2;
		public static final int[] ArcMenu = new int[]{
				0x7f010000, 
				0x7f010001, 
				0x7f010003
			};
		public static final int ArcMenu_childSize = 0;
		public static final int ArcMenu_fromDegrees = 1;
		public static final int ArcMenu_toDegrees = 2;
		public static final int[] AutoScaleTextSizeTextView = new int[]{
				0x7f01000e, 
				0x7f01000f, 
				0x7f010010
			};
		public static final int AutoScaleTextSizeTextView_maxTextSize = 0;
		public static final int AutoScaleTextSizeTextView_minTextSize = 1;
		public static final int AutoScaleTextSizeTextView_sizeReduceStep = 2;
		public static final int[] CBAlignTextView = new int[]{
				0x7f010011
			};
		public static final int CBAlignTextView_punctuationConvert = 0;
		public static final int[] CircleImageView = new int[]{
				0x7f010012, 
				0x7f010013, 
				0x7f010014, 
				0x7f010015, 
				0x7f010016
			};
		public static final int CircleImageView_base_border_color = 1;
		public static final int CircleImageView_base_border_overlay = 2;
		public static final int CircleImageView_base_border_width = 0;
		public static final int[] CircleLayout = new int[]{
				0x7f010017, 
				0x7f010018, 
				0x7f010019, 
				0x7f01001a, 
				0x7f01001b, 
				0x7f01001c, 
				0x7f01001d
			};
		public static final int CircleLayout_angleOffset = 3;
		public static final int CircleLayout_angleRange = 4;
		public static final int CircleLayout_dividerWidth = 6;
		public static final int CircleLayout_innerCircle = 2;
		public static final int CircleLayout_innerRadius = 0;
		public static final int CircleLayout_layoutMode = 5;
		public static final int CircleLayout_sliceDivider = 1;
		public static final int[] CropImageView = new int[]{
				0x7f01001e, 
				0x7f01001f, 
				0x7f010020, 
				0x7f010021, 
				0x7f010022
			};
		public static final int CropImageView_aspectRatioX = 2;
		public static final int CropImageView_aspectRatioY = 3;
		public static final int CropImageView_fixAspectRatio = 1;
		public static final int CropImageView_guidelines = 0;
		public static final int CropImageView_imageResource = 4;
		public static final int[] CustomArc = new int[]{
				0x7f010023, 
				0x7f010024, 
				0x7f010025, 
				0x7f010026, 
				0x7f010027
			};
		public static final int CustomArc_arcColor = 2;
		public static final int CustomArc_arcWidth = 0;
		public static final int CustomArc_rectColor = 3;
		public static final int CustomArc_rectWidth = 1;
		public static final int CustomArc_rimColor = 4;
		public static final int[] FlowLayout = new int[]{
				0x010100af, 
				0x7f010028, 
				0x7f010029
			};
		public static final int FlowLayout_horizontal_spacing = 1;
		public static final int FlowLayout_vertical_spacing = 2;
		public static final int[] FocusImageView = new int[]{
				0x7f01002a, 
				0x7f01002b, 
				0x7f01002c
			};
		public static final int FocusImageView_focus_fail_id = 2;
		public static final int FocusImageView_focus_focusing_id = 0;
		public static final int FocusImageView_focus_success_id = 1;
		public static final int[] ImageButtonEx = new int[]{
				0x7f01002d, 
				0x7f01002e, 
				0x7f01002f, 
				0x7f010030, 
				0x7f010031, 
				0x7f010032, 
				0x7f010033
			};
		public static final int ImageButtonEx_disable_src = 4;
		public static final int ImageButtonEx_disable_src1 = 5;
		public static final int ImageButtonEx_enable = 6;
		public static final int ImageButtonEx_normal_src = 0;
		public static final int ImageButtonEx_normal_src1 = 2;
		public static final int ImageButtonEx_press_src = 1;
		public static final int ImageButtonEx_press_src1 = 3;
		public static final int[] ImageContentImageButton = new int[]{
				0x7f010034, 
				0x7f010035, 
				0x7f010036, 
				0x7f010037, 
				0x7f010038, 
				0x7f010039, 
				0x7f01003a
			};
		public static final int ImageContentImageButton_bg_enable = 6;
		public static final int ImageContentImageButton_disable_bg = 4;
		public static final int ImageContentImageButton_disable_bg1 = 5;
		public static final int ImageContentImageButton_normal_bg = 0;
		public static final int ImageContentImageButton_normal_bg1 = 2;
		public static final int ImageContentImageButton_press_bg = 1;
		public static final int ImageContentImageButton_press_bg1 = 3;
		public static final int[] ImageTextContentImageButton = new int[]{
				0x7f01003b, 
				0x7f01003c, 
				0x7f01003d, 
				0x7f01003e, 
				0x7f01003f, 
				0x7f010040, 
				0x7f010041, 
				0x7f010042, 
				0x7f010043, 
				0x7f010044, 
				0x7f010045, 
				0x7f010046, 
				0x7f010047, 
				0x7f010048, 
				0x7f010049
			};
		public static final int ImageTextContentImageButton_disable_state_text_color = 9;
		public static final int ImageTextContentImageButton_disable_state_text_color1 = 12;
		public static final int ImageTextContentImageButton_disable_text = 2;
		public static final int ImageTextContentImageButton_disable_text1 = 5;
		public static final int ImageTextContentImageButton_normal_state_text_color = 7;
		public static final int ImageTextContentImageButton_normal_state_text_color1 = 10;
		public static final int ImageTextContentImageButton_normal_text = 0;
		public static final int ImageTextContentImageButton_normal_text1 = 3;
		public static final int ImageTextContentImageButton_press_state_text_color = 8;
		public static final int ImageTextContentImageButton_press_state_text_color1 = 11;
		public static final int ImageTextContentImageButton_press_text = 1;
		public static final int ImageTextContentImageButton_press_text1 = 4;
		public static final int ImageTextContentImageButton_text_margin = 14;
		public static final int ImageTextContentImageButton_text_position = 13;
		public static final int ImageTextContentImageButton_text_size = 6;
		public static final int[] PagerSlidingTabStrip = new int[]{
				0x7f010054, 
				0x7f010055, 
				0x7f010056, 
				0x7f010057, 
				0x7f010058, 
				0x7f010059, 
				0x7f01005a, 
				0x7f01005b, 
				0x7f01005c, 
				0x7f01005d, 
				0x7f01005e, 
				0x7f01005f, 
				0x7f010060
			};
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsTabTxtSize = 12;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
		public static final int[] PullToRefresh = new int[]{
				0x7f010061, 
				0x7f010062, 
				0x7f010063, 
				0x7f010064, 
				0x7f010065, 
				0x7f010066, 
				0x7f010067, 
				0x7f010068, 
				0x7f010069, 
				0x7f01006a, 
				0x7f01006b, 
				0x7f01006c, 
				0x7f01006d, 
				0x7f01006e, 
				0x7f01006f, 
				0x7f010070, 
				0x7f010071, 
				0x7f010072, 
				0x7f010073
			};
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int[] RayLayout = new int[]{
				0x7f010074
			};
		public static final int RayLayout_leftHolderWidth = 0;
		public static final int[] RippleBackground = new int[]{
				0x7f010075, 
				0x7f010076, 
				0x7f010077, 
				0x7f010078, 
				0x7f010079, 
				0x7f01007a, 
				0x7f01007b
			};
		public static final int RippleBackground_rb_color = 0;
		public static final int RippleBackground_rb_duration = 3;
		public static final int RippleBackground_rb_radius = 2;
		public static final int RippleBackground_rb_rippleAmount = 4;
		public static final int RippleBackground_rb_scale = 5;
		public static final int RippleBackground_rb_strokeWidth = 1;
		public static final int RippleBackground_rb_type = 6;
		public static final int[] SwitchButton = new int[]{
				0x7f01007c, 
				0x7f01007d, 
				0x7f01007e, 
				0x7f01007f, 
				0x7f010080, 
				0x7f010081, 
				0x7f010082, 
				0x7f010083, 
				0x7f010084, 
				0x7f010085, 
				0x7f010086, 
				0x7f010087, 
				0x7f010088, 
				0x7f010089, 
				0x7f01008a, 
				0x7f01008b, 
				0x7f01008c, 
				0x7f01008d
			};
		public static final int SwitchButton_sb_background = 16;
		public static final int SwitchButton_sb_border_width = 5;
		public static final int SwitchButton_sb_button_color = 14;
		public static final int SwitchButton_sb_checked = 11;
		public static final int SwitchButton_sb_checked_color = 4;
		public static final int SwitchButton_sb_checkline_color = 6;
		public static final int SwitchButton_sb_checkline_width = 7;
		public static final int SwitchButton_sb_effect_duration = 13;
		public static final int SwitchButton_sb_enable_effect = 17;
		public static final int SwitchButton_sb_shadow_color = 2;
		public static final int SwitchButton_sb_shadow_effect = 12;
		public static final int SwitchButton_sb_shadow_offset = 1;
		public static final int SwitchButton_sb_shadow_radius = 0;
		public static final int SwitchButton_sb_show_indicator = 15;
		public static final int SwitchButton_sb_uncheck_color = 3;
		public static final int SwitchButton_sb_uncheckcircle_color = 8;
		public static final int SwitchButton_sb_uncheckcircle_radius = 10;
		public static final int SwitchButton_sb_uncheckcircle_width = 9;
		public static final int[] TabGalleryWidget = new int[]{
				0x7f01008e, 
				0x7f01008f
			};
		public static final int TabGalleryWidget_textColor = 0;
		public static final int TabGalleryWidget_textSize = 1;
		public static final int[] TextViewExt = new int[]{
				0x7f010090, 
				0x7f010091, 
				0x7f010092, 
				0x7f010093, 
				0x7f010094, 
				0x7f010095, 
				0x7f010096, 
				0x7f010097, 
				0x7f010098
			};
		public static final int[] ToogleImageButton = new int[]{
				0x7f01009a
			};
		public static final int[] iflytek = new int[]{
				0x7f0100ab, 
				0x7f0100ac, 
				0x7f0100ad, 
				0x7f0100ae, 
				0x7f0100af
			};
		public static final int iflytek_checkedColor = 3;
		public static final int iflytek_drawable = 0;
		public static final int iflytek_foreDrawable = 1;
		public static final int iflytek_normalColor = 4;
		public static final int iflytek_tag = 2;
	}

	public static final class style {
		public static final int AnimationPreview 					= 0x7f090000;
		public static final int AppBaseTheme 						= 0x7f090001;
		public static final int AppTheme 							= 0x7f090002;
		public static final int DialogStyle 						= 0x7f090003;
		public static final int Dialog_Fullscreen 					= 0x7f090004;
		public static final int ListDialogStyle 					= 0x7f090005;
		public static final int OptionSytle 						= 0x7f090006;
		public static final int SettingDialogStyle 					= 0x7f090007;
		public static final int SettingDialogStyle_classNote 		= 0x7f090008;
		public static final int StyleProgressBarMini 				= 0x7f090009;
		public static final int Theme_AppStartLoad 					= 0x7f09000a;
		public static final int Theme_AppStartLoadTranslucent 		= 0x7f09000b;
		public static final int Theme_PageDialog 					= 0x7f09000c;
		public static final int Theme_ShowMedia 					= 0x7f09000d;
		public static final int control_button 						= 0x7f09000e;
		public static final int dialog_style 						= 0x7f09000f;
		public static final int main_bar_text_style 				= 0x7f090010;
		public static final int mypopwindow_anim_style 				= 0x7f090011;
		public static final int xf_progress_dialog 					= 0x7f090012;
		public static final int Dialog 								= 0x7f09001a;
		public static final int DialogCommonTheme 					= 0x7f09001b;
		public static final int DialogMircoTheme 					= 0x7f09001c;
		public static final int Dialog_Fullscreen2 					= 0x7f09001d;
		public static final int MyDialog 							= 0x7f090023;
		public static final int ProgressBar_Blue 					= 0x7f090029;
		public static final int ProgressBar_Validity 				= 0x7f09002a;
		public static final int Theme_FullScreen_Translucent 		= 0x7f09002b;
		public static final int Transparent 						= 0x7f09002c;
		public static final int Widget_SeekBar_Normal 				= 0x7f09002f;
		public static final int anim_white_board_model_style 		= 0x7f090030;
		public static final int sdw_79351b 							= 0x7f090032;
		public static final int sdw_white 							= 0x7f090033;
		public static final int select_btn_style 					= 0x7f090034;
		public static final int spinner_style 						= 0x7f090035;
		public static final int text_15_666666_sdw 					= 0x7f090036;
		public static final int text_15_ffffff_sdw 					= 0x7f090037;
		public static final int text_16_666666 						= 0x7f090038;
		public static final int text_18_ffffff 						= 0x7f090039;
		public static final int toolbar_menu_style 					= 0x7f09003a;
		public static final int update_dialog 						= 0x7f09003b;
	}

}
