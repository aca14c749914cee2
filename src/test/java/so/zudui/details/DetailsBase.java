/*
 * Base for the activity details tests. Every test starts from TestEnv.init, activities are
 * published through WebServiceUtil with the fields InfoPickerPage fills, and ActivityDetailsPage
 * is opened with the condition and position its starters put in the intent. Text helpers flatten
 * visible TextViews into strings such as "a|b|", so whole screens, rows and dialogs can be
 * compared at once. inspect reads back from the backend what a step sent out as a push or a
 * reminder.
 */
package so.zudui.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/** What the details tests share: activities published as InfoPickerPage does, the page opened as its starters open it. */
abstract class DetailsBase {

	/**
	 * Seconds in a day, 86400, for start times given in seconds.
	 */
	static final int DAY = 24 * 3600;

	@Before
	public void setUp() {
		TestEnv.init();
	}

	static WebServiceUtil ws() {
		// A new WebServiceUtil on the application context each call; nothing is kept between
		// calls.
		return new WebServiceUtil(RuntimeEnvironment.getApplication());
	}

	/** Publishes for the main user what InfoPickerPage fills in, and returns the activity the server gives back. */
	static Activities.Activity publish(String name, int startsIn, int people, String tel, String... photos) {
		Activities.Activity a = new Activities.Activity();
		a.setCreateUserUid(EntityTableUtil.getMainUser().getUid());
		a.setName(name);
		a.setShopName("羽毛球馆");
		a.setAddress("长安街1号");
		a.setCity("北京市");
		a.setShoptel("010-1234");
		// startsIn counts seconds from now, so a negative value gives an activity that has already
		// started.
		a.setStartTime((int) (System.currentTimeMillis() / 1000) + startsIn);
		a.setDuration(7200);
		a.setPreNumber(people);
		a.setTelphone(tel);
		a.setIntroduce("一起打球");
		// The location is read as "latitude,longitude" from a system property with a fixed default
		// and split on the comma; a value without a comma makes at[1] throw.
		String[] at = System.getProperty("zudui.location", "39.915,116.404").split(",");
		a.setLatitude(Double.parseDouble(at[0]));
		a.setLongitude(Double.parseDouble(at[1]));
		a.setCustomBase64String("");
		a.setCreateUserPhotos("");
		List<String> newPhotos = new ArrayList<String>();
		for (String photo : photos) {
			newPhotos.add(photo);
		}
		a.setNewActivityPhotosList(newPhotos);
		EntityTableUtil.setPublishingActivity(a);
		// Publishing returns only a result code, 1000 on success, so the activity with its server
		// id is read back as the creator's latest.
		assertEquals(1000, ws().publishActivityWithPhotos());
		return ws().queryJustActivity(a.getCreateUserUid());
	}

	/** A user whose pushes the backend keeps under the device token "dev_<uid>". */
	static User signInWithDevice(String name) {
		User user = TestEnv.signIn(name);
		// The token "dev_<uid>" is the key that inspect("push", ...) uses to read this user's
		// pushes.
		assertEquals(1000, ws().updateDevToken(user.getUid(), "dev_" + user.getUid(), RuntimeEnvironment.getApplication()));
		return user;
	}

	/** Opens the details page as the home list does (condition 61, the activity's index in the list). */
	static ActivityDetailsPage openFromHome(Activities.Activity a) {
		List<Activities.Activity> home = new ArrayList<Activities.Activity>();
		home.add(a);
		// A one-item home list, so position 0 in the intent points at this activity.
		EntityTableUtil.setHomeActivitiesList(home);
		return open(61, 0);
	}

	static ActivityDetailsPage open(int condition, int position) {
		final ActivityDetailsPage page = Robolectric.buildActivity(ActivityDetailsPage.class, TestEnv.pageIntent(ActivityDetailsPage.class, condition, position)).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants);
		// The participants grid gets its adapter once the page has loaded the activity, so waiting
		// for it keeps tests from reading a half-filled page.
		TestEnv.waitUntil(() -> grid.getAdapter() != null);
		return page;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The visible texts under a view, each followed by "|". */
	static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		return texts.toString();
	}

	/** The texts of every row an adapter view's adapter makes. */
	static List<String> rows(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Each row is made fresh by the adapter with no view to reuse, so rows off screen are
			// read too.
			collect(adapter.getView(i, null, list), row);
			texts.add(row.toString());
		}
		return texts;
	}

	private static void collect(View view, StringBuilder row) {
		// Only a TextView's own visibility is checked; groups are descended into whatever their
		// visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			row.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), row);
			}
		}
	}

	static void click(AdapterView<?> list, int position) {
		// The view is made fresh for the position, and the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The dialog now showing that holds a view with this id. */
	static Dialog waitForDialog(final int id) {
		// The latest dialog must be showing and must hold the id, so an older dialog still on
		// screen is not taken.
		TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static Intent nextStarted(Activity page) {
		return shadowOf(page).getNextStartedActivity();
	}

	/** Push notices (kind "push", key a device token) or comment reminders (kind "remind", key a uid) the backend kept. */
	static String inspect(String kind, String key) {
		try (InputStream in = new URL(System.getProperty("zudui.server") + "/inspect/" + kind + "/" + key).openStream()) {
			// "\\A" matches only at the start of input, so next() returns the whole body; an empty
			// body makes next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			// A failed read fails the test.
			throw new AssertionError(e);
		}
	}
}
