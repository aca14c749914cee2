/*
 * Holds a city's sort key. There is no setter, so the value comes from outside this class.
 */
package so.zudui.entity;

/**
 * 城市实体类
 */
public class City {

	private String sortLetters;  //拼音首字母,用于排序

	public City() {

	}

	public String getSortLetters() {
		return sortLetters;
	}

}
