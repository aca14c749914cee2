/*
 * Generates the wheel's items on demand from the two bounds instead of storing them.
 */
package so.zudui.scrollwheel;

/**
 * min到max整数的滚轴adapter,每项为数字字符串
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getMaximumLength() {
		// Both ends are checked because a minus sign can make the smaller value longer; for
		// example, -10 to 5 gives 3.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1 to 12 gives 12 items; a max below min gives 0.
		return Math.max(0, maxValue - minValue + 1);
	}

	/**
	 * 超出范围(包括没有任何项)时返回null
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}
}
