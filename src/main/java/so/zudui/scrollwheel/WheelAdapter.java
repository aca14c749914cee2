package so.zudui.scrollwheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * Gets maximum item length.
     * @return the maximum length of the wheel items
     */
	int getMaximumLength();
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets an item at the specified position.
     *
     * @param index the item position
     *
     * @return the wheel item string
     */
    String getItem(int index);
}
