package com.iflytek.studentclasswork;

public final class R {

	public static final class styleable {

		public static final int[] CircleLayout = { 2130771991, 2130771992,
				2130771993, 2130771994, 2130771995, 2130771996, 2130771997 };
		public static final int CircleLayout_innerRadius = 0;
		public static final int CircleLayout_sliceDivider = 1;
		public static final int CircleLayout_innerCircle = 2;
		public static final int CircleLayout_angleOffset = 3;
		public static final int CircleLayout_angleRange = 4;
		public static final int CircleLayout_layoutMode = 5;
		public static final int CircleLayout_dividerWidth = 6;
		public static final int[] iflytek = { 2130772139, 2130772140,
				2130772141, 2130772142, 2130772143 };
		public static final int iflytek_drawable = 0;
		public static final int iflytek_foreDrawable = 1;
		public static final int iflytek_tag = 2;
		public static final int iflytek_checkedColor = 3;
		public static final int iflytek_normalColor = 4;

		public static final int[] TextViewExt = { 2130772112, 2130772113,
				2130772114, 2130772115, 2130772116, 2130772117, 2130772118,
				2130772119, 2130772120 };

		public static final int TextViewExt_left_height = 0;
		public static final int TextViewExt_left_width = 1;
		public static final int TextViewExt_right_height = 2;
		public static final int TextViewExt_right_width = 3;
		public static final int TextViewExt_top_height = 4;
		public static final int TextViewExt_top_width = 5;
		public static final int TextViewExt_bottom_height = 6;
		public static final int TextViewExt_bottom_width = 7;
		public static final int TextViewExt_first_icon = 8;

		public static final int[] TwoWayAbsListView = { 2130772123, 2130772124,
				2130772125, 2130772126, 2130772127, 2130772128, 2130772129,
				2130772130, 2130772131 };

		public static final int TwoWayAbsListView_listSelector = 0;
		public static final int TwoWayAbsListView_drawSelectorOnTop = 1;
		public static final int TwoWayAbsListView_stackFromBottom = 2;
		public static final int TwoWayAbsListView_scrollingCache = 3;
		public static final int TwoWayAbsListView_transcriptMode = 4;
		public static final int TwoWayAbsListView_cacheColorHint = 5;
		public static final int TwoWayAbsListView_smoothScrollbar = 6;
		public static final int TwoWayAbsListView_scrollDirectionPortrait = 7;
		public static final int TwoWayAbsListView_scrollDirectionLandscape = 8;

		public static final int[] TwoWayGridView = { 2130771972, 2130772132,
				2130772133, 2130772134, 2130772135, 2130772136, 2130772137,
				2130772138 };

		public static final int TwoWayGridView_tw_gravity = 0;
		public static final int TwoWayGridView_horizontalSpacing = 1;
		public static final int TwoWayGridView_verticalSpacing = 2;
		public static final int TwoWayGridView_stretchMode = 3;
		public static final int TwoWayGridView_columnWidth = 4;
		public static final int TwoWayGridView_rowHeight = 5;
		public static final int TwoWayGridView_numColumns = 6;
		public static final int TwoWayGridView_numRows = 7;

		public static final int[] CustomArc = { 2130772003, 2130772004,
				2130772005, 2130772006, 2130772007 };

		public static final int CustomArc_arcWidth = 0;
		public static final int CustomArc_rectWidth = 1;
		public static final int CustomArc_arcColor = 2;
		public static final int CustomArc_rectColor = 3;
		public static final int CustomArc_rimColor = 4;

		/**
		 * 位置0 可取值范围： 2130772020 normal_bg
		 * 
		 * 位置1 可取值范围： 2130772021 press_bg
		 * 
		 * 位置2 可取值范围： 2130772022 normal_bg1
		 * 
		 * 位置3 可取值范围： 2130772023 press_bg1
		 * 
		 * 位置4 可取值范围： 2130772024 disable_bg
		 * 
		 * 位置5 可取值范围： 2130772025 disable_bg1
		 * 
		 * 位置6 可取值范围： 2130772026 bg_enable
		 */
		public static final int[] ImageContentImageButton = { 2130772020,
				2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
				2130772026 };

		public static final int ImageContentImageButton_normal_bg = 0;
		public static final int ImageContentImageButton_press_bg = 1;
		public static final int ImageContentImageButton_normal_bg1 = 2;
		public static final int ImageContentImageButton_press_bg1 = 3;
		public static final int ImageContentImageButton_disable_bg = 4;
		public static final int ImageContentImageButton_disable_bg1 = 5;
		public static final int ImageContentImageButton_bg_enable = 6;

		/**
		 * 位置0 可取值范围： 2130772121 numberProgressBarStyle
		 */
		public static final int[] Themes = { 2130772121 };

		public static final int Themes_numberProgressBarStyle = 0;

		public static final int[] ImageTextContentImageButton = { 2130772027,
				2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
				2130772033, 2130772034, 2130772035, 2130772036, 2130772037,
				2130772038, 2130772039, 2130772040, 2130772041 };

		public static final int ImageTextContentImageButton_normal_text = 0;
		public static final int ImageTextContentImageButton_press_text = 1;
		public static final int ImageTextContentImageButton_disable_text = 2;
		public static final int ImageTextContentImageButton_normal_text1 = 3;
		public static final int ImageTextContentImageButton_press_text1 = 4;
		public static final int ImageTextContentImageButton_disable_text1 = 5;
		public static final int ImageTextContentImageButton_text_size = 6;
		public static final int ImageTextContentImageButton_normal_state_text_color = 7;
		public static final int ImageTextContentImageButton_press_state_text_color = 8;
		public static final int ImageTextContentImageButton_disable_state_text_color = 9;
		public static final int ImageTextContentImageButton_normal_state_text_color1 = 10;
		public static final int ImageTextContentImageButton_press_state_text_color1 = 11;
		public static final int ImageTextContentImageButton_disable_state_text_color1 = 12;
		public static final int ImageTextContentImageButton_text_position = 13;
		public static final int ImageTextContentImageButton_text_margin = 14;

		public static final int[] NumberProgressBar = { 2130772042,
				2130772043, 2130772044, 2130772045, 2130772046, 2130772047,
				2130772048, 2130772049, 2130772050, 2130772051 };

		public static final int NumberProgressBar_progress_current = 0;
		public static final int NumberProgressBar_progress_max = 1;
		public static final int NumberProgressBar_progress_unreached_color = 2;
		public static final int NumberProgressBar_progress_reached_color = 3;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_text_size = 6;
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;
		public static final int NumberProgressBar_progress_text_visibility = 9;

		public static final int[] PullToRefresh = { 2130772065, 2130772066,
				2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
				2130772072, 2130772073, 2130772074, 2130772075, 2130772076,
				2130772077, 2130772078, 2130772079, 2130772080, 2130772081,
				2130772082, 2130772083 };

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int[] PagerSlidingTabStrip = { 2130772052,
				2130772053, 2130772054, 2130772055, 2130772056, 2130772057,
				2130772058, 2130772059, 2130772060, 2130772061, 2130772062,
				2130772063, 2130772064 };

		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
		public static final int PagerSlidingTabStrip_pstsTabTxtSize = 12;

		public static final int[] RippleBackground = { 2130772085, 2130772086,
				2130772087, 2130772088, 2130772089, 2130772090, 2130772091 };

		public static final int RippleBackground_rb_color = 0;
		public static final int RippleBackground_rb_strokeWidth = 1;
		public static final int RippleBackground_rb_radius = 2;
		public static final int RippleBackground_rb_duration = 3;
		public static final int RippleBackground_rb_rippleAmount = 4;
		public static final int RippleBackground_rb_scale = 5;
		public static final int RippleBackground_rb_type = 6;

		public static final int[] TabGalleryWidget = { 2130772110, 2130772111 };

		public static final int TabGalleryWidget_textColor = 0;
		public static final int TabGalleryWidget_textSize = 1;

		public static final int[] AVLoadingIndicatorView = { 2130771973,
				2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
				2130771979, 2130771980 };
		public static final int AVLoadingIndicatorView_indicator = 0;
		public static final int AVLoadingIndicatorView_indicator_color = 1;
		public static final int AVLoadingIndicatorView_minWidth = 2;
		public static final int AVLoadingIndicatorView_maxWidth = 3;
		public static final int AVLoadingIndicatorView_minHeight = 4;
		public static final int AVLoadingIndicatorView_maxHeight = 5;
		public static final int AVLoadingIndicatorView_indicatorName = 6;
		public static final int AVLoadingIndicatorView_indicatorColor = 7;

		public static final int[] ImageButtonEx = { 2130772013, 2130772014,
				2130772015, 2130772016, 2130772017, 2130772018, 2130772019 };
		public static final int ImageButtonEx_normal_src = 0;
		public static final int ImageButtonEx_press_src = 1;
		public static final int ImageButtonEx_normal_src1 = 2;
		public static final int ImageButtonEx_press_src1 = 3;
		public static final int ImageButtonEx_disable_src = 4;
		public static final int ImageButtonEx_disable_src1 = 5;
		public static final int ImageButtonEx_enable = 6;

		public static final int[] AlignTextView = { 2130771981 };
		public static final int AlignTextView_align = 0;

		public static final int[] CBAlignTextView = { 2130771985 };
		public static final int CBAlignTextView_punctuationConvert = 0;

		public static final int[] CircleImageView = { 2130771986, 2130771987,
				2130771988, 2130771989, 2130771990 };
		public static final int CircleImageView_base_border_width = 0;
		public static final int CircleImageView_base_border_color = 1;
		public static final int CircleImageView_base_border_overlay = 2;
		public static final int CircleImageView_border_width = 3;
		public static final int CircleImageView_border_color = 4;

		public static final int[] ArcLayout = { 2130771968, 2130771969,
				2130771971 };
		public static final int ArcLayout_childSize = 0;
		public static final int ArcLayout_fromDegrees = 1;
		public static final int ArcLayout_toDegrees = 2;

		public static final int[] ArcMenu = { 2130771968, 2130771969,
				2130771971 };
		public static final int ArcMenu_childSize = 0;
		public static final int ArcMenu_fromDegrees = 1;
		public static final int ArcMenu_toDegrees = 2;

		public static final int[] AutoScaleTextSizeTextView = { 2130771982,
				2130771983, 2130771984 };
		public static final int AutoScaleTextSizeTextView_maxTextSize = 0;
		public static final int AutoScaleTextSizeTextView_minTextSize = 1;
		public static final int AutoScaleTextSizeTextView_sizeReduceStep = 2;

		public static final int[] FlowLayout = { 16842927, 2130772008,
				2130772009 };
		public static final int FlowLayout_android_gravity = 0;
		public static final int FlowLayout_horizontal_spacing = 1;
		public static final int FlowLayout_vertical_spacing = 2;

		public static final int[] FlowLayout_Layout = { 16842931 };
		public static final int FlowLayout_Layout_android_layout_gravity = 0;
		public static final int[] RayLayout = { 2130772084 };
		public static final int RayLayout_leftHolderWidth = 0;

		public static final int[] ToogleImageButton = { 2130772122 };
		public static final int ToogleImageButton_checked = 0;

		public static final int[] FocusImageView = { 2130772010, 2130772011,
				2130772012 };
		public static final int FocusImageView_focus_focusing_id = 0;
		public static final int FocusImageView_focus_success_id = 1;
		public static final int FocusImageView_focus_fail_id = 2;

		public static final int[] CropImageView = { 2130771998, 2130771999,
				2130772000, 2130772001, 2130772002 };

		public static final int CropImageView_guidelines = 0;
		public static final int CropImageView_fixAspectRatio = 1;
		public static final int CropImageView_aspectRatioX = 2;
		public static final int CropImageView_aspectRatioY = 3;
		public static final int CropImageView_imageResource = 4;

		public static final int[] img_radiobutton = { 2130772144, 2130772145 };
		public static final int img_radiobutton_button_height = 0;
		public static final int img_radiobutton_button_width = 1;

		public static final int[] SwitchButton = { 2130772092, 2130772093,
				2130772094, 2130772095, 2130772096, 2130772097, 2130772098,
				2130772099, 2130772100, 2130772101, 2130772102, 2130772103,
				2130772104, 2130772105, 2130772106, 2130772107, 2130772108,
				2130772109 };
		public static final int SwitchButton_sb_shadow_radius = 0;
		public static final int SwitchButton_sb_shadow_offset = 1;
		public static final int SwitchButton_sb_shadow_color = 2;
		public static final int SwitchButton_sb_uncheck_color = 3;
		public static final int SwitchButton_sb_checked_color = 4;
		public static final int SwitchButton_sb_border_width = 5;
		public static final int SwitchButton_sb_checkline_color = 6;
		public static final int SwitchButton_sb_checkline_width = 7;
		public static final int SwitchButton_sb_uncheckcircle_color = 8;
		public static final int SwitchButton_sb_uncheckcircle_width = 9;
		public static final int SwitchButton_sb_uncheckcircle_radius = 10;
		public static final int SwitchButton_sb_checked = 11;
		public static final int SwitchButton_sb_shadow_effect = 12;
		public static final int SwitchButton_sb_effect_duration = 13;
		public static final int SwitchButton_sb_button_color = 14;
		public static final int SwitchButton_sb_show_indicator = 15;
		public static final int SwitchButton_sb_background = 16;
		public static final int SwitchButton_sb_enable_effect = 17;
	}

	public static final class style {

		public static final int main_bar_text_style = 2131296272;

		public static final int AppBaseTheme = 2131296257;
		public static final int AppTheme = 2131296258;
		public static final int DialogStyle = 2131296259;
		public static final int Dialog_Fullscreen = 2131296260;
		public static final int ListDialogStyle = 2131296261;
		public static final int OptionSytle = 2131296262;

		public static final int dialog_style = 2131296271;

		public static final int mypopwindow_anim_style = 2131296273;

		public static final int select_btn_style = 2131296308;

		public static final int Theme_PageDialog = 2131296268;

		public static final int Theme_ShowMedia = 2131296269;

		public static final int xf_progress_dialog = 2131296274;

		public static final int AVLoadingIndicatorView = 2131296275;
		public static final int AVLoadingIndicatorView_Large = 2131296276;
		public static final int AVLoadingIndicatorView_Small = 2131296277;
		public static final int ActionBarStyle = 2131296278;
		public static final int AnimationPreview = 2131296256;
		public static final int BlackLockTheme = 2131296279;
		public static final int Checked = 2131296280;
		public static final int ChoiceOptionSytle = 2131296281;
		public static final int Dialog = 2131296282;
		public static final int DialogCommonTheme = 2131296283;
		public static final int DialogMircoTheme = 2131296284;
		public static final int Dialog_Fullscreen2 = 2131296285;
		public static final int HomeworkTheme = 2131296286;
		public static final int IMTheme_Basic = 2131296287;
		public static final int IMTheme_Transparent = 2131296288;
		public static final int JudgeOptionSytle = 2131296289;
		public static final int MyActionBar = 2131296290;
		public static final int MyDialog = 2131296291;
		public static final int MyDialog2 = 2131296292;
		public static final int NoChecked = 2131296293;
		public static final int NumberProgressBar_Default = 2131296294;
		public static final int OptionSytle2 = 2131296295;
		public static final int PhotoViewDialogStyle = 2131296296;
		public static final int ProgressBar_Blue = 2131296297;
		public static final int ProgressBar_Validity = 2131296298;
		public static final int SettingDialogStyle = 2131296263;
		public static final int SettingDialogStyle_classNote = 2131296264;
		public static final int StyleProgressBarMini = 2131296265;
		public static final int Theme_AppStartLoad = 2131296266;
		public static final int Theme_AppStartLoadTranslucent = 2131296267;
		public static final int Theme_FullScreen_Translucent = 2131296299;
		public static final int Transparent = 2131296300;
		public static final int TransparentDialogStyle = 2131296301;
		public static final int UnknowCheckboxStyle = 2131296302;
		public static final int Widget_SeekBar_Normal = 2131296303;
		public static final int anim_white_board_model_style = 2131296304;
		public static final int control_button = 2131296270;
		public static final int login_dialog = 2131296305;
		public static final int sdw_79351b = 2131296306;
		public static final int sdw_white = 2131296307;
		public static final int spinner_style = 2131296309;
		public static final int text_15_666666_sdw = 2131296310;
		public static final int text_15_ffffff_sdw = 2131296311;
		public static final int text_16_666666 = 2131296312;
		public static final int text_18_ffffff = 2131296313;
		public static final int toolbar_menu_style = 2131296314;
		public static final int update_dialog = 2131296315;
	}
}
