/*
 * Holds one sliding-menu entry as a fixed pair of label text and image id, set once in the
 * constructor and only read afterwards.
 */
package so.zudui.slidingmenu;

/**
 * 侧滑菜单中的一项功能：名称和图标
 */
public class SubFunction {

	private String subFunctionName;
	private int subFunctionImageId;

	public SubFunction(String subFunctionName, int subFunctionImageId) {
		this.subFunctionName = subFunctionName;
		this.subFunctionImageId = subFunctionImageId;
	}

	public String getSubFunctionName() {
		return subFunctionName;
	}

	public int getSubFunctionImageId() {
		return subFunctionImageId;
	}
}
