/*
 * Static checks that each compile a fixed regular expression and report whether the entire input
 * string matches it.
 */
package so.zudui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	
	/**
	 * Because matches() needs the whole string to fit, only exactly eleven digits pass, e.g.
	 * "12345678901"; twelve digits fail.
	 */
	private static final String  REGEX_FOR_TEL = "(\\d{11})$";
	/**
	 * The star lets the empty string pass as a number.
	 */
	private static final String  REGEX_FOR_NUM = "^[0-9]*$";
	/**
	 * Any text after the first digit passes, as long as it holds no line break.
	 */
	private static final String  REGEX_FOR_START_WITH_NUM = "[0-9](.)*$";
	
	public static boolean checkTelNumber(String telInfo){
		// 空号码视为合法
		if (telInfo == null) {
			return true;
		}
		Pattern pattern = Pattern.compile(REGEX_FOR_TEL);
		Matcher match  = pattern.matcher(telInfo);
		return match.matches() || telInfo.equals("");
	}
	
	
	/**
	 * 检测数字
	 */
	public static boolean checkNum(String numString){
		Pattern pattern = Pattern.compile(REGEX_FOR_NUM);
		Matcher match  = pattern.matcher(numString);
		return match.matches();   
	}
	
	/**
	 * 检测以数字打头
	 */
	public static boolean checkStartWithNum(String string){
		Pattern pattern = Pattern.compile(REGEX_FOR_START_WITH_NUM);
		Matcher match  = pattern.matcher(string);
		return match.matches();   
	}
	
}
