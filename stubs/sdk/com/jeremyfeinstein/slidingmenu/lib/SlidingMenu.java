// Stand-in for the SlidingMenu library's SlidingMenu view (not served on Maven Central): the menu
// lies behind the content at the left (or right) edge; showMenu moves the content aside to
// uncover it, showContent moves it back; a tap on the uncovered content closes the menu. No
// dragging, animation, shadow or fading: those setters only keep their values.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private int mode = LEFT;
	private int behindOffset = 0;
	private int behindWidth = 0;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth = 0;
	private Drawable shadowDrawable;
	private float fadeDegree = 0;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
	}

	public void setContent(View view) {
		// An open menu stays open when the content is swapped here; the library's setContent also
		// calls showContent, so the menu closes.
		contentFrame.removeAllViews();
		contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public int getMode() {
		return mode;
	}

	/** The width of content left in sight when the menu shows. */
	public void setBehindOffset(int pixels) {
		behindOffset = pixels;
		behindWidth = 0;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int pixels) {
		behindWidth = pixels;
		requestLayout();
	}

	public void setBehindWidthRes(int resId) {
		setBehindWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setShadowWidth(int pixels) {
		shadowWidth = pixels;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId, getContext().getTheme()));
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		placeContent();
	}

	public void showContent() {
		menuShowing = false;
		menuFrame.setVisibility(View.INVISIBLE);
		placeContent();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private int menuWidth(int width) {
		return behindWidth > 0 ? Math.min(behindWidth, width) : Math.max(0, width - behindOffset);
	}

	private void placeContent() {
		int shift = menuShowing ? menuWidth(getWidth()) : 0;
		contentFrame.setTranslationX(mode == RIGHT ? -shift : shift);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams menuParams = menuFrame.getLayoutParams();
		menuParams.width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		((LayoutParams) menuParams).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	// While the menu shows, a tap on the content still in sight closes the menu.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return menuShowing && onContent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (menuShowing && onContent(event)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean onContent(MotionEvent event) {
		float x = event.getX() - contentFrame.getTranslationX();
		return x >= contentFrame.getLeft() && x < contentFrame.getRight();
	}
}
