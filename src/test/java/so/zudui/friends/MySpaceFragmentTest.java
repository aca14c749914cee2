/*
 * Tests the user's own space tab of HomePage: changing the avatar through an album pick and crop,
 * adding an album photo from the camera, a cancelled pick, the activity list by state, and the
 * friends and settings entries. The test answers every started-for-result intent itself, writing
 * the picture bytes where the intent says, so the fragment's upload and saving run as they would
 * after a real camera or crop app. Each change is checked in three places: the server's user
 * record, the in-memory main user and the local Users table.
 */
package so.zudui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.database.InsertUserInfoUtil;
import so.zudui.database.Users;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.space.MyImagePagerActivity;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

@RunWith(RobolectricTestRunner.class)
public class MySpaceFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private HomePage openMySpace(User me) {
		// The media provider is registered under the MediaStore authority before the page exists,
		// so that content uris the fragment hands to the camera or crop resolve to files that
		// write can open.
		Robolectric.setupContentProvider(TestEnv.MediaProvider.class, MediaStore.AUTHORITY);
		// Copies the signed-in user into the local Users table, which localColumn later reads.
		new InsertUserInfoUtil(app).insertUserInfo();
		HomePage home = Robolectric.buildActivity(HomePage.class, new Intent(app, HomePage.class)).setup().get();
		home.findViewById(R.id.home_page_tab_my_space).performClick();
		return home;
	}

	/** Picks "from the album" (0) or "take a photo" (1) in the dialog the fragment shows. */
	private ShadowActivity.IntentForResult pick(HomePage home, int item) {
		// Must follow the tap that shows the dialog; it then returns the intent the chosen item
		// started for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(home).getNextStartedActivityForResult();
	}

	private String localColumn(String uid, String column) {
		// Precondition: the uid must have a row. moveToFirst's result is not checked, so without a
		// row getString would fail.
		Cursor cursor = app.getContentResolver().query(Users.CONTENT_URI, new String[] {column}, "uid=?", new String[] {uid}, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	@Test
	public void changeAvatarAndAddAlbumPhotos() throws IOException {
		final User me = TestEnv.signIn("空间主人");
		HomePage home = openMySpace(me);
		assertEquals("空间主人", ((TextView) home.findViewById(R.id.myspace_activity_textview_name)).getText().toString());

		// avatar: the gallery gives a content uri, the crop app writes the file it was given
		final byte[] picture = TestEnv.png();
		Uri gallery = Uri.parse("content://media/external/images/media/7");
		// Reading the gallery uri through the content resolver then yields the picture bytes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(gallery, () -> new ByteArrayInputStream(picture));
		home.findViewById(R.id.myspace_activity_imageview_avatar).performClick();
		ShadowActivity.IntentForResult album = pick(home, 0);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The pick is answered with the gallery uri; the fragment must then start a crop on that
		// same uri.
		shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(gallery));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(gallery, crop.intent.getData());
		// The crop result intent carries no data, so the picture has to be written to the crop's
		// output before the result is delivered.
		write(crop.intent, picture);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		TestEnv.waitUntil(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar url from the server must match both the in-memory user and the local row.
		String avatar = new WebServiceUtil().queryUser(me.getUid()).getUpicUrl();
		assertEquals(avatar, me.getUpicUrl());
		assertEquals(avatar, localColumn(me.getUid(), "upicurl"));

		// album: the last cell adds a photo taken with the camera
		final GridView photos = (GridView) home.findViewById(R.id.myspace_activity_gridview_photos);
		// With no photos yet, the grid holds a single cell, and tapping it offers the album or
		// camera dialog.
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = pick(home, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's result intent is null, so the picture can only reach the fragment through
		// the output it named.
		write(camera.intent, picture);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestEnv.waitUntil(() -> "相册已更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, photos.getAdapter().getCount());
		String showImages = new WebServiceUtil().queryUser(me.getUid()).getShowImages();
		assertEquals(showImages, me.getShowImages());
		assertEquals(showImages, localColumn(me.getUid(), "showimages"));
		// One stored photo is expected here; String.split drops trailing empty strings, so a
		// trailing comma adds no piece.
		assertEquals(1, showImages.split(",").length - 1);

		// After the upload, cell 0 is the photo and opens the viewer with one image; the adding
		// cell has moved to index 1.
		photos.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(home).getNextStartedActivity();
		assertEquals(1, viewer.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES").length);
		Robolectric.buildActivity(MyImagePagerActivity.class, viewer).setup();

		// a cancelled pick
		photos.performItemClick(null, 1, 1);
		// A cancelled pick uploads nothing and only shows the "未读取照片" toast.
		shadowOf(home).receiveResult(pick(home, 0).intent, Activity.RESULT_CANCELED, null);
		assertEquals("未读取照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myActivitiesFriendsAndMenu() {
		User me = TestEnv.signIn("活动达人");
		int now = (int) (System.currentTimeMillis() / 1000);
		FriendSpacePageTest.publish(me.getUid(), "我的进行中", now - 60, 3600);
		FriendSpacePageTest.publish(me.getUid(), "我的将开始", now + 3600, 3600);
		FriendSpacePageTest.publish(me.getUid(), "我的已结束", now - 7200, 60);
		HomePage home = openMySpace(me);
		final ListView activities = (ListView) home.findViewById(R.id.myspace_activity_listview_activities);
		// The default state lists 2 rows: the running and the upcoming activity.
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 2);
		assertEquals("我的进行中", FriendSpacePageTest.activityName(activities, 0));
		home.findViewById(R.id.choose_status_finished).performClick();
		// The finished state also shows 2 rows: the one finished activity and a last row that only
		// reports there is no more.
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 2
				&& "我的已结束".equals(FriendSpacePageTest.activityName(activities, 0)));
		activities.getAdapter().getView(1, null, activities).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// Item 0 opens the details with condition 62, and the shared showing list holds the same
		// activity at index 0.
		activities.performItemClick(null, 0, 0);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityDetailsPage.class.getName(), details.getComponent().getClassName());
		assertEquals(62, details.getBundleExtra("bundle").getInt("condition"));
		assertEquals("我的已结束", EntityTableUtil.getMyShowingActivitiesList().get(0).getName());

		home.findViewById(R.id.myspace_activity_friends).performClick();
		assertEquals(AddFriendPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The friends entry only starts AddFriendPage; the sliding menu stays closed until the
		// setting entry is tapped.
		assertFalse(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.myspace_activity_setting).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
	}

	/** What the camera or crop app does with the picture: writes it where the intent says. */
	private void write(Intent intent, byte[] picture) throws IOException {
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A file uri is written at its path; any other uri goes to the file the test media
		// provider mapped for it, and an unmapped uri gives null here.
		FileOutputStream out = new FileOutputStream("file".equals(output.getScheme()) ? new File(output.getPath()) : TestEnv.MediaProvider.files.get(output));
		out.write(picture);
		out.close();
	}
}
