/*
 * Holds default layout sizes for the app's screens and rescales them for the device through
 * SetSkinValue. The sizes are public floats that activities read directly, such as the title bar
 * height they cast to int. Dimensions are multiplied by the ratio, while font sizes shift by five
 * units per unit of ratio, so text changes more slowly than layout.
 */
package com.obvelia;

import com.iflytek.lab.util.Logging;

public class ObveLiaSkinInfo
{
	//默认每个控件高度
	public float Activity_TitleBarHeight = 64;
	/**
	 * SetSkinValue does not adjust this value, so it stays 58 whatever the ratio.
	 */
	public float Bookshelf_LastReadButtonHeight = 58;
	public float MainActivity_Bottom_Channel_Height = 64;
	public float MainActivity_Store_Top_Channel_Height = 55;
	public float Activity_MoreSetting_ALine_BarHeight = 72;
	
	public float MainActivity_LeftMenuWidth = 170;
	public float MainActivity_RightMenuWidth = 290;
	public float MainActivity_MenuTitleHeight = 40;
	public float MainActivity_Right_Menu_ItemHeight = 60;
	public float MainActivity_MenuFontHeight = 14;
	public float MainActivity_ChannelFontHeight = 10;
	public float MainActivity_Store_Top_Channel_FontHeight = 14;
	
	public float ReadActivity_TopTextViewHeight = 30;
	public float ReadActivity_TopTextViewFontHeight = 10;
	public float ReadActivity_BottomTextViewHeight = 25;
	public float ReadActivity_BottomTextViewFontHeight = 10;
	public float ReadActivity_BookmarkImageViewRightMargin = 20;
	public float ReadActivity_BatteryViewWidth = 50;
	public float ReadActivity_LeftMargin = 20;
	public float ReadActivity_RightMargin = 20;
	public float ReadActivity_TopMargin = 12;
	public float ReadActivity_BottomMargin = 5;	
	public float ReadActivity_LineMargin = 15;
	
	public float CoverStyle_BookName_Size = 8;
	
	public float ReadSettingFontChangeBgHeight = 70;
	public float ReadSetting_TextViewFontHeight = 15;
	
	/**
	 * SetSkinValue adjusts none of the SpeakSetting_ values, so they keep these defaults.
	 */
	public float SpeakSetting_TextViewFontHeight = 12;
	public float SpeakSetting_Text_Exit_Height = 14;
	public float SpeakSetting_Image = 34;
	public float SpeakSetting_Image_Exit_Width = 20;
	public float SpeakSetting_Image_Exit_Height  = 22;
	
	public float ReadSetting_TextViewPercentFontHeight = 15;
	public float ReadSetting_LeftMargin = 40;
	public float ReadSetting_RightMargin = 40;
	public float ReadSetting_BrightSeekBarLeftMargin = 20;
	public float ReadSetting_BrightSeekBarRightMargin = 20;
	public float ReadSetting_ChapterSeekBarLeftMargin = 40;
	public float ReadSetting_ChapterSeekBarRightMargin = 40;
	public float ReadSetting_BackImageSelectControlHeight = 100;
	public float ReadSetting_TAB_BTN_IMAGE_Height = 34;
	public float ReadSetting_TAB_BTN_TEXT_SIZE = 10;
	
	public float CatalogActivity_TextFontHeight = 15;
	public float CatalogActivity_BookName_Size = 18;
	public float CatalogActivity_AuthorName_Size = 15;
	
	public float MainActivity_ChannelName_Offset = 33;
	public float MainActivity_BookShelfName_Offset = 55;
	
	public float FeePageHeight = 315;
	
	/*关于我们页面*/
	public float About_logo_width = 190;
	public float About_logo_height = 60;
	public float About_logo_margin_top = 70;
	
	public float About_version_margin_top = 20;
	
	public float About_erweima_width_height = 144;
	public float About_erweima_margin_top = 44;
	
	public float About_weixin_margin_top = 18;
	public float About_button_title_font = 13;
	
	public float About_tel_width = 360;
	public float About_tel_height = 60;
	public float About_tel_margin_top = 50;
	
	public float About_email_width = 360;
	public float About_email_height = 60;
	public float About_email_margin_top = 22;
	/*   关于我们页面  end*/
	
	public void SetSkinValue(float ratio)
	{
		Logging.d("SKinInfo", "ratio = " + ratio);
		//尺寸按比例缩放，字体大小按比例增量调整
		Activity_TitleBarHeight *= ratio;
		Activity_MoreSetting_ALine_BarHeight *= ratio;
		
		// Although named a size, this one is multiplied like a dimension: 8 at ratio 1.5 becomes
		// 12.
		CoverStyle_BookName_Size *= ratio;
		MainActivity_Bottom_Channel_Height *= ratio;
		MainActivity_Store_Top_Channel_Height *= ratio;
		ReadSettingFontChangeBgHeight *= ratio;
		
		MainActivity_LeftMenuWidth *= ratio;
		MainActivity_RightMenuWidth *= ratio;
		MainActivity_MenuTitleHeight *= ratio;
		MainActivity_Right_Menu_ItemHeight *= ratio;
		// Font sizes shift by (ratio - 1) * 5 instead: at ratio 1.5 the menu font goes from 14 to
		// 16.5, and at 0.8 from 14 to 13; a ratio above 1 always adds, one below 1 subtracts.
		MainActivity_MenuFontHeight += (ratio - 1) * 5;
		MainActivity_ChannelFontHeight += (ratio - 1) * 5;
		MainActivity_Store_Top_Channel_FontHeight += (ratio - 1) * 5;
		
		ReadActivity_TopTextViewHeight *= ratio;
		ReadActivity_TopTextViewFontHeight += (ratio - 1) * 5;
		ReadActivity_BottomTextViewHeight *= ratio;
		ReadActivity_BottomTextViewFontHeight += (ratio - 1) * 5;
		ReadActivity_BookmarkImageViewRightMargin *= ratio;
		ReadActivity_BatteryViewWidth *= ratio;
		ReadActivity_LeftMargin *= ratio;
		ReadActivity_RightMargin *= ratio;
		ReadActivity_TopMargin *= ratio;
		ReadActivity_BottomMargin *= ratio;
		ReadActivity_LineMargin *= ratio;
		
		ReadSetting_TextViewFontHeight += (ratio - 1) * 5; 
		ReadSetting_TextViewPercentFontHeight += (ratio - 1) * 5;
		ReadSetting_LeftMargin *= ratio;
		ReadSetting_RightMargin *= ratio;
		ReadSetting_BrightSeekBarLeftMargin *= ratio;
		ReadSetting_BrightSeekBarRightMargin *= ratio;
		ReadSetting_ChapterSeekBarLeftMargin *= ratio;
		ReadSetting_ChapterSeekBarRightMargin *= ratio;
		ReadSetting_BackImageSelectControlHeight *= ratio;
		ReadSetting_TAB_BTN_IMAGE_Height *= ratio;
		ReadSetting_TAB_BTN_TEXT_SIZE += (ratio - 1) * 5;
		 
		MainActivity_ChannelName_Offset *= ratio;
		MainActivity_BookShelfName_Offset *= ratio;
		
		CatalogActivity_TextFontHeight += (ratio - 1) * 5;
		// The catalog name sizes also shift additively: 18 at ratio 2 becomes 23, not 36.
		CatalogActivity_BookName_Size += (ratio - 1) * 5;
		CatalogActivity_AuthorName_Size += (ratio - 1) * 5;
		
		FeePageHeight *= ratio;
		 
		About_logo_width *= ratio;
		About_logo_height *= ratio;
		About_logo_margin_top *= ratio;
		
		About_version_margin_top *= ratio;
		
		About_erweima_width_height *= ratio;
		About_erweima_margin_top *= ratio;
		
		About_weixin_margin_top *= ratio;
		// About_button_title_font is the only About page value shifted additively, like the other
		// font sizes; the rest of that page's values are multiplied.
		About_button_title_font += (ratio - 1) * 5;
		
		About_tel_width *= ratio;
		About_tel_height *= ratio;
		About_tel_margin_top *= ratio;
		
		About_email_width *= ratio;
		About_email_height *= ratio;
		About_email_margin_top *= ratio;
	}
}
