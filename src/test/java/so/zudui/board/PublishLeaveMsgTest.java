/*
 * Tests publishing from HomePage's board tab, plus the single-picture viewer. A signed-in user
 * opens PublishLeaveMsgPage through HomePage's action bar. The test adds one photo from the
 * gallery and one from the camera by answering the page's result requests, views them, and
 * publishes. It then checks the result on the server and on the board. HomePage is paused and
 * stopped while publishing and restarted afterwards, which is when the board shows the new
 * message. A second publish without photos checks that no earlier photos are carried over.
 */
package so.zudui.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.LeaveMsgPicPager;
import so.zudui.messageboard.PublishLeaveMsgPage;
import so.zudui.publish.ChooseImagePagerActivity;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.webservice.WebServiceUtil;

/** Publish a board message with photos from HomePage's board tab; the single-picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class PublishLeaveMsgTest {

	@Before
	public void setUp() {
		TestEnv.init();
	}

	/** Taps the grid's add cell and picks the dialog's item (0 gallery, 1 camera); returns the request the page started. */
	static ShadowActivity.IntentForResult pick(PublishLeaveMsgPage page, int item) {
		GridView grid = (GridView) page.findViewById(R.id.publish_leave_msg_page_gridview_photos);
		// The add cell is always the last grid item.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 opens the gallery and item 1 the camera.
		shadowOf(dialog).clickOnItem(item);
		// The request is returned so the test can answer it with receiveResult.
		return shadowOf(page).getNextStartedActivityForResult();
	}

	/** HomePage's publish button, on the board tab, starts the page. */
	static ActivityController<PublishLeaveMsgPage> startPublishing(HomePage home) {
		// On the board tab, the action bar's text button starts publishing.
		home.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview_function).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PublishLeaveMsgPage.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PublishLeaveMsgPage.class, intent).setup();
	}

	static void confirm(PublishLeaveMsgPage page) {
		page.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview_function).performClick();
	}

	@Test
	public void publishWithGalleryAndCameraPhotos() throws IOException {
		User user = TestEnv.signIn("发布者");
		ActivityController<HomePage> homeController = BoardTest.home();
		final HomePage home = homeController.get();
		// Waits for the city, because the published message takes the city from the main user.
		TestEnv.waitUntil(() -> "北京市".equals(EntityTableUtil.getMainUser().getCity()));
		home.findViewById(R.id.home_page_tab_msg_board).performClick();
		ActivityController<PublishLeaveMsgPage> controller = startPublishing(home);
		// HomePage is paused and stopped, as Android does when the publish page covers it.
		homeController.pause().stop();
		final PublishLeaveMsgPage page = controller.get();
		final GridView grid = (GridView) page.findViewById(R.id.publish_leave_msg_page_gridview_photos);
		// Only the add cell.
		assertEquals(1, grid.getAdapter().getCount());

		// from the gallery: a content uri
		ShadowActivity.IntentForResult request = pick(page, 0);
		assertEquals(1000, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver returns the PNG for this URI when the page opens it.
		shadowOf(page.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(TestEnv.png()));
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// One photo plus the add cell; waited for because the photo may be added after
		// receiveResult returns.
		TestEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);

		// from the camera: written to the file the page named, no data back
		Robolectric.setupContentProvider(TestEnv.MediaProvider.class, MediaStore.AUTHORITY);
		request = pick(page, 1);
		assertEquals(1001, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The test writes the PNG to the file the page named, where the camera would write it.
		File output = PicFromMediaUtil.getFile();
		FileOutputStream out = new FileOutputStream(output);
		out.write(TestEnv.png());
		out.close();
		// With null data, the page must find the photo through the file, not the result intent.
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
		TestEnv.waitUntil(() -> grid.getAdapter().getCount() == 3);

		// nothing picked
		request = pick(page, 0);
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("未读取照片", ShadowToast.getTextOfLatestToast());
		// Cancelling leaves the grid unchanged.
		assertEquals(3, grid.getAdapter().getCount());

		// a photo opens the chosen photos full size
		grid.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(ChooseImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		// Here the condition is a plain int extra, not inside a "bundle" extra as on the other
		// pages.
		assertEquals(74, viewer.getIntExtra("condition", 0));
		String[] uris = viewer.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES");
		assertEquals(picked.toString(), uris[0]);
		// The camera photo is given as a file URI built from its path.
		assertEquals("file://" + output, uris[1]);
		ChooseImagePagerActivity chosen = Robolectric.buildActivity(ChooseImagePagerActivity.class, viewer).setup().get();
		// Two photos: the add cell is not part of the viewer.
		assertEquals(2, ((ViewPager) chosen.findViewById(R.id.photosPager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) chosen.findViewById(R.id.photosPager)).getCurrentItem());

		// text is needed; then it is published with the photos, the user's place and city
		confirm(page);
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.publish_leave_msg_page_edittext_content)).setText("周末去香山");
		confirm(page);
		// The page finishing is what shows the publish went through.
		TestEnv.waitUntil(page::isFinishing);
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		assertEquals(1000, webServiceUtil.queryLeaveMsgs(0));
		LeaveMessage msg = EntityTableUtil.getLeaveMessagesList().get(0);
		assertEquals("周末去香山", msg.getContent());
		assertEquals(user.getUid(), msg.getUid());
		assertEquals("北京市", msg.getCity());
		// Location comes from the main user; 1e-9 allows for double rounding.
		assertEquals(user.getLatitude(), msg.getLatitude(), 1e-9);
		assertEquals(user.getLongitude(), msg.getLongitude(), 1e-9);
		// The photo list starts with a comma: ",a,b" loses it through substring(1) and splits into
		// ["a","b"].
		String[] photos = msg.getPhotos().substring(1).split(",");
		assertEquals(2, photos.length);
		// The picture URL is the first photo.
		assertEquals(photos[0], msg.getPicUrl());

		// back on the board, it shows the new message on top, with its picture
		homeController.start().resume();
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.message_board_page_listview_msgs);
		final ListView list = ptr.getRefreshableView();
		// A message with a picture uses the pic_msg row ids.
		TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3
				&& "周末去香山".equals(BoardTest.text(list, 1, R.id.pic_msg_board_item_textview_content)));

		// publishing again without photos sends none of the earlier ones
		controller = startPublishing(home);
		((EditText) controller.get().findViewById(R.id.publish_leave_msg_page_edittext_content)).setText("只有文字");
		confirm(controller.get());
		final Activity second = controller.get();
		TestEnv.waitUntil(second::isFinishing);
		// Pause and resume run the same return path for the second message.
		homeController.pause().resume();
		TestEnv.waitUntil(() -> "只有文字".equals(BoardTest.text(list, 1, R.id.msg_board_item_textview_content)));
		assertEquals(1000, webServiceUtil.queryLeaveMsgs(0));
		// With no photos the list is just "," and the picture URL is empty.
		assertEquals(",", EntityTableUtil.getLeaveMessagesList().get(0).getPhotos());
		assertEquals("", EntityTableUtil.getLeaveMessagesList().get(0).getPicUrl());
	}

	@Test
	public void picPagerShowsItsPicture() {
		TestEnv.signIn("看图的人");
		LeaveMessage msg = BoardTest.post("一张图", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveMsgPicPager.class);
		Bundle bundle = new Bundle();
		// The viewer gets the URL inside a Bundle under the extra "bundle".
		bundle.putString("picUrl", msg.getPicUrl());
		intent.putExtra("bundle", bundle);
		LeaveMsgPicPager pager = Robolectric.buildActivity(LeaveMsgPicPager.class, intent).setup().get();
		final ImageView image = (ImageView) pager.findViewById(R.id.leave_msg_pic_imageview);
		// The picture loads after setup returns, so the test waits for a drawable.
		TestEnv.waitUntil(() -> image.getDrawable() != null);
		assertEquals(pager.getString(R.string.title_leave_msg_pic), pager.getTitle().toString());
	}
}
