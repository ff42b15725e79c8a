package io.tormera.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int maxTextSize = 2130903473;
        public static final int minTextSize = 2130903487;
        public static final int stepSize = 2130903636;
    }
    public static final class color {
        private color() {
        }

        public static final int pg_banner_background_color = 2131034337;
        public static final int pg_banner_on_background_color = 2131034338;
        public static final int pg_banner_on_background_secondary_color = 2131034339;
        public static final int pg_banner_on_primary_color = 2131034340;
        public static final int pg_banner_primary_color = 2131034341;
        public static final int pg_chaser_ad_view_description_text = 2131034342;
        public static final int pg_chaser_ad_view_product_text = 2131034343;
        public static final int pg_chaser_background_color = 2131034344;
    }
    public static final class dimen {
        private dimen() {
        }

        public static final int banner_ad_cta_progress_bar_size = 2131099737;
        public static final int banner_ad_height = 2131099738;
        public static final int banner_ad_view_cta_text_size = 2131099739;
        public static final int banner_ad_view_get_vertical_margin = 2131099740;
        public static final int banner_ad_view_icon_size = 2131099741;
        public static final int banner_ad_view_margin = 2131099742;
        public static final int banner_ad_view_product_description_max_size = 2131099743;
        public static final int banner_ad_view_product_description_min_size = 2131099744;
        public static final int banner_ad_view_product_name_max_size = 2131099745;
        public static final int banner_ad_view_product_name_min_size = 2131099746;
        public static final int banner_ad_view_rounded_corners = 2131099747;
        public static final int banner_ad_width = 2131099748;
        public static final int chaser_ad_view_button_height = 2131099762;
        public static final int chaser_ad_view_close_padding = 2131099763;
        public static final int chaser_ad_view_close_size = 2131099764;
        public static final int chaser_ad_view_cta_progress_bar_size = 2131099765;
        public static final int chaser_ad_view_cta_text_size = 2131099766;
        public static final int chaser_ad_view_icon_size = 2131099767;
        public static final int chaser_ad_view_inner_margin = 2131099768;
        public static final int chaser_ad_view_long_button_width = 2131099769;
        public static final int chaser_ad_view_margin = 2131099770;
        public static final int chaser_ad_view_max_width = 2131099771;
        public static final int chaser_ad_view_min_width = 2131099772;
        public static final int chaser_ad_view_short_button_width = 2131099773;
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int baseline_chevron_left = 2131165325;
        public static final int baseline_close = 2131165326;
        public static final int baseline_close_white = 2131165327;
        public static final int baseline_notification = 2131165328;
        public static final int close = 2131165339;
        public static final int info = 2131165430;
        public static final int next_reward = 2131165585;
        public static final int no_connection = 2131165586;
        public static final int tormera_ad_rounded = 2131165601;
        public static final int reward = 2131165606;
        public static final int reward_circle = 2131165607;
        public static final int round_button = 2131165608;
        public static final int round_button_bg = 2131165609;
        public static final int rounded_outline = 2131165610;
        public static final int skip = 2131165611;
        public static final int sound = 2131165612;
        public static final int sound_off = 2131165613;
    }
    public static final class id {
        private id() {
        }

        public static final int pg_banner_cta_fl = 2131231283;
        public static final int pg_banner_cta_iv = 2131231284;
        public static final int pg_banner_cta_pb = 2131231285;
        public static final int pg_banner_cta_tv = 2131231286;
        public static final int pg_banner_description_tv = 2131231287;
        public static final int pg_banner_product_icon_iv = 2131231288;
        public static final int pg_banner_product_name_tv = 2131231289;
        public static final int pg_banner_root_view = 2131231290;
        public static final int pg_chaser_close_iv = 2131231291;
        public static final int pg_chaser_cta_fl = 2131231292;
        public static final int pg_chaser_cta_iv = 2131231293;
        public static final int pg_chaser_cta_pb = 2131231294;
        public static final int pg_chaser_cta_tv = 2131231295;
        public static final int pg_chaser_description_tv = 2131231296;
        public static final int pg_chaser_product_icon_iv = 2131231297;
        public static final int pg_chaser_product_name_tv = 2131231298;
        public static final int pg_chaser_root_view = 2131231299;
    }
    public static final class layout {
        private layout() {
        }

        public static final int tormera_ad_view = 2131427470;
        public static final int tormera_chaser_view = 2131427471;
    }
    public static final class raw {
        private raw() {
        }

        public static final int confetti = 2131623940;
        public static final int confetti_landscape = 2131623941;
        public static final int htmljsbridge = 2131623944;
    }
    public static final class string {
        private string() {
        }

        public static final int browser_no_connection = 2131689519;
        public static final int buy = 2131689520;
        public static final int buy_for = 2131689521;
        public static final int close_and_lose_reward = 2131689525;
        public static final int continue_watching = 2131689571;
        public static final int device_type = 2131689579;
        public static final int init_error_internal_error = 2131689632;
        public static final int init_error_invalid_ads = 2131689633;
        public static final int init_error_invalid_api_key_for_bundle_id = 2131689634;
        public static final int init_error_invalid_api_key_format = 2131689635;
        public static final int init_error_invalid_response = 2131689636;
        public static final int install = 2131689637;
        public static final int lose_reward = 2131689638;
        public static final int ok = 2131689718;
        public static final int privacy_first = 2131689722;
        public static final int privacy_last = 2131689723;
        public static final int privacy_policy = 2131689724;
        public static final int privacy_policy_link = 2131689725;
        public static final int purchase_no_internet_connection_dialog_cancel_button = 2131689727;
        public static final int purchase_no_internet_connection_dialog_message = 2131689728;
        public static final int purchase_no_internet_connection_dialog_positive_button = 2131689729;
        public static final int purchase_no_internet_connection_dialog_title = 2131689730;
        public static final int show_error_already_showing = 2131689740;
        public static final int show_error_error_while_showing = 2131689741;
        public static final int show_error_force_closed_by_application = 2131689742;
        public static final int show_error_force_closed_by_system = 2131689743;
        public static final int show_error_internal_error = 2131689744;
        public static final int show_error_media_file_not_found = 2131689745;
        public static final int show_error_media_player_error = 2131689746;
        public static final int show_error_no_ad_assets_loaded = 2131689747;
        public static final int show_error_no_ad_available = 2131689748;
        public static final int show_error_no_ad_cached = 2131689749;
        public static final int show_error_no_ad_data_loaded = 2131689750;
        public static final int show_error_not_initialized = 2131689751;
        public static final int show_error_offline_ads_disabled = 2131689752;
        public static final int show_error_online_ads_disabled = 2131689753;
        public static final int show_error_skipped = 2131689754;
        public static final int subscribe = 2131689756;
        public static final int subscribe_for = 2131689757;
        public static final int three_offers_pricing_description = 2131689761;
        public static final int two_offers_pricing_description = 2131689894;
        public static final int user_acquisition_no_internet_connection_dialog_cancel_button = 2131689896;
        public static final int user_acquisition_no_internet_connection_dialog_message = 2131689897;
        public static final int user_acquisition_no_internet_connection_dialog_positive_button = 2131689898;
        public static final int user_acquisition_no_internet_connection_dialog_title = 2131689899;
        public static final int watch_to_end = 2131689902;
    }
    public static final class styleable {
        private styleable() {
        }

        public static final int AutoResizeTextView_maxTextSize = 0;
        public static final int AutoResizeTextView_minTextSize = 1;
        public static final int AutoResizeTextView_stepSize = 2;
        public static final int[] AutoResizeTextView = { 2130903473, 2130903487, 2130903636 };
    }
}
