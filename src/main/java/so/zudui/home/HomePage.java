/*
 * Main screen made of a custom action bar, four text tabs at the bottom, one content frame showing
 * a single tab fragment at a time, and a sliding menu behind. selectTab creates each tab fragment
 * on first use and adds it with the tag "home_tab_" plus its index. After that it only shows or
 * hides the fragment, so fragments keep their state, and initTabs recovers them by tag after
 * re-creation. Static fields let chat code elsewhere reach the open chat page, the message
 * fragment and the new-message handler.
 */
package so.zudui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import so.zudui.constants.HandlerConditions;
import so.zudui.entity.Activities;
import so.zudui.home.fragments.ActivitiesFragment;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.MsgBoardFragment;
import so.zudui.messageboard.PublishLeaveMsgPage;
import so.zudui.messagebox.ChatPage;
import so.zudui.messagebox.MessageFragment;
import so.zudui.publish.InfoPickerPage;
import so.zudui.slidingmenu.FirstSlidingMenuFragment;
import so.zudui.space.MySpaceFragment;
import so.zudui.util.EntityTableUtil;

/**
 * 主页：底部四个标签(附近活动、留言板、消息、我的空间)，侧滑菜单在后
 */
public class HomePage extends BaseHomePage {

	/** 当前打开的聊天页，ChatPage在onResume/onPause中设置 */
	public static ChatPage chatPage = null;
	/** 消息页，收到新消息时由MessageBoxListener刷新 */
	public static MessageFragment messageFragment = null;
	/** 收到新消息时由MessageBoxListener发送25 */
	public static Handler receiveMsgHandler = null;

	private static final int TAB_ACTIVITIES = 0;
	private static final int TAB_MSG_BOARD = 1;
	private static final int TAB_MESSAGE = 2;
	private static final String TAB_TAG = "home_tab_";
	/**
	 * Index i here is tab i throughout; index 3 has no constant, is my space, and is made by the
	 * default case of newTabFragment.
	 */
	private static final int[] TAB_IDS = { R.id.home_page_tab_activities,
			R.id.home_page_tab_msg_board, R.id.home_page_tab_message,
			R.id.home_page_tab_my_space };

	private Context context = null;
	/**
	 * Entries stay null until initTabs finds a restored fragment by tag or selectTab first creates
	 * one.
	 */
	private Fragment[] tabFragments = new Fragment[TAB_IDS.length];
	private TextView[] tabTextViews = new TextView[TAB_IDS.length];
	private View newMsgMarkView = null;
	/**
	 * Starts at the activities tab on every new instance and is not saved, so a re-created page
	 * always reopens there.
	 */
	private int currentTab = TAB_ACTIVITIES;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseHomePage runs first, starting the network service and the chat login before any view
		// is built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_page);
		// 侧滑菜单
		setBehindContentView(R.layout.layout_home_menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_page_menu_frame, new FirstSlidingMenuFragment())
				.commit();
		context = this;
		// Replaced on each creation, so new-message signals reach the newest page; the handler
		// holds the page only weakly.
		receiveMsgHandler = new ReceiveMsgHandler(this);
		initActionBar();
		initTabs();
		// initActionBar and initTabs must run before this, since selectTab uses the title view,
		// the function button, the tab text views and the new-message mark.
		selectTab(currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initActionBar() {
		// 主页没有上一页，ActionBar只有标题和发布按钮
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_home, null);
		// Alpha 245 of 255 gives an almost opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 只显示自定义View
		getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(R.string.text_publish));
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentTab is read at click time, so the button acts on whichever tab is
				// showing; on the other two tabs selectTab hides the button.
				if (currentTab == TAB_ACTIVITIES) {
					// 发布新活动：由发布页填写其余信息
					Activities.Activity publishingActivity = new Activities.Activity();
					// Needs a loaded main user; if getMainUser returned null, this line would
					// throw.
					publishingActivity.setCreateUserUid(EntityTableUtil.getMainUser().getUid());
					EntityTableUtil.setPublishingActivity(publishingActivity);
					// 新表单:不带上次的邀请对象和地点
					EntityTableUtil.setMyFriendParticipantIdsList(null);
					EntityTableUtil.setMyFriendParticipantsAvatarsList(null);
					EntityTableUtil.setSurroundingParticipantIdsList(null);
					EntityTableUtil.setSurroundingParticipantsAvatarsList(null);
					EntityTableUtil.setPublishAddressPoi(null);
					Intent intent = new Intent(context, InfoPickerPage.class);
					intent.putExtra("condition", 75);
					startActivity(intent);
				} else if (currentTab == TAB_MSG_BOARD) {
					Intent intent = new Intent(context, PublishLeaveMsgPage.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initTabs() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// After the page is re-created the manager has restored the tabs already added.
			tabFragments[i] = fragmentManager.findFragmentByTag(TAB_TAG + i);
			// A final copy, so each listener captures its own index instead of the changing loop
			// variable.
			final int tab = i;
			tabTextViews[i] = (TextView) findViewById(TAB_IDS[i]);
			tabTextViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
		}
		// Gives null when the message tab was not restored; newTabFragment sets the field once
		// that tab is first created.
		messageFragment = (MessageFragment) tabFragments[TAB_MESSAGE];
		newMsgMarkView = findViewById(R.id.home_page_tab_message_mark);
	}

	/**
	 * 显示第index个标签的页面，其他页面隐藏；页面在第一次显示时才加入
	 */
	private void selectTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (i == index) {
				// First visit to this tab: create it now, and because it is not in the manager
				// yet, the next check adds it.
				if (tabFragments[i] == null) {
					tabFragments[i] = newTabFragment(i);
				}
				// isAdded separates a restored or earlier-added fragment, which only needs show,
				// from a new one, which must be added with its tag.
				if (tabFragments[i].isAdded()) {
					transaction.show(tabFragments[i]);
				} else {
					transaction.add(R.id.home_page_content, tabFragments[i], TAB_TAG + i);
				}
			} else if (tabFragments[i] != null && tabFragments[i].isAdded()) {
				transaction.hide(tabFragments[i]);
			}
			tabTextViews[i].setTextColor(i == index ? Color.rgb(255, 102, 0) : Color.GRAY);
		}
		transaction.commit();
		// Runs the add now, so a quick second tap sees the page as added.
		getSupportFragmentManager().executePendingTransactions();
		currentTab = index;
		// The title copies the tab label, so changing a label in the layout also changes the page
		// title.
		abTitleTextView.setText(tabTextViews[index].getText());
		// 只有活动和留言板可以发布
		if (index == TAB_ACTIVITIES || index == TAB_MSG_BOARD) {
			abFunctionTextView.setVisibility(View.VISIBLE);
		} else {
			abFunctionTextView.setVisibility(View.GONE);
		}
		// Opening the message tab clears the mark, and ReceiveMsgHandler does not set it again
		// while this tab is current.
		if (index == TAB_MESSAGE) {
			newMsgMarkView.setVisibility(View.GONE);
		}
	}

	private Fragment newTabFragment(int index) {
		// Indexes other than 0, 1 and 2 all fall to the default case and give a MySpaceFragment.
		switch (index) {
		case TAB_ACTIVITIES:
			return new ActivitiesFragment();
		case TAB_MSG_BOARD:
			return new MsgBoardFragment();
		case TAB_MESSAGE:
			// Also published through the static field, so code outside this page can reach the
			// newly created message page.
			messageFragment = new MessageFragment();
			return messageFragment;
		default:
			return new MySpaceFragment();
		}
	}

	/**
	 * 收到新消息(25)时，若不在消息页则在消息标签上标记
	 */
	private static class ReceiveMsgHandler extends Handler {
		/**
		 * Weak, so a queued message cannot keep a destroyed page alive; once the page is
		 * collected, the message is ignored.
		 */
		WeakReference<HomePage> weakReference;

		ReceiveMsgHandler(HomePage homePage) {
			weakReference = new WeakReference<HomePage>(homePage);
		}

		@Override
		public void handleMessage(Message msg) {
			HomePage homePage = weakReference.get();
			switch (msg.what) {
			// Marks the message tab only when another tab is showing, so this handler never marks
			// a visible message page.
			case HandlerConditions.GET_MSGS:
				if (homePage != null && homePage.currentTab != TAB_MESSAGE) {
					homePage.newMsgMarkView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
}
