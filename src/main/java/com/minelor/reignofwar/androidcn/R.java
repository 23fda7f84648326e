package com.minelor.reignofwar.androidcn;

public final class R {

    public static final class anim {
        public static int skip_fadeout_anim = 2130772058;

        private anim() {
        }
    }

    public static final class color {
        public static int aliceblue = 2131034152;
        public static int antiquewhite = 2131034155;
        public static int aqua = 2131034156;
        public static int aquamarine = 2131034157;
        public static int azure = 2131034158;
        public static int beige = 2131034163;
        public static int bisque = 2131034164;
        public static int black = 2131034165;
        public static int black_overlay = 2131034167;
        public static int blanchedalmond = 2131034168;
        public static int blue = 2131034169;
        public static int blueviolet = 2131034170;
        public static int brown = 2131034177;
        public static int burlywood = 2131034182;
        public static int cadetblue = 2131034185;
        public static int chartreuse = 2131034190;
        public static int chocolate = 2131034192;
        public static int coral = 2131034193;
        public static int cornflowerblue = 2131034198;
        public static int cornsilk = 2131034199;
        public static int crimson = 2131034200;
        public static int cyan = 2131034201;
        public static int darkblue = 2131034205;
        public static int darkcyan = 2131034206;
        public static int darkgoldenrod = 2131034207;
        public static int darkgray = 2131034208;
        public static int darkgreen = 2131034209;
        public static int darkgrey = 2131034210;
        public static int darkkhaki = 2131034211;
        public static int darkmagenta = 2131034212;
        public static int darkolivegreen = 2131034213;
        public static int darkorange = 2131034214;
        public static int darkorchid = 2131034215;
        public static int darkred = 2131034216;
        public static int darksalmon = 2131034217;
        public static int darkseagreen = 2131034218;
        public static int darkslateblue = 2131034219;
        public static int darkslategray = 2131034220;
        public static int darkslategrey = 2131034221;
        public static int darkturquoise = 2131034222;
        public static int darkviolet = 2131034223;
        public static int deeppink = 2131034224;
        public static int deepskyblue = 2131034225;
        public static int dimgray = 2131034268;
        public static int dimgrey = 2131034269;
        public static int dodgerblue = 2131034270;
        public static int firebrick = 2131034273;
        public static int floralwhite = 2131034274;
        public static int forestgreen = 2131034277;
        public static int fuchsia = 2131034278;
        public static int gainsboro = 2131034279;
        public static int ghostwhite = 2131034280;
        public static int gold = 2131034281;
        public static int goldenrod = 2131034282;
        public static int gray = 2131034283;
        public static int green = 2131034284;
        public static int greenyellow = 2131034285;
        public static int grey = 2131034286;
        public static int honeydew = 2131034289;
        public static int hotpink = 2131034290;
        public static int indianred = 2131034291;
        public static int indigo = 2131034292;
        public static int ivory = 2131034293;
        public static int khaki = 2131034294;
        public static int lavender = 2131034295;
        public static int lavenderblush = 2131034296;
        public static int lawngreen = 2131034297;
        public static int lemonchiffon = 2131034298;
        public static int light_blue_600 = 2131034299;
        public static int light_blue_900 = 2131034300;
        public static int light_blue_A200 = 2131034301;
        public static int light_blue_A400 = 2131034302;
        public static int lightblue = 2131034303;
        public static int lightcoral = 2131034304;
        public static int lightcyan = 2131034305;
        public static int lightgoldenrodyellow = 2131034306;
        public static int lightgray = 2131034307;
        public static int lightgreen = 2131034308;
        public static int lightgrey = 2131034309;
        public static int lightpink = 2131034310;
        public static int lightsalmon = 2131034311;
        public static int lightseagreen = 2131034312;
        public static int lightskyblue = 2131034313;
        public static int lightslategray = 2131034314;
        public static int lightslategrey = 2131034315;
        public static int lightsteelblue = 2131034316;
        public static int lightyellow = 2131034317;
        public static int lime = 2131034318;
        public static int limegreen = 2131034319;
        public static int linen = 2131034320;
        public static int magenta = 2131034639;
        public static int maroon = 2131034640;
        public static int mediumaquamarine = 2131034745;
        public static int mediumblue = 2131034746;
        public static int mediumorchid = 2131034747;
        public static int mediumpurple = 2131034748;
        public static int mediumseagreen = 2131034749;
        public static int mediumslateblue = 2131034750;
        public static int mediumspringgreen = 2131034751;
        public static int mediumturquoise = 2131034752;
        public static int mediumvioletred = 2131034753;
        public static int midnightblue = 2131034754;
        public static int mintcream = 2131034755;
        public static int mistyrose = 2131034756;
        public static int moccasin = 2131034757;
        public static int navajowhite = 2131034809;
        public static int navy = 2131034810;
        public static int oldlace = 2131034814;
        public static int olive = 2131034815;
        public static int olivedrab = 2131034816;
        public static int orange = 2131034817;
        public static int orangered = 2131034818;
        public static int orchid = 2131034819;
        public static int palegoldenrod = 2131034820;
        public static int palegreen = 2131034821;
        public static int paleturquoise = 2131034822;
        public static int palevioletred = 2131034823;
        public static int papayawhip = 2131034824;
        public static int peachpuff = 2131034825;
        public static int peru = 2131034826;
        public static int pink = 2131034827;
        public static int plum = 2131034828;
        public static int powderblue = 2131034829;
        public static int purple = 2131034838;
        public static int red = 2131034840;
        public static int rosybrown = 2131034843;
        public static int royalblue = 2131034844;
        public static int saddlebrown = 2131034845;
        public static int salmon = 2131034846;
        public static int sandybrown = 2131034847;
        public static int seagreen = 2131034848;
        public static int seashell = 2131034849;
        public static int sienna = 2131034854;
        public static int silver = 2131034855;
        public static int skyblue = 2131034856;
        public static int slateblue = 2131034857;
        public static int slategray = 2131034858;
        public static int slategrey = 2131034859;
        public static int snow = 2131034860;
        public static int springgreen = 2131034861;
        public static int steelblue = 2131034862;
        public static int tan = 2131034869;
        public static int teal = 2131034870;
        public static int thistle = 2131034881;
        public static int tomato = 2131034882;
        public static int turquoise = 2131034894;
        public static int violet = 2131034895;
        public static int wheat = 2131034900;
        public static int white = 2131034901;
        public static int whitesmoke = 2131034908;
        public static int yellow = 2131034913;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131165346;
        public static int bot_guide_elva = 2131165350;
        public static int edit_text_shape = 2131165364;
        public static int icon = 2131165374;
        public static int mm_title_back_btn = 2131165393;
        public static int mm_title_back_focused = 2131165394;
        public static int mm_title_back_normal = 2131165395;
        public static int mm_title_back_pressed = 2131165396;
        public static int mmtitle_bg_alpha = 2131165397;
        public static int movie_skip_btn_shape = 2131165398;
        public static int mycamera_bg = 2131165409;
        public static int mycamera_cancel = 2131165410;
        public static int mycamera_ok = 2131165411;
        public static int mycamera_take_photo = 2131165412;
        public static int notification_icon = 2131165425;
        public static int notify_panel_notification_icon_bg = 2131165430;
        public static int privacyground = 2131165432;
        public static int skip = 2131165433;
        public static int splash = 2131165434;

        private drawable() {
        }
    }

    public static final class id {
        public static int appIcon = 2131230897;
        public static int approveCellular = 2131230898;
        public static int btn_agree = 2131230923;
        public static int btn_disagree = 2131230924;
        public static int buttonRow = 2131230927;
        public static int button_back = 2131230928;
        public static int cancelButton = 2131230929;
        public static int description = 2131230978;
        public static int downloaderDashboard = 2131231004;
        public static int gameLayout = 2131231061;
        public static int include1 = 2131231087;
        public static int include2 = 2131231088;
        public static int mycamera_cancel = 2131231230;
        public static int mycamera_ok = 2131231231;
        public static int mycamera_preview_view = 2131231232;
        public static int mycamera_take_photo = 2131231233;
        public static int notificationLayout = 2131231246;
        public static int pauseButton = 2131231285;
        public static int preview_view = 2131231293;
        public static int progressAsFraction = 2131231295;
        public static int progressAsPercentage = 2131231296;
        public static int progressAverageSpeed = 2131231297;
        public static int progressBar = 2131231298;
        public static int progressTimeRemaining = 2131231299;
        public static int progress_bar = 2131231300;
        public static int progress_bar_frame = 2131231301;
        public static int progress_text = 2131231304;
        public static int read_text = 2131231308;
        public static int resumeOverCellular = 2131231316;
        public static int statusText = 2131231386;
        public static int textPausedParagraph1 = 2131231421;
        public static int textPausedParagraph2 = 2131231422;
        public static int text_1 = 2131231429;
        public static int textview_title = 2131231439;
        public static int time_remaining = 2131231670;
        public static int title = 2131231671;
        public static int viewfinder_view = 2131231744;
        public static int wifiSettingsButton = 2131231764;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_capture = 2131427357;
        public static int activity_title = 2131427358;
        public static int game_layout = 2131427426;
        public static int gcm_msg_layout = 2131427427;
        public static int myalertdialog_layout = 2131427476;
        public static int mycamera = 2131427477;
        public static int mycamera_bottom = 2131427478;
        public static int obbdownloader = 2131427485;
        public static int status_bar_ongoing_event_progress_bar = 2131427508;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131492864;
        public static int app_icon_background = 2131492865;
        public static int app_icon_foreground = 2131492866;
        public static int app_icon_round = 2131492867;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int attack = 2131623936;
        public static int dingdong = 2131623937;

        private raw() {
        }
    }

    public static final class string {
        public static int APP_SUB_PATH = 2131689472;
        public static int DOC_SUB_PATH = 2131689473;
        public static int PreferenceName = 2131689474;
        public static int app_id = 2131689547;
        public static int app_name = 2131689548;
        public static int contact_us = 2131689557;
        public static int dialog_msg_billing_not_supported = 2131689558;
        public static int dialog_msg_cannot_connect = 2131689559;
        public static int dialog_msg_exit_game = 2131689560;
        public static int dialog_msg_gcm_error_account_missing = 2131689561;
        public static int dialog_msg_gcm_error_authentication_failed = 2131689562;
        public static int dialog_msg_need_mount_sd = 2131689563;
        public static int dialog_msg_obb_missing = 2131689564;
        public static int dialog_msg_payment_purchased = 2131689565;
        public static int dialog_msg_sd_space_not_enough = 2131689566;
        public static int dialog_msg_unzip_failed = 2131689567;
        public static int dialog_msg_unzipping_file = 2131689568;
        public static int dialog_title_billing_not_supported = 2131689569;
        public static int dialog_title_cannot_connect = 2131689570;
        public static int dialog_title_gcm_error = 2131689571;
        public static int dialog_title_unzipping_file = 2131689572;
        public static int game_view_content_description = 2131689577;
        public static int gms_app_id = 2131689578;
        public static int google_app_id = 2131689579;
        public static int google_billing_help_url = 2131689580;
        public static int google_client_id = 2131689581;
        public static int language = 2131689596;
        public static int learn_more = 2131689597;
        public static int local_notification_title = 2131689598;
        public static int no = 2131689670;
        public static int ok = 2131689671;
        public static int open_url_tip = 2131689672;
        public static int remind_me_later = 2131689730;
        public static int send_mail_tip = 2131689732;
        public static int sorry = 2131689733;
        public static int yes = 2131689958;

        private string() {
        }
    }

    public static final class style {
        public static int ButtonBackground = 2131755284;
        public static int NotificationText = 2131755321;
        public static int NotificationTextShadow = 2131755322;
        public static int NotificationTitle = 2131755323;
        public static int Theme_Dialog_Custom = 2131755741;
        public static int exit_dialog = 2131756105;
        public static int transparent_dialog = 2131756108;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
