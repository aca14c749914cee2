/*
 * Holds a list of venues, each exposing only its name; the list getter returns the field itself
 * rather than a copy.
 */
package so.zudui.entity;

import java.util.List;

/**
 * 场馆列表,json为{"shops":[...]}
 */
public class Shops {

	private List<Shop> shops;

	public List<Shop> getShopsList() {
		return shops;
	}

	public static class Shop {

		private String name;

		public Shop() {

		}

		public String getName() {
			return name;
		}

	}

}
