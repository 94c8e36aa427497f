package com.ixralin.FentaLiaSDK;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    public static final class attr {
    }
    public static final class color {
        public static int theme=0x7f040000;
    }
    public static final class dimen {
        public static int loading_view_progress_size=0x7f050000;
        public static int loading_view_margin_layout=0x7f050001;
        public static int loading_view_margin_right=0x7f050002;

    }
    public static final class drawable {
        public static int ai_icon=0x7f020000;
        public static int apk_file_icon=0x7f020001;
        public static int audio_icon=0x7f020002;
        public static int c_icon=0x7f020003;
        public static int chm_file_icon=0x7f020004;
        public static int common_listview_headview_red_arrow=0x7f020005;
        public static int common_progressbar=0x7f020006;
        public static int compressed_icon=0x7f020007;
        public static int compressed_icon_7=0x7f020008;
        public static int compressed_icon_rar=0x7f020009;
        public static int csv_icon=0x7f02000a;
        public static int directory_icon=0x7f02000b;
        public static int epub_icon=0x7f02000c;
        public static int exe_icon=0x7f02000d;
        public static int fla_icon=0x7f02000e;
        public static int html_icon=0x7f02000f;
        public static int icon=0x7f020010;
        public static int icon_back=0x7f020011;
        public static int ipa_icon=0x7f020012;
        public static int java_icon=0x7f020013;
        public static int option_folder_icon=0x7f020014;
        public static int pdf_icon=0x7f020015;
        public static int php_icon=0x7f020016;
        public static int picture_icon=0x7f020017;
        public static int ppt_icon=0x7f020018;
        public static int progressbar_color=0x7f020019;
        public static int psd_picture_icon=0x7f02001a;
        public static int rtf_icon=0x7f02001b;
        public static int swf_icon=0x7f02001c;
        public static int txt_icon=0x7f02001d;
        public static int unknow_file_icon=0x7f02001e;
        public static int vedio_icon=0x7f02001f;
        public static int word_icon=0x7f020020;
        public static int xap_icon=0x7f020021;
        public static int xls_icon=0x7f020022;

    }
    public static final class id {
        public static int head_layout=0x7f080000;
        public static int left_text=0x7f080001;
        public static int title_text=0x7f080002;
        public static int right_text=0x7f080003;
        public static int webview=0x7f080004;
        public static int status_bar_latest_event_content=0x7f080005;
        public static int image=0x7f080006;
        public static int notificat_context=0x7f080008;
        public static int notificat_time=0x7f080009;
        public static int notificat_title=0x7f080007;
        public static int iv_listview_header_arrow=0x7f08000a;
        public static int pb_listview_header=0x7f08000b;
        public static int tv_listview_header_state=0x7f08000c;
        public static int tv_listview_header_last_update_time=0x7f08000d;
        public static int video_item_image=0x7f08000e;
        public static int video_item_label=0x7f08000f;
        public static int notificationImage=0x7f080010;
        public static int notificationTitle=0x7f080011;
        public static int notificationPercent=0x7f080012;
        public static int notificationProgress=0x7f080013;
        public static int update_progress=0x7f080014;
        public static int update_text=0x7f080015;
    }
    public static final class layout {
        public static int activity_push=0x7f030000;
        public static int item_push_notification=0x7f030001;
        public static int listview_footer=0x7f030002;
        public static int listview_header=0x7f030003;
        public static int loading_view=0x7f030004;
        public static int notification_item=0x7f030005;
        public static int softupdate_progress=0x7f030006;
    }
    public static final class string {
        public static int app_name=0x7f060000;
        public static int soft_update_no=0x7f060001;
        public static int soft_update_title=0x7f060002;
        public static int soft_update_info=0x7f060003;
        public static int soft_update_updatebtn=0x7f060004;
        public static int soft_update_later=0x7f060005;
        public static int soft_updating=0x7f060006;
        public static int soft_update_cancel=0x7f060007;
        public static int insert_card=0x7f060008;
        public static int down_fail=0x7f060009;
        public static int is_downing=0x7f06000a;
        public static int down_sucess=0x7f06000b;
        public static int version_name=0x7f06000c;
        public static int version_code=0x7f06000d;
        public static int test_device=0x7f06000e;
        public static int device_sdk=0x7f06000f;
        public static int crash_prompt=0x7f060010;
        public static int loading=0x7f060011;
        public static int load_more=0x7f060012;
        public static int next_rush=0x7f060013;
        public static int last_rush_time=0x7f060014;
        public static int rush_ing=0x7f060015;
        public static int loosen_rush=0x7f060016;
        public static int the_data_up_to_date=0x7f060017;
        public static int data_load_finish=0x7f060018;

    }
    public static final class style {
    	public static int AppBaseTheme=0x7f070000;
    	public static int AppTheme=0x7f070001;
    }
}
