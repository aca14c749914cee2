/*
 * Orders City items by their sort letters with plain String comparison, which is case-sensitive.
 */
package so.zudui.util;

import java.util.Comparator;

import so.zudui.entity.City;

/**
 * 根据拼音来排列城市数据
 */
public class PinyinComparator implements Comparator<City> {
	
	/**
	 * 排序规则
	 */
	@Override
	public int compare(City o1, City o2) {
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
	
}
