/*
 * Marks a home list update as a pull-down refresh (1) or a pull-up load-more (2).
 */
package so.zudui.constants;

public interface HomeUpdateConditions {

	//下拉刷新的常量
	int UPDATE_REFRESH = 1;
	//上拉更多的常量
	int UPDATE_MORE = 2;
}
