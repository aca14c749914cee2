// Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served on Maven Central):
// a SherlockFragmentActivity whose window holds a SlidingMenu; setContentView fills its content,
// setBehindContentView its menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean attached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view);
		attach();
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(view);
		attach();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** The action bar stays in place either way: only the content below it slides. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	/**
	 * The menu is attached as soon as either view is set; the library's activity throws
	 * IllegalStateException after onCreate unless both setContentView and setBehindContentView
	 * were called.
	 */
	private void attach() {
		if (!attached) {
			attached = true;
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
