package so.zudui.scrollwheel;

/**
 * Wheel scrolled listener interface.
 * <p> onScrollingStarted() method is called when the wheel view starts to scroll,
 *     onScrollingFinished() when the wheel view is idled.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling WheelView is started.
     * @param wheel the wheel view that was scrolled.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling WheelView is finished.
     * @param wheel the wheel view that was scrolled.
     */
    void onScrollingFinished(WheelView wheel);
}
