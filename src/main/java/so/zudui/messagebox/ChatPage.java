/*
 * Shows a one-to-one chat with the user whose uid and name come from the intent's "bundle" extra,
 * and sends text over the XMPP connection from XmppTool. Messages are read from local storage
 * through MessageUtil in pages of 20, counted back from the newest. MessageUtil is given
 * GetAnalyzedMessageHandler, which refreshes the adapter when analysis finishes. Sending a
 * message, or the CHAT_PAGE_GET_MESSAGE case, goes through ReceiveAndSendMessageHandler, which
 * resets paging and reloads the newest page. HomePage.chatPage, ON_SCREEN and pageCounter are set
 * while the page is in use and reset in onPause.
 */
package so.zudui.messagebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import so.zudui.base.BaseActivity;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.MessageUtil;
import so.zudui.entity.ChatMsg;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PushMessageUtil;
import so.zudui.util.XmppTool;

public class ChatPage extends BaseActivity{

    /** 首次加载子留言*/
    public static final int CHAT_MODE = 0;
    /** 在chatPage 刷新后加载更多子留言*/
    public static final int REFRESH_MODE = 1;
    /** 每次加载子留言最多条数*/
    private static final int MSG_PER_PAGE = 20;
	/**
	 * Number of pages the next pull loads. It starts at 2 because the first load already shows one
	 * page, rises by one per pull, and is reset to 2 on pause and on each send or receive. It is
	 * static, so every instance shares it.
	 */
	private static int pageCounter = 2;				/**< 下次刷新时加载的页数*/

	/**
	 * Set true by every reloadTable and false in onPause.
	 */
	public static boolean ON_SCREEN = false;		/**< 当前ChatPage是否显示*/
	/**
	 * Static so code outside this page can reach the list; assigned in both initChatPageView and
	 * onResume.
	 */
	public static PullToRefreshListView chatMsgsPtrListView;
	private ListView chatMsgsListView;

	private XMPPConnection connection;
	private MessageUtil messageUtil;
	private GetAnalyzedMessageHandler getAnalyzedMessageHandler;
	private ChatPageAdapter chatPageAdapter;
	Handler receiveAndSendMessageHandler;
	private Context context;
	private EditText msgToSendEditText;				/**< 发送信息栏*/
	private Chat newChat;
	private MessageBoxUtil messageBoxUtil;
	private List<ChatMsg> chatMsgsList;
	private String talkUid;
	private String talkUname;
	private LinearLayout sendMsgArea;
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_page);
		// Must run first, because the adapter, action bar and send area all read talkUid or
		// talkUname.
		getInfo();
		initVariable();
		initActionBar();
		initChatPageView();
		// The unread count is cleared here once and again on every reloadTable.
		clearUnreadCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("ChatPage");
		MobclickAgent.onResume(this);
		// Registered so HomePage can reach the live page; cleared again in onPause.
		HomePage.chatPage = this;
		// The list of the page on screen, for MessageUtil and the end of a pull.
		chatMsgsPtrListView = (PullToRefreshListView) findViewById(R.id.chat_page_listview_messages);
		// Every resume reloads the newest page.
		reloadTable(CHAT_MODE);
	}

	/**
	 * 离开此page
	 */
	@Override
	protected void onPause() {
		HomePage.chatPage = null;
		// Paging restarts from the newest page on the next visit.
		pageCounter = 2;
		ON_SCREEN = false;
		super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("ChatPage");
		MobclickAgent.onPause(this);
	}

	private void getInfo(){
		// The intent must carry a Bundle under "bundle", and talkUid must be present because
		// initChatPageView calls equals on it.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		talkUid = bundle.getString("talkUid");
		talkUname = bundle.getString("talkuname");
	}

	private void initVariable(){
		context = this;
		chatMsgsList = new ArrayList<ChatMsg>();
		receiveAndSendMessageHandler = new ReceiveAndSendMessageHandler(this);
		getAnalyzedMessageHandler = new GetAnalyzedMessageHandler(this);
		messageBoxUtil = new MessageBoxUtil(context);
		messageUtil = new MessageUtil(context);
		connection = XmppTool.getConnection();
		initChatPageAdapter();
	}

	/**
	 * 初始化Adapter
	 */
	private void initChatPageAdapter(){
		chatPageAdapter = new ChatPageAdapter(context, chatMsgsList);
		chatPageAdapter.setTalkUid(talkUid);
	}

	/**
	 * 初始化Actionbar
	 */
	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(talkUname);
		abBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化ChatPage的view
	 */
	private void initChatPageView(){
		sendMsgArea = (LinearLayout) findViewById(R.id.chat_page_send_message_area);
		// These two conversation ids get no input area, so their chats can only be read.
		if(talkUid.equals("s_admin") || talkUid.equals("s_messageboard")){
			sendMsgArea.setVisibility(View.GONE);
		}
		msgToSendEditText = (EditText) findViewById(R.id.chat_page_edittext);
		chatMsgsPtrListView = (PullToRefreshListView) findViewById(R.id.chat_page_listview_messages);
		chatMsgsListView = chatMsgsPtrListView.getRefreshableView();
		// New rows scroll the list to the bottom; the scroll listener below turns this off while
		// the user reads older messages.
		chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatMsgsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Auto-scroll is kept only when the list comes to rest on its last row. Any touch
				// scroll or fling turns it off, so incoming rows do not pull the user away from
				// older messages.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if(view.getLastVisiblePosition() == (view.getCount() - 1)){
						chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}else{
						chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

        chatMsgsPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Auto-scroll is switched off before older messages load, so the list does not
				// jump to the bottom.
				chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				reloadTable(REFRESH_MODE);
			}
		});

        chatMsgsListView.setAdapter(chatPageAdapter);
        RelativeLayout sendMsgBtn = (RelativeLayout) findViewById(R.id.chat_page_button_send);
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connected: the text is sent. Disconnected: the user is warned and a reconnect
				// starts. With a null connection the click does nothing.
				if(null != connection && connection.isConnected()){

					String msg = msgToSendEditText.getText().toString();
					if("".equals(msg.trim())){
						Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						if (msg.length() > 0) {
							// Only after a successful send are the list reloaded, the input
							// cleared and a push sent with the text "<sender name>:<message>".
							if (messageBoxUtil.sendMessageToSomeone(msg, talkUid, newChat) == MessageBoxUtil.XMPP_SEND_SUCCESS) {

								receiveAndSendMessageHandler
										.sendEmptyMessage(HandlerConditions.CHAT_PAGE_SEND_MESSAGE);
								msgToSendEditText.setText("");
								PushMessageUtil pushMessageUtil = new PushMessageUtil(context);
								pushMessageUtil.pushMessage(talkUid, EntityTableUtil.getMainUser().getUname() + ":" + msg);
							}
						}
					}

				}else if(null != connection && !connection.isConnected()){
					Toast.makeText(context, "消息盒子网络异常,请等待重新连接", Toast.LENGTH_SHORT).show();
					// connect() works over the network, so it runs off the main thread. A failure
					// is only printed, and the user has to press send again once connected.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								connection.connect();
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			}
		});

	}

	/**
	 * 重新加载消息列表
	 */
	public void reloadTable(int mode){
		messageUtil.setHandler(getAnalyzedMessageHandler);
		// The message count acts as the end index. With 75 messages, CHAT_MODE loads 55 to 75. A
		// first pull (pageCounter 2) loads 35 to 75, the next 15 to 75, and the one after that
		// starts at -5, which is clamped to 0.
		int lastMsgIndex = messageUtil.getMessageNum(EntityTableUtil.getMainUser().getUid(), talkUid);
		int firstMsgIndex = 0;
		if (mode == CHAT_MODE) {
			firstMsgIndex = lastMsgIndex - MSG_PER_PAGE;
		}else{
			firstMsgIndex = lastMsgIndex - pageCounter * MSG_PER_PAGE;
			pageCounter++;
			// RecyclePtrTask ends the pull indicator from a later main-thread callback rather than
			// inside onRefresh.
			new RecyclePtrTask().execute();
		}
		if (firstMsgIndex < 0) {
			firstMsgIndex = 0;
		}
		// MessageUtil gets the adapter's own list, and the adapter is told to redraw through
		// GetAnalyzedMessageHandler.
		messageUtil.getMessage(EntityTableUtil.getMainUser().getUid(), talkUid, firstMsgIndex, lastMsgIndex, chatMsgsList);
		clearUnreadCount();
		ON_SCREEN = true;
	}

	/**
	 * 清空未读标记
	 */
	private void clearUnreadCount(){
		MessageUtil messageUtil = new MessageUtil(context);
		messageUtil.clearUnreadCount(talkUid, EntityTableUtil.getMainUser().getUid());
	}

	/**隐藏虚拟键盘*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if (shouldBeHiden(view, event)) {
				// Needed because shouldBeHiden also returns true when nothing has focus.
				if (view != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when the focused view is not an EditText, including no focus, or when the touch
     * is at or above the EditText's top. With the box top at 1700, a tap at 900 hides the
     * keyboard, while a tap at 1750 on the input row keeps it.
     */
    private boolean shouldBeHiden(View view, MotionEvent event){
        if(view != null && (view instanceof EditText)){
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int y = location[1];
            if(event.getY() > y){
                return false;
            }else{
            	return true;
            }
        }
        return true;
    }

	/**
	 * 获取AnalyzedMessage完后的handler
	 * */
	private static class GetAnalyzedMessageHandler extends Handler{
		/**
		 * A weak reference, so a pending message does not keep a closed page alive; messages
		 * arriving after the page is gone are ignored.
		 */
		WeakReference<ChatPage> weakReference;

        GetAnalyzedMessageHandler(ChatPage chatPage){
			weakReference = new WeakReference<ChatPage>(chatPage);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatPage chatPage = weakReference.get();
			switch (msg.what) {
			case HandlerConditions.CHAT_PAGE_ANALYZE_MESSAGE:
				if(null != chatPage){
					chatPage.chatPageAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

    /**
     * 处理接收和发送新消息的handler
     * */
	private static class ReceiveAndSendMessageHandler extends Handler{
        WeakReference<ChatPage> weakReference;

		ReceiveAndSendMessageHandler(ChatPage chatPage){
            weakReference = new WeakReference<ChatPage>(chatPage);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatPage chatPage = weakReference.get();
			if(null != chatPage){
				// Every message first re-enables auto-scroll, so the newest row is shown at the
				// bottom.
				chatPage.chatMsgsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			switch (msg.what) {
			case HandlerConditions.CHAT_PAGE_GET_MESSAGE:
                //接收新消息
				if(null != chatPage){
					// Both cases reset paging to 2 and reload only the newest page.
					pageCounter = 2;
					chatPage.reloadTable( CHAT_MODE);
				}

				break;

			case HandlerConditions.CHAT_PAGE_SEND_MESSAGE:
                //发送新消息
				if(null != chatPage){
					pageCounter = 2;
					chatPage.reloadTable(CHAT_MODE);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 线程:结束下拉刷新
	 * */
	private class RecyclePtrTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// No background work; the task only defers onPostExecute to a later main-thread turn.
			return null;
		}
		@Override
		protected void onPostExecute(Integer result){
			// Ends the pull-to-refresh indicator on the main thread.
			chatMsgsPtrListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
