/*
 * Holds the game-category list; each Game exposes only its id and icon through getters, and its
 * name field has no accessor at all.
 */
package so.zudui.entity;

import java.util.List;

/**
 * 游戏种类列表,json为{"games":[...]}
 */
public class Games {

	private List<Game> games;

	public List<Game> getGamesCategory() {
		return games;
	}

	public static class Game {

		private int id;
		private String name;
		private String icon;

		public Game() {

		}

		public int getId() {
			return id;
		}

		public String getIcon() {
			return icon;
		}

	}

}
