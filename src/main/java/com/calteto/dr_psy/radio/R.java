package com.calteto.dr_psy.radio;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int arrow_back = 2131099733;
        public static int badge_bg = 2131099734;
        public static int bg = 2131099736;
        public static int bitreyt_border_bottom = 2131099737;
        public static int bitreyt_border_top = 2131099738;
        public static int border_dashed = 2131099739;
        public static int close_notification = 2131099743;
        public static int close_notification_action_icon = 2131099744;
        public static int ex_pop_up = 2131099765;
        public static int faceboook = 2131099766;
        public static int google = 2131099767;
        public static int ic_call = 2131099770;
        public static int ic_notification_large = 2131099771;
        public static int ic_share = 2131099772;
        public static int ic_sms = 2131099773;
        public static int icon_bitreyt = 2131099774;
        public static int instagram = 2131099775;
        public static int logo_wide_translucent = 2131099776;
        public static int notification_music_icon = 2131099785;
        public static int oceana = 2131099790;
        public static int pause = 2131099791;
        public static int pause_notification_action_icon = 2131099792;
        public static int pause_notification_icon = 2131099793;
        public static int play = 2131099794;
        public static int play_bg = 2131099795;
        public static int play_notification_action_icon = 2131099796;
        public static int play_notification_icon = 2131099797;
        public static int polzunok = 2131099798;
        public static int share = 2131099799;
        public static int twitter = 2131099802;
        public static int view_menu = 2131099803;
        public static int vk = 2131099804;
        public static int youtube = 2131099805;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionCall = 2131165224;
        public static int actionSMS = 2131165225;
        public static int artistLogo = 2131165252;
        public static int artistName = 2131165253;
        public static int back = 2131165256;
        public static int badge = 2131165257;
        public static int btnClose = 2131165261;
        public static int btnPause = 2131165262;
        public static int btnPlay = 2131165263;
        public static int btn_play_pause_in_notification = 2131165264;
        public static int call = 2131165266;
        public static int call_to_studio = 2131165267;
        public static int closeContainer = 2131165276;
        public static int customNotificationSubTitle = 2131165282;
        public static int customNotificationTitle = 2131165283;
        public static int dragView = 2131165290;
        public static int drawer_layout = 2131165291;
        public static int equalizerView = 2131165295;
        public static int fb = 2131165299;
        public static int icon_bitreyt = 2131165309;
        public static int icon_sharing = 2131165312;
        public static int image = 2131165314;
        public static int imageView = 2131165315;
        public static int inst = 2131165317;
        public static int layout_sliding_info = 2131165320;
        public static int list = 2131165325;
        public static int menu = 2131165329;
        public static int news_feed = 2131165334;
        public static int news_feed_image = 2131165335;
        public static int news_feed_layout = 2131165336;
        public static int news_feed_text = 2131165337;
        public static int news_feed_time = 2131165338;
        public static int playContainer = 2131165353;
        public static int playPause = 2131165354;
        public static int radio_rus_rek = 2131165358;
        public static int rus_rek = 2131165362;
        public static int scrollView = 2131165366;
        public static int send_sms = 2131165378;
        public static int share = 2131165379;
        public static int sliding_layout = 2131165384;
        public static int sms = 2131165385;
        public static int songName = 2131165386;
        public static int stream_128_radio_button = 2131165395;
        public static int stream_64_radio_button = 2131165396;
        public static int stream_radio_group = 2131165397;
        public static int text_about_intro = 2131165418;
        public static int text_about_outro = 2131165419;
        public static int title = 2131165421;
        public static int twit = 2131165426;
        public static int vk = 2131165431;
        public static int volumeView = 2131165432;
        public static int volumeViewContainer = 2131165433;
        public static int webView = 2131165434;
        public static int youtube = 2131165438;

        private id() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131034187;
        public static int activity_vertical_margin = 2131034188;
        public static int bar_height = 2131034189;
        public static int content_margin = 2131034197;

        private dimen() {
        }
    }

    public static final class style {
        public static int AlertDialogCustom = 2131492866;
        public static int AppTheme = 2131492870;
        public static int RadioButton = 2131493042;

        private style() {
        }
    }

    public static final class string {
        public static int about = 2131427367;
        public static int app_name = 2131427368;
        public static int be_with_us = 2131427369;
        public static int bitreyt = 2131427370;
        public static int cannot_upload_news_details = 2131427371;
        public static int caution = 2131427372;
        public static int default_web_client_id = 2131427391;
        public static int did_you_forgot_us = 2131427392;
        public static int error_share_app = 2131427393;
        public static int forgot_notification_title = 2131427395;
        public static int gcm_defaultSenderId = 2131427396;
        public static int google_api_key = 2131427397;
        public static int google_app_id = 2131427398;
        public static int google_crash_reporting_api_key = 2131427399;
        public static int google_storage_bucket = 2131427400;
        public static int info_text = 2131427401;
        public static int link1 = 2131427402;
        public static int link2 = 2131427403;
        public static int listen = 2131427404;
        public static int menu_bitrate_title = 2131427405;
        public static int new_notification = 2131427406;
        public static int news_feed_header_title = 2131427407;
        public static int no_network_connection = 2131427408;
        public static int notification_channel_default = 2131427409;
        public static int notification_channel_system = 2131427410;
        public static int outro_text = 2131427411;
        public static int phone = 2131427412;
        public static int processing = 2131427413;
        public static int project_id = 2131427414;
        public static int share_message = 2131427416;
        public static int tap_to_play = 2131427418;
        public static int text2 = 2131427419;
        public static int today_news_feed = 2131427420;

        private string() {
        }
    }

    public static final class color {
        public static int app_icon_background_layer = 2130968604;
        public static int bgGrey = 2130968609;
        public static int colorAccent = 2130968618;
        public static int colorPrimary = 2130968619;
        public static int colorPrimaryDark = 2130968620;
        public static int darkRed = 2130968632;
        public static int ic_launcher_background = 2130968643;
        public static int textDarkGrey = 2130968679;
        public static int textGrey = 2130968680;
        public static int textRed = 2130968681;
        public static int volumeControlFilled = 2130968684;

        private color() {
        }
    }

    public static final class layout {
        public static int activity_main_v2 = 2131296284;
        public static int activity_news_detailed = 2131296285;
        public static int custom_notification = 2131296287;
        public static int layout_bitreyt = 2131296288;
        public static int layout_sliding_info = 2131296289;
        public static int news_feed_item = 2131296290;
        public static int notification_mediacontroller = 2131296297;

        private layout() {
        }
    }

    public static final class xml {
        public static int filepaths = 2131623936;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131361792;
        public static int ic_launcher = 2131361793;
        public static int ic_launcher_foreground = 2131361794;
        public static int ic_launcher_round = 2131361795;
        public static int pause_2_notification_action_icon = 2131361796;
        public static int pause_notification_action_icon = 2131361797;
        public static int pause_notification_action_image = 2131361798;

        private mipmap() {
        }
    }
}
