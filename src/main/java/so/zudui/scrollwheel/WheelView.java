/*
 * Draws a vertical picker whose whole state is currentItem plus scrollOffset, the pixel shift of
 * the row grid. Drags, flings and snap animations all feed doScroll. doScroll adds the delta,
 * moves currentItem whenever the offset passes half a row, and notifies the listeners. The
 * Scroller only produces positions, which computeScroll turns into deltas using lastScrollY. When
 * nothing is moving and the offset is not zero, computeScroll starts a short scroll back to zero,
 * so every gesture ends centred on an item.
 */
package so.zudui.scrollwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轴选择控件
 * 显示adapter中的若干项,中间一项为当前项;手指拖动或快速滑动滚动,停下时对齐到某一项,
 * 点击上下的项则滚到该项。当前项改变时通知OnWheelChangedListener
 */
public class WheelView extends View {

	//可见的项数
	private static final int VISIBLE_ITEMS = 5;
	//文字大小(sp)
	private static final int TEXT_SIZE = 20;
	//当前项文字颜色
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	//其他项文字颜色
	private static final int OTHER_TEXT_COLOR = 0xFF888888;
	//中间选中框的颜色和边线颜色
	private static final int CENTER_COLOR = 0x2233B5E5;
	private static final int CENTER_LINE_COLOR = 0xFF33B5E5;
	//对齐动画时长(毫秒)
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter = null;
	private boolean isCyclic = false;
	private int currentItem = 0;
	//当前项相对中心的偏移(像素),向下拖动为正
	private float scrollOffset = 0;
	/**
	 * Twice the text size in pixels. Rows, the measured height and all snapping use this one
	 * value.
	 */
	private int itemHeight = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = null;
	private Paint centerPaint = null;
	private Scroller scroller = null;
	private VelocityTracker velocityTracker = null;
	/**
	 * The Scroller position already passed to doScroll. It is reset to 0 before each new scroll
	 * because every scroll here starts at y 0.
	 */
	private int lastScrollY = 0;
	private float lastTouchY = 0;
	private float downY = 0;
	private boolean isDragging = false;
	/**
	 * Set once a move passes the touch slop; if it is still false when the finger lifts, the
	 * gesture counts as a tap.
	 */
	private boolean isMoved = false;
	private int touchSlop = 0;
	private int minFlingVelocity = 0;
	private int maxFlingVelocity = 0;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The sp size is scaled to pixels, so the rows follow the user's font-size setting.
		textPaint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textPaint.getTextSize() * 2);
		centerPaint = new Paint();
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置新的数据,当前项回到第一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The new adapter may have fewer items, so the old index and offset are dropped rather
		// than clamped, and the listeners are not told.
		currentItem = 0;
		scrollOffset = 0;
		scroller.forceFinished(true);
		// A layout is requested because the widest item, and so the measured width, can change.
		requestLayout();
		invalidate();
	}

	/**
	 * 是否循环滚动(最后一项之后接第一项)
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * 改变当前项并通知监听器,循环时下标取模
	 */
	private void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Brings any index into 0 to count-1; for example, with 10 items -1 becomes 9 and 10
		// becomes 0.
		index = ((index % count) + count) % count;
		if (index == currentItem) {
			return;
		}
		int oldItem = currentItem;
		currentItem = index;
		// Loops over a copy, so a listener may add listeners while it is being notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldItem, currentItem);
		}
	}

	/**
	 * 滚动dy像素,越过半项时换当前项;不循环时停在两端
	 */
	private void doScroll(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		// The fractional item now at the centre. Dragging down by one row height moves the
		// position back by one item.
		float position = currentItem - scrollOffset / itemHeight;
		if (!isCyclic && (position < 0 || position > count - 1)) {
			// Clamping at the ends also stops any running fling or snap, so it does not keep
			// pushing against the edge.
			position = Math.max(0, Math.min(count - 1, position));
			scroller.forceFinished(true);
		}
		// Rounding keeps the offset within half a row; for example, position 3.6 gives item 4 and
		// an offset of +0.4 rows.
		int item = Math.round(position);
		scrollOffset = (item - position) * itemHeight;
		setCurrentItem(item);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on each frame while the scroller is active, and only the change since the last
		// frame is applied.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			invalidate();
		} else if (!isDragging && scrollOffset != 0) {
			//停下后对齐到最近的一项
			int distance = Math.round(-scrollOffset);
			if (distance == 0) {
				scrollOffset = 0;
			} else {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed with no items, so the parent does not act on them.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over vertical drags that start inside the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			isDragging = true;
			isMoved = false;
			downY = event.getY();
			lastTouchY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				isMoved = true;
			}
			// The move is applied even inside the slop; isMoved only decides between tap and drag
			// when the finger lifts.
			doScroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			lastScrollY = 0;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (!isMoved) {
				//点击某一项时滚到该项
				int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				// A cancel never selects by tap, and a tap on the centre row adds nothing beyond
				// the usual snap.
				if (items != 0 && event.getAction() == MotionEvent.ACTION_UP) {
					scroller.startScroll(0, 0, 0, Math.round(-items * itemHeight - scrollOffset), JUSTIFY_DURATION);
				}
			} else if (Math.abs(velocity) > minFlingVelocity) {
				//快速滑动,终点对齐到某一项
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				// The end point is rounded to whole rows, counted together with the current
				// offset, so the fling stops exactly on an item and needs no later snap.
				int finalY = Math.round((scrollOffset + scroller.getFinalY()) / itemHeight) * itemHeight;
				scroller.setFinalY(Math.round(finalY - scrollOffset));
			}
			// Recycled at every lift; the next event obtains a new tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the widest text plus one row height of spare room; the height fits exactly
		// VISIBLE_ITEMS rows.
		int width = getPaddingLeft() + getPaddingRight() + (int) getMaxTextWidth() + itemHeight;
		int height = getPaddingTop() + getPaddingBottom() + itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 最宽一项的文字宽度
	 */
	private float getMaxTextWidth() {
		if (adapter == null) {
			return 0;
		}
		// Starts from a digit-width estimate of the longest item, then measures at most the first
		// 100 items for their real width.
		float maxWidth = textPaint.measureText("0") * adapter.getMaximumLength();
		int count = Math.min(adapter.getItemsCount(), 100);
		for (int i = 0; i < count; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, textPaint.measureText(text));
			}
		}
		return maxWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		//中间的选中框
		centerPaint.setColor(CENTER_COLOR);
		canvas.drawRect(0, top, getWidth(), bottom, centerPaint);
		centerPaint.setColor(CENTER_LINE_COLOR);
		canvas.drawLine(0, top, getWidth(), top, centerPaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, centerPaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Rows drawn on each side of the centre, with one extra so that partly scrolled rows at
		// the edges are filled.
		int half = getHeight() / itemHeight / 2 + 1;
		// Shifts the baseline so the text is centred vertically on y.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Only the row within half a row of the centre is drawn dark and bold.
			boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
			//离中心越远越淡
			float fade = 1 - Math.abs(y - centerY) / (centerY + itemHeight);
			textPaint.setColor(isCenter ? CURRENT_TEXT_COLOR : OTHER_TEXT_COLOR);
			textPaint.setAlpha((int) (255 * Math.max(0.2f, fade)));
			textPaint.setFakeBoldText(isCenter);
			canvas.drawText(text, centerX, y + textOffset, textPaint);
		}
	}
}
