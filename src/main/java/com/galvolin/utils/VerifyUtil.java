/*
 * Validates form input; each check returns null when the value is valid or a GalvolinString
 * message otherwise, and those messages are null unless resources were initialised first.
 */
package com.galvolin.utils;

import java.util.regex.Pattern;

public class VerifyUtil {

	public static String checkUsername(String str) {
		if (str == null || str.trim().equals("")) {
			return GalvolinString.username_blank;
		}
		// The letter patterns test the raw string but the mobile pattern the trimmed one: "abc",
		// "12ab" and "ab12" pass, "1234" fails, and "10000000000" passes as an 11-digit mobile
		// number.
		if (Pattern.compile("(^[0-9]+[a-zA-Z]+[a-zA-Z0-9]*$)|(^[a-zA-Z]+[0-9]+[a-zA-Z0-9]*$)|^[a-zA-Z]+$").matcher(str).matches()
				|| Pattern.compile("^1[0-9]{10}$").matcher(str.trim()).matches()) {
			return null;
		} else {
			return GalvolinString.username_format_incorrect;
		}
	}

	public static String checkMobile(String str) {
		if (str == null || str.trim().equals("")) {
			return GalvolinString.mobile_blank;
		}
		if (Pattern.compile("^1[0-9]{10}$").matcher(str.trim()).matches()) {
			return null;
		} else {
			return GalvolinString.mobile_format_incorrect;
		}
	}

	public static String checkPassword(String str) {
		if (str == null || str.trim().equals("")) {
			return GalvolinString.password_blank;
		}
		// Not trimmed, so "abc123" passes but " abc123" fails; the value must be 6 to 32 ASCII
		// letters or digits.
		boolean result = Pattern.compile("^[0-9A-Za-z]{6,32}$").matcher(str).matches();
		System.out.println(result + "verify password : " );
		if (result) {
			return null;
		}
		return GalvolinString.password_format_incorrect;
	}

	public static String checkEmail(String str) {
		if (str == null || str.trim().equals("")) {
			return GalvolinString.email_blank;
		}
		if (!Pattern.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$").matcher(str).matches()) {
			return GalvolinString.email_format_incorrect;
		}
		return null;
	}
	
	public static String checkCode(String str) {
		if (str == null || str.trim().equals("")) {
			return GalvolinString.code_blank;
		}
		if (!Pattern.compile("^\\d{6}$").matcher(str).matches()) {
			return GalvolinString.code_format_incorrect;
		}
		
		return null;
	}

	public static String checkIdCard(String idCard){
		// idCard must be non-null; accepts 18 digits, or 17 digits followed by a lowercase x only.
		if(!Pattern.compile("^(\\d{18}|\\d{17}x)$").matcher(idCard).matches()){
			return idCard+GalvolinString.confirm_password_format_incorrect;
		}
		return null;
	}

	/**
	 * 不为空
	 */
	public static boolean notEmpty(String value){
		return value != null && !value.trim().equals("");
	}
}
