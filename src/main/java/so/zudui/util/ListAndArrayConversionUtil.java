/*
 * Converts between String lists and arrays; arrayToList copies into an ArrayList, so unlike a
 * plain Arrays.asList view the result can grow.
 */
package so.zudui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List和数组互相转换的工具类
 */
public class ListAndArrayConversionUtil {

	/**
	 * List转为数组
	 */
	public static String[] listToArray(List<String> list) {
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 数组转为可修改的List
	 */
	public static List<String> arrayToList(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}
}
