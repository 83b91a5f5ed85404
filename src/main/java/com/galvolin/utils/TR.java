/*
 * Holds integer resource ids grouped by resource type in static nested classes, laid out like
 * Android's generated R class. Code refers to a resource as TR.type.name. Every plain field is a
 * non-final static int with no initializer, so it reads 0 until something assigns it at run time.
 * Zero is never a valid Android resource id. Only the styleable group is preset: it holds an
 * attribute array plus index fields that pick positions in that array.
 */
package com.galvolin.utils;

/**
 * The class is final and holds only static nested classes and fields, so it is never instantiated.
 */
public final class TR {
    /**
     * Animation ids for the tivic_ animation resources. Being non-final, each can be overwritten
     * at run time and reads 0 until then.
     */
    public static final class anim {
        public static int tivic_cycle;
        public static int tivic_fade_in;
        public static int tivic_fade_out;
        public static int tivic_shake;
        public static int tivic_stage_hide;
        public static int tivic_stage_show;
    }

    /**
     * Attribute ids whose names match the suffixes of the five CodeEditView index fields in
     * styleable. Like the other plain groups, they read 0 until assigned.
     */
    public static final class attr {
        public static int borderMargin;
        public static int borderNum;
        public static int borderSize;
        public static int textColor;
        public static int textSize;
    }

    /**
     * Colour ids for the gg_ colour resources. A caller that resolves one before it is assigned
     * passes 0, which no resource lookup accepts.
     */
    public static final class color {
        public static int gg_ashy;
        public static int gg_background;
        public static int gg_background_light_grey;
        public static int gg_black;
        public static int gg_blue;
        public static int gg_btn_verification_code_background;
        public static int gg_dark_blue;
        public static int gg_dark_grey;
        public static int gg_dark_orange;
        public static int gg_dialog_gray;
        public static int gg_gray;
        public static int gg_green;
        public static int gg_holo_green_light;
        public static int gg_login_loading_background;
        public static int gg_orange;
        public static int gg_pb_black;
        public static int gg_pb_end_blue;
        public static int gg_pb_gray;
        public static int gg_pb_light_gray;
        public static int gg_pb_start_blue;
        public static int gg_pb_white;
        public static int gg_share_background;
        public static int gg_text_gray;
        public static int gg_ui_orange;
        public static int gg_white;
    }

    /**
     * Dimension ids. Each field holds only an id, not a size; the real value has to be resolved
     * through the platform's resources using that id.
     */
    public static final class dimen {
        public static int gg_alert_size;
        public static int gg_dialog_min_width;
        public static int gg_eight_dp;
        public static int gg_eight_sp;
        public static int gg_eighteen_sp;
        public static int gg_eighty_dp;
        public static int gg_eighty_sp;
        public static int gg_eleven_dp;
        public static int gg_eleven_sp;
        public static int gg_fb_logo_height;
        public static int gg_fb_logo_width;
        public static int gg_fifteen_dp;
        public static int gg_fifteen_sp;
        public static int gg_fifty_dp;
        public static int gg_fifty_four_dp;
        public static int gg_fifty_two_dp;
        public static int gg_five_dp;
        public static int gg_fourteen_sp;
        public static int gg_fourty_dp;
        public static int gg_fourty_eight_dp;
        public static int gg_fourty_five_dp;
        public static int gg_fourty_sp;
        public static int gg_google_logo_height;
        public static int gg_google_logo_width;
        public static int gg_layout_value_12;
        public static int gg_layout_value_14;
        public static int gg_layout_value_16;
        public static int gg_layout_value_20;
        public static int gg_layout_value_24;
        public static int gg_layout_value_32;
        public static int gg_layout_value_36;
        public static int gg_layout_value_4;
        public static int gg_layout_value_8;
        public static int gg_logo_height;
        public static int gg_logo_width;
        public static int gg_nineteen_dp;
        public static int gg_one_dp;
        public static int gg_one_hundred_dp;
        public static int gg_one_hundred_eighty_dp;
        public static int gg_one_hundred_fifty_five_dp;
        public static int gg_one_hundred_fourty_five_dp;
        public static int gg_one_hundred_twenty_sp;
        public static int gg_seven_dp;
        public static int gg_seventeen_dp;
        public static int gg_seventeen_sp;
        public static int gg_seventy_dp;
        public static int gg_seventy_five_dp;
        public static int gg_share_image_size;
        public static int gg_six_dp;
        public static int gg_sixteen_sp;
        public static int gg_sixty_dp;
        public static int gg_ten_dp;
        public static int gg_ten_sp;
        public static int gg_text_size_large;
        public static int gg_text_size_normal;
        public static int gg_text_size_small;
        public static int gg_text_size_snormal;
        public static int gg_thirteen_dp;
        public static int gg_thirteen_sp;
        public static int gg_thirty_dp;
        public static int gg_thirty_six_dp;
        public static int gg_thirty_sp;
        public static int gg_thirty_two_dp;
        public static int gg_thirty_two_sp;
        public static int gg_three_dp;
        public static int gg_twelve_dp;
        public static int gg_twelve_sp;
        public static int gg_twenty_dp;
        public static int gg_twenty_eight_dp;
        public static int gg_twenty_five_dp;
        public static int gg_twenty_four_dp;
        public static int gg_twenty_four_sp;
        public static int gg_twenty_six_sp;
        public static int gg_twenty_sp;
        public static int gg_twenty_two_dp;
        public static int gg_twenty_two_sp;
        public static int gg_two_dp;
        public static int gg_two_hundred_fifty_dp;
        public static int gg_vk_logo_height;
        public static int gg_vk_logo_width;
    }

    /**
     * Drawable ids for the SDK's icons, shapes and backgrounds. They start at 0 and keep whatever
     * value is last assigned.
     */
    public static final class drawable {
        public static int gg_badge_background;
        public static int gg_btn_background;
        public static int gg_btn_payment_close;
        public static int gg_circle_indicator;
        public static int gg_circle_indicator_disable;
        public static int gg_circle_indicator_enable;
        public static int gg_circle_progress_background;
        public static int gg_circle_progress_foreground;
        public static int gg_icon_float;
        public static int gg_icon_float_background;
        public static int gg_icon_float_background_rl;
        public static int gg_icon_float_logout;
        public static int gg_icon_float_usercenter;
        public static int gg_icon_input_alert;
        public static int gg_icon_input_clear;
        public static int gg_icon_switch;
        public static int gg_loading_background;
        public static int gg_loading_progress_shape;
        public static int gg_shape_account_corner;
        public static int gg_shape_border_normal;
        public static int gg_shape_border_pressed;
        public static int gg_shape_corner_outline;
        public static int gg_shape_loginbutton_corner;
        public static int gg_stage_background;
        public static int gg_ui_btn_username_history_close;
        public static int gg_ui_btn_username_history_expand;
        public static int gg_ui_eye;
        public static int gg_ui_eye_not_click;
        public static int gg_ui_fast_register;
        public static int gg_ui_forget_password;
        public static int gg_ui_iv_close;
        public static int gg_ui_iv_id_number;
        public static int gg_ui_iv_phone;
        public static int gg_ui_iv_realname;
        public static int gg_ui_iv_return;
        public static int gg_ui_login_password;
        public static int gg_ui_login_user;
        public static int gg_ui_password_lock;
        public static int gg_ui_vistor;
    }

    /**
     * View ids used to find widgets inside the inflated layouts. A lookup by id 0 finds no view,
     * so these must be set before any such lookup.
     */
    public static final class id {
        public static int codeEditView;
        public static int edittext;
        public static int gg_agree_agreement_tv;
        public static int gg_box_username;
        public static int gg_box_username_history;
        public static int gg_bt_tourist_bind;
        public static int gg_btn_close;
        public static int gg_btn_confirm;
        public static int gg_btn_contacts_customer_service;
        public static int gg_btn_fast_registration;
        public static int gg_btn_forget_password;
        public static int gg_btn_get_validate_code;
        public static int gg_btn_guest_login;
        public static int gg_btn_identity_authentication;
        public static int gg_btn_identity_authentication_close;
        public static int gg_btn_login;
        public static int gg_btn_other_register_methods;
        public static int gg_btn_phone_registered_next;
        public static int gg_btn_register;
        public static int gg_btn_switch;
        public static int gg_btn_verification;
        public static int gg_download_image;
        public static int gg_download_progress_text;
        public static int gg_download_text;
        public static int gg_download_title;
        public static int gg_download_total;
        public static int gg_et_bind_verify_code;
        public static int gg_et_identity_authentication_id;
        public static int gg_et_identity_authentication_username;
        public static int gg_et_password;
        public static int gg_et_phone_number;
        public static int gg_et_share;
        public static int gg_et_username;
        public static int gg_et_verify_code;
        public static int gg_fl_float;
        public static int gg_fl_input_code;
        public static int gg_float_window;
        public static int gg_indicator;
        public static int gg_iv_close;
        public static int gg_iv_eye;
        public static int gg_iv_float;
        public static int gg_iv_name_clear;
        public static int gg_iv_password_alert;
        public static int gg_iv_password_clear;
        public static int gg_iv_password_prompt;
        public static int gg_iv_password_visible;
        public static int gg_iv_phone_number_alert;
        public static int gg_iv_phone_number_clear;
        public static int gg_iv_phone_number_prompt;
        public static int gg_iv_return;
        public static int gg_iv_share_image;
        public static int gg_iv_username_alert;
        public static int gg_iv_username_clear;
        public static int gg_iv_username_history;
        public static int gg_iv_username_prompt;
        public static int gg_iv_verify_close;
        public static int gg_iv_verify_code_alert;
        public static int gg_iv_verify_code_clear;
        public static int gg_lv_usernames;
        public static int gg_progress_dialog_text;
        public static int gg_progress_download;
        public static int gg_stage_container;
        public static int gg_title_check_login;
        public static int gg_title_register;
        public static int gg_title_verify_login;
        public static int gg_tv_check_verification_code_mobile;
        public static int gg_tv_content;
        public static int gg_tv_get_validate_code;
        public static int gg_tv_loginloading_user_name;
        public static int gg_tv_num_text;
        public static int gg_tv_payment_title;
        public static int gg_tv_resend;
        public static int gg_tv_share_appname;
        public static int gg_tv_share_caption;
        public static int gg_tv_share_description;
        public static int gg_tv_sharebtn;
        public static int gg_tv_title;
        public static int gg_tv_username;
        public static int gg_tx_agreement;
        public static int gg_tx_float_logout;
        public static int gg_tx_float_user_center;
        public static int gg_vp;
        public static int gg_webview_notify;
        public static int gg_webview_payment;
        public static int gg_webview_user_center;
    }

    /**
     * Layout ids that are passed to inflation or setContentView. They read 0 until assigned.
     */
    public static final class layout {
        public static int gg_check_phone_number_exist;
        public static int gg_download_service_dialog;
        public static int gg_download_service_status_bar;
        public static int gg_float_layout;
        public static int gg_float_layout_item;
        public static int gg_identity_authentication;
        public static int gg_login_loading;
        public static int gg_login_stage;
        public static int gg_notify_activity;
        public static int gg_notify_stage;
        public static int gg_origin_share_view;
        public static int gg_payment_activity;
        public static int gg_progress_dialog;
        public static int gg_register_by_phone_number_stage;
        public static int gg_register_stage;
        public static int gg_restore_password;
        public static int gg_stage_layout;
        public static int gg_tourist_bind;
        public static int gg_user_center_activity;
        public static int gg_username_history_listview_item;
        public static int gg_usernames_history_popwindow;
        public static int gg_verification_code;
    }

    /**
     * String ids covering both the gg_ and tivic_ prefixed strings. Each is an id used to fetch
     * text from resources, not the text itself.
     */
    public static final class string {
        public static int gg_bind_identity;
        public static int gg_check_update;
        public static int gg_contacts_customer_service;
        public static int gg_dialog_cancel;
        public static int gg_dialog_confirm;
        public static int gg_enter_the_verification_code_text;
        public static int gg_fast_registration;
        public static int gg_float_popup_item_cancel_account;
        public static int gg_float_popup_item_user_center;
        public static int gg_forget_password;
        public static int gg_get_verify_code;
        public static int gg_guest_login;
        public static int gg_identity_authentication;
        public static int gg_identity_authentication_brief_introduction_text;
        public static int gg_identity_authentication_id_hint;
        public static int gg_identity_authentication_id_text;
        public static int gg_identity_authentication_username_hint;
        public static int gg_identity_authentication_username_text;
        public static int gg_input_bind_phone;
        public static int gg_input_password_bind;
        public static int gg_input_register_account;
        public static int gg_input_register_password;
        public static int gg_input_verification_code;
        public static int gg_login;
        public static int gg_login_immediately;
        public static int gg_login_loading_user_name_text;
        public static int gg_new_version_update;
        public static int gg_notify_activity_close;
        public static int gg_other_register_methods;
        public static int gg_password_hint;
        public static int gg_pay_cancel_tips;
        public static int gg_pay_title;
        public static int gg_phone_number_hint;
        public static int gg_phone_number_not_exist;
        public static int gg_phone_registered_next_text;
        public static int gg_qq_login;
        public static int gg_register_agreement_document_text;
        public static int gg_register_agreement_text;
        public static int gg_register_confirm;
        public static int gg_register_password_hint;
        public static int gg_resend_code;
        public static int gg_resend_enter_verification_code;
        public static int gg_resend_password_by_confirm;
        public static int gg_resend_password_by_enter_password;
        public static int gg_resend_password_by_get_validate_code;
        public static int gg_restore_password_by_phone_number;
        public static int gg_switch_user_text;
        public static int gg_title_login;
        public static int gg_title_register;
        public static int gg_title_register_by_phone_number;
        public static int gg_title_register_success;
        public static int gg_title_restore_password;
        public static int gg_title_verification;
        public static int gg_tourist_bind_title;
        public static int gg_tv_resend_text;
        public static int gg_tx_agreement_document_text;
        public static int gg_tx_agreement_text;
        public static int gg_update;
        public static int gg_update_confirm;
        public static int gg_update_exit;
        public static int gg_update_retry;
        public static int gg_updating;
        public static int gg_username_hint;
        public static int gg_verification;
        public static int gg_weibo_login;
        public static int tivic_app_name;
        public static int tivic_code_blank;
        public static int tivic_code_format_incorrect;
        public static int tivic_confirm_password_blank;
        public static int tivic_confirm_password_differ;
        public static int tivic_confirm_password_format_incorrect;
        public static int tivic_displayname_blank;
        public static int tivic_email_blank;
        public static int tivic_email_format_incorrect;
        public static int tivic_error_guest_pay_refused;
        public static int tivic_exit_cancel;
        public static int tivic_exit_confirm;
        public static int tivic_exit_title;
        public static int tivic_guest_Login_check_failed;
        public static int tivic_guest_bind_mobile_cancel;
        public static int tivic_guest_bind_mobile_confirm;
        public static int tivic_guest_bind_mobile_text;
        public static int tivic_guest_bind_mobile_title;
        public static int tivic_id_card_format_error;
        public static int tivic_main_activity;
        public static int tivic_mobile_blank;
        public static int tivic_mobile_format_incorrect;
        public static int tivic_network_account_not_exist;
        public static int tivic_network_anti_addiction_error;
        public static int tivic_network_email_has_been_bound;
        public static int tivic_network_error_handling;
        public static int tivic_network_information_already_exists;
        public static int tivic_network_information_not_stored;
        public static int tivic_network_invalid_app;
        public static int tivic_network_invalid_information_submitted;
        public static int tivic_network_loading_identify;
        public static int tivic_network_loading_loading;
        public static int tivic_network_loading_login;
        public static int tivic_network_loading_pay;
        public static int tivic_network_login_username_password_error;
        public static int tivic_network_mobile_invalid;
        public static int tivic_network_not_available;
        public static int tivic_network_parameter_error;
        public static int tivic_network_phone_number_already_register;
        public static int tivic_network_timed_out;
        public static int tivic_network_unknown_error;
        public static int tivic_network_validation_failure;
        public static int tivic_password_blank;
        public static int tivic_password_format_incorrect;
        public static int tivic_permission_check_failed;
        public static int tivic_permission_checking;
        public static int tivic_permission_need_grant;
        public static int tivic_permission_need_manual;
        public static int tivic_permission_restart;
        public static int tivic_please_enter_id_number;
        public static int tivic_please_enter_name;
        public static int tivic_registered_phone_exist;
        public static int tivic_splash_duration;
        public static int tivic_splash_path_1;
        public static int tivic_splash_path_2;
        public static int tivic_splash_path_3;
        public static int tivic_splash_path_4;
        public static int tivic_splash_path_5;
        public static int tivic_update;
        public static int tivic_update_check_content_failed;
        public static int tivic_update_check_content_net_error;
        public static int tivic_update_check_title_failed;
        public static int tivic_update_check_title_net_error;
        public static int tivic_update_success_install;
        public static int tivic_usercente_cancel;
        public static int tivic_usercente_confirm;
        public static int tivic_usercente_message;
        public static int tivic_usercente_title;
        public static int tivic_usercenter_web_url_string;
        public static int tivic_usercenter_web_url_string_debug;
        public static int tivic_username_blank;
        public static int tivic_username_exists;
        public static int tivic_username_format_incorrect;
    }

    /**
     * Style and theme ids, applied when dialogs, buttons or activities are themed. They read 0
     * until set.
     */
    public static final class style {
        public static int tivic_common_button;
        public static int tivic_dialog_activity;
        public static int tivic_fullscreen_transparent_dialog;
        public static int tivic_link_button;
        public static int tivic_transparent_dialog;
    }

    /**
     * Unlike the groups above, this group ships with preset values. It pairs an attribute array
     * with index fields that address its elements.
     */
    public static final class styleable {
        /**
         * When this array is passed to obtainStyledAttributes, the returned TypedArray lists
         * values in this array's order. The index fields below therefore have to follow the same
         * order and stay within 0 to 4. The array reference is final, but its elements can still
         * be changed.
         */
        public static final int[] CodeEditView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
        /**
         * borderMargin is index 3, so it reads the fourth array element.
         */
        public static int CodeEditView_borderMargin = 3;
        /**
         * borderNum is index 4, the fifth and last element; an index of 5 or more would fall
         * outside the five-entry array.
         */
        public static int CodeEditView_borderNum = 4;
        /**
         * borderSize is index 2, the third element.
         */
        public static int CodeEditView_borderSize = 2;
        /**
         * textColor is index 0, the first element. If the array were reordered, this index and the
         * four others would all have to be updated to match.
         */
        public static int CodeEditView_textColor = 0;
        /**
         * textSize is index 1, the second element.
         */
        public static int CodeEditView_textSize = 1;
    }

    /**
     * XML resource ids. file_paths reads 0 until it is assigned at run time.
     */
    public static final class xml {
        public static int file_paths;
    }
}
