package so.zudui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.launch.activity.R;
import so.zudui.option.CheckNewVersionPage;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void menu() {
		TestEnv.signIn("菜单");
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.list1);
		System.out.println("menu count " + menu.getAdapter().getCount());
		home.getSlidingMenu().showMenu();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		System.out.println("menu showing " + home.getSlidingMenu().isMenuShowing());
		menu.performItemClick(menu.getChildAt(1), 1, 0);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		menu.performItemClick(menu.getChildAt(2), 2, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("next " + next);
		CheckNewVersionPage page = Robolectric.buildActivity(CheckNewVersionPage.class, next).setup().get();
		final Button download = (Button) page.findViewById(R.id.check_version_page_button_download);
		TestEnv.waitUntil(() -> download.isShown());
		System.out.println(so.zudui.start.Start.describe(page));
		download.performClick();
		TestEnv.waitUntil(() -> "下载安装包失败,请尝试重新下载".equals(ShadowToast.getTextOfLatestToast()));
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
		menu.performItemClick(menu.getChildAt(3), 3, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> shadowOf(home).getNextStartedActivity() != null || home.isFinishing());
		System.out.println("finishing " + home.isFinishing());
	}
}
