/*
 * Holds user-facing text for network errors, update checks, form validation, permission prompts,
 * splash, user-center and dialog screens as public static String fields that start out null.
 * ResourcesUtil.initResources fills each public field by reflection with the string resource named
 * "tivic_" plus the field name, so network_timed_out is read from tivic_network_timed_out.
 * VerifyUtil returns these fields as its error messages, so they stay null until that
 * initialisation has run.
 */
package com.galvolin.utils;

/**
 * Fields must stay public and static: the loader finds them with getFields, which sees only public
 * fields, and sets them with a null receiver, which works only for static fields; a failed set is
 * logged and the field keeps its old value.
 */
public class GalvolinString implements NotProguard {
	////////////////////////////////////////////////////////////
	// 网络请求消息 //
	////////////////////////////////////////////////////////////
	public static String network_timed_out;
	/**
	 * Renaming any field here needs the matching tivic_ string resource renamed too, otherwise the
	 * lookup fails, is logged, and the field stays null.
	 */
	public static String network_unknown_error;
	public static String network_error_handling;
	public static String network_information_not_stored;
	public static String network_information_already_exists;
	public static String network_account_not_exist;
	public static String network_invalid_information_submitted;
	public static String network_parameter_error;
	public static String network_email_has_been_bound;
	public static String network_mobile_invalid;
	public static String network_validation_failure;
	public static String network_phone_number_already_register;
	public static String network_login_username_password_error;
	public static String network_loading_login;
	public static String network_loading_pay;
	public static String network_loading_identify;
	public static String network_loading_loading;
	public static String network_not_available;
	public static String network_anti_addiction_error;

	public static String network_invalid_app;

	////////////////////////////////////////////////////////////
	// 更新中心的内容 //
	////////////////////////////////////////////////////////////
	public static String update;
	public static String update_check_title_failed;
	public static String update_check_content_failed;
	public static String update_check_title_net_error;
	public static String update_check_content_net_error;
	public static String update_success_install;

	////////////////////////////////////////////////////////////
	// 页面元素内容 //
	////////////////////////////////////////////////////////////

	public static String registered_phone_exist;
	public static String guest_Login_check_failed;

	public static String username_blank;

	public static String please_enter_name;

	public static String please_enter_id_number;

	public static String id_card_format_error;

	public static String username_format_incorrect;

	public static String username_exists;

	public static String mobile_blank;

	public static String mobile_format_incorrect;

	public static String code_blank;

	public static String code_format_incorrect;

	public static String confirm_password_blank;

	public static String confirm_password_differ;

	public static String confirm_password_format_incorrect;

	public static String password_blank;

	public static String password_format_incorrect;

	public static String email_blank;

	public static String email_format_incorrect;

	public static String displayname_blank;

	public static String error_guest_pay_refused;

	/////////////////////
	// permission //
	// 权限申请
	/////////////////////
	public static String permission_checking;

	public static String permission_check_failed;

	public static String permission_need_grant;

	public static String permission_need_manual;

	public static String permission_restart;

	////////////////////////////////////////////////////////////
	// 启动页面元素 //
	////////////////////////////////////////////////////////////
	public static String splash_duration;

	/**
	 * Like every field here this holds the resource text itself, not a resource id, so any number
	 * or path it carries reaches its reader as plain text.
	 */
	public static String splash_path_1;

	public static String splash_path_2;

	public static String splash_path_3;

	public static String splash_path_4;

	public static String splash_path_5;

	/////////////////////
	// main activity //
	// 主页面
	/////////////////////
	public static String main_activity;

	/////////////////////
	// usercenter //
	// 用户中心
	/////////////////////
	// 用户中心的链接
	public static String usercenter_web_url_string_debug;

	/**
	 * Addresses are loaded the same way as messages, so changing one means changing its tivic_
	 * string resource, not this class.
	 */
	public static String usercenter_web_url_string;

	/////////////////////
	// 关于页面
	/////////////////////
	public static String about_title;

	public static String about_content;

	////////////////////////
	// 对话框 //
	///////////////////////

	public static String exit_title;

	public static String exit_confirm;

	public static String exit_cancel;

	public static String usercente_title;

	public static String usercente_message;

	public static String usercente_confirm;

	public static String usercente_cancel;

	public static String guest_bind_mobile_title;

	public static String guest_bind_mobile_text;

	public static String guest_bind_mobile_confirm;

	public static String guest_bind_mobile_cancel;

}
