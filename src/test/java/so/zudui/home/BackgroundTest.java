/*
 * Tests the push receiver, NetWorkService and NetworkStateReceiver, each fed through broadcasts on
 * the Robolectric main looper. The looper is idled after every broadcast so the receivers have run
 * before the asserts. The push test checks that the bind result lands in the "PushInfo"
 * preferences and that messages become notifications only while a user is signed in. The network
 * test lets HomePage start the service, creates it so the receiver is registered, then flips the
 * shadow connectivity state. Losing the network closes chat. Regaining it logs chat in again,
 * binds push again and fetches the messages that arrived meanwhile. In the background the receiver
 * does nothing.
 */
package so.zudui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.android.pushservice.PushManager;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.chat.ChatSupport;
import so.zudui.database.MessageUtil;
import so.zudui.entity.User;
import so.zudui.launch.LaunchActivity;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.push.Utils;
import so.zudui.receiver.NetworkStateReceiver;
import so.zudui.service.NetWorkService;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.XmppTool;

/** The push receiver, NetWorkService and the network-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences pushInfo() {
		// The same preferences file the push receiver writes the bind result to.
		return app.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void pushBindAndMessages() {
		// the bind result is stored; a failed call's result is not
		PushManager.startWork(app, 0, Utils.getMetaValue(app, "api_key"));
		// Runs the queued bind callback so the channel and user ids are stored before they are
		// read.
		ShadowLooper.idleMainLooper();
		String channelId = pushInfo().getString("channel_id", "");
		assertTrue(channelId.length() > 0);
		assertTrue(pushInfo().getString("user_id", "").length() > 0);
		// A receive broadcast with an error code and different ids; the stored channel_id must
		// stay as it was.
		Intent failed = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
				.putExtra("error_msg", 10001).putExtra("content", "{\"response_params\":{\"appid\":\"a\",\"channel_id\":\"c\",\"user_id\":\"u\"}}".getBytes());
		app.sendBroadcast(failed);
		ShadowLooper.idleMainLooper();
		assertEquals(channelId, pushInfo().getString("channel_id", ""));

		// a message with a user signed in: a notification that opens HomePage
		TestEnv.signIn("收推送的人");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "有人邀请你参加周末桌游");
		app.sendBroadcast(message);
		ShadowLooper.idleMainLooper();
		// The notification is looked up by tag "zudui" and id 0.
		Notification notification = shadowOf(manager).getNotification("zudui", 0);
		assertEquals("组队", shadowOf(notification).getContentTitle().toString());
		assertEquals("有人邀请你参加周末桌游", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomePage.class.getName(), opens.getComponent().getClassName());

		// no user signed in: the message is dropped
		manager.cancelAll();
		// With no main user, the same message must not produce a notification.
		EntityTableUtil.setMainUser(null);
		app.sendBroadcast(message);
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void networkLossAndRegain() throws Exception {
		TestEnv.ensureChat();
		TestEnv.resetChatSession();
		User friend = TestEnv.signIn("留言的人");
		User me = TestEnv.signIn("断网的人");
		// Logs the user out of chat so that what happens later comes from HomePage, the service
		// and the receiver.
		new MessageBoxUtil(app).logoutOpenFire();
		Robolectric.buildActivity(HomePage.class).setup();
		TestEnv.waitUntil(() -> BaseHomePage.isActive);
		// HomePage starts the service, which registers the receiver for connectivity changes
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NetWorkService.class.getName(), started.getComponent().getClassName());
		// Only create is run; the receiver registration is checked right after it.
		ServiceController<NetWorkService> service = Robolectric.buildService(NetWorkService.class, started).create();
		BroadcastReceiver receiver = null;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof NetworkStateReceiver) {
				receiver = wrapper.broadcastReceiver;
				// The receiver's filter must hold exactly one action, the connectivity change.
				assertEquals(1, wrapper.intentFilter.countActions());
				assertTrue(wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		assertNotNull(receiver);

		// the app in the foreground, not on the sign-in screen
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		LaunchActivity.isOnScreen = false;
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// loss: a toast, chat closed
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals("检测到网络连接中断,请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(XmppTool.getConnection());
		// While "断网的人" is offline, the friend sends three messages from its own session.
		XMPPConnection peer = ChatSupport.peer(friend.getUid(), new LinkedBlockingQueue<Message>());
		for (String text : new String[] {"一", "二", "三"}) {
			ChatSupport.send(peer, me.getUid(), text);  // kept by the chat server meanwhile
		}
		peer.disconnect();

		// regain: push bound again, chat logged in again
		pushInfo().edit().clear().commit();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestEnv.waitUntil(() -> XmppTool.getConnection() != null && XmppTool.getConnection().isAuthenticated());
		assertTrue(XmppTool.getConnection().getUser().startsWith(me.getUid() + "@"));
		assertTrue(pushInfo().contains("channel_id"));
		// The three messages sent during the outage must end up in the local message store for
		// this pair of users.
		TestEnv.waitUntil(() -> new MessageUtil(app).getMessageNum(me.getUid(), friend.getUid()) == 3);

		// in the background the receiver does nothing
		ShadowToast.reset();
		// An empty process list puts the app in the background. With a null network and no toast,
		// the connection must stay as it was.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
		assertNotNull(XmppTool.getConnection());
		// Destroys the service created above once the checks are done.
		service.destroy();
	}
}
