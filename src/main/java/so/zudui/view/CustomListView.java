/*
 * A ListView that measures itself tall enough to show every row at once, so that a scrolling
 * parent does the scrolling instead.
 */
package so.zudui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView,高度为所有行的高度之和
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size lets the list report the full height of its rows. The
		// shift by 2 keeps the size inside the bits a MeasureSpec leaves for size, since the top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
