/*
 * Wraps an array for WheelView, showing each element through its toString.
 */
package so.zudui.scrollwheel;

/**
 * 数组数据的滚轴adapter
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getMaximumLength() {
		int maxLength = 0;
		for (T item : items) {
			// Measured in characters of toString; for example, {"Mon", "Tues"} gives 4.
			maxLength = Math.max(maxLength, item.toString().length());
		}
		return maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index returns null, which WheelView skips when drawing and measuring.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
