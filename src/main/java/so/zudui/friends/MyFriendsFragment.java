/*
 * Shows the main user's friends in a pull-to-refresh list that is filled page by page from a web
 * service. onResume and refreshMyFriends clear the list and start QueryMyFriendsTask at offset 0,
 * while a pull starts it at the current row count to append the next page. The task formats the
 * user's comma-separated friend ids and queries with the user's longitude and latitude. Back on
 * the UI thread it adds the page to checkedFriendsList, shows the no-friends text or shows a
 * failure toast. Tapping a row saves the current list in EntityTableUtil and opens FriendSpacePage
 * at that row.
 */
package so.zudui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import so.zudui.constants.DetailConditions;
import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

public class MyFriendsFragment extends Fragment{
	private Context context;
	private PullToRefreshListView myFriendsPtrListView = null;//我的好友的PullToRefreshListView
    private TextView noInfoTextView = null;//显示无好友信息的TextView
    private ProgressBar progressBar = null;//进度条
    private View myFriendsFragmentView = null;//我的好友的Fragment的顶视图
    private MyFriendsAdapter myFriendsAdapter = null;//我的好友的Adapter
    /**
     * Owned by this fragment and handed to the adapter on the first success; every change to it is
     * followed by notifyDataSetChanged so the list view stays in step.
     */
    private List<Friends.Friend> checkedFriendsList  = new ArrayList<Friends.Friend>();//渲染用于显示在ListView中的数据集合
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyFriendsFragment"); 
		// Cleared and notified before the reload starts, so stale rows vanish at once while the
		// new task queries from offset 0.
		checkedFriendsList.clear();//清空渲染用于显示在ListView中的数据集合
		if (myFriendsAdapter != null) {
			myFriendsAdapter.notifyDataSetChanged();
		}
		//刷新最新查询好友
    	new QueryMyFriendsTask().execute(0);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFriendsFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//填充MyFriendsFragment的顶视图
		myFriendsFragmentView = inflater.inflate(R.layout.layout_friends_page, container, false);
		//获取显示无好友信息的TextView
		noInfoTextView = (TextView) myFriendsFragmentView.findViewById(R.id.my_friends_fragment_textview_no_friend);
		progressBar = (ProgressBar) myFriendsFragmentView.findViewById(R.id.my_friends_fragment_progressbar);//获取进度条
		myFriendsPtrListView = (PullToRefreshListView) myFriendsFragmentView.findViewById(R.id.my_friends_fragment_listview_friends);//获取我的好友的PullToRefreshListView
		//设置好友列表为上拉加载刷新列表
		//		设置上拉刷新标签
		myFriendsPtrListView.getLoadingLayoutProxy().setPullLabel("上拉查看更多好友");
		//		设置释放刷新标签
		myFriendsPtrListView.getLoadingLayoutProxy().setReleaseLabel("放开以查看更多好友");
		//		设置刷新读取数据标签
		myFriendsPtrListView.getLoadingLayoutProxy().setRefreshingLabel("正在查找好友..");
		myFriendsPtrListView.setScrollingWhileRefreshingEnabled(true);//设置刷新的时候列表仍可滚动
		myFriendsPtrListView.setEmptyView(noInfoTextView);//设置noInfoTextView为显示无好友信息的控件
		myFriendsPtrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//保存当前好友列表，并带上点击的position打开好友空间
				EntityTableUtil.setCheckedFriendsList(checkedFriendsList);
				Intent intent = new Intent(context,FriendSpacePage.class);
		    	Bundle bundle = new Bundle();
		    	// One is subtracted from the clicked position, so list position 1 opens the friend
		    	// at index 0 of the list saved above.
		    	bundle.putInt("position", position-1);
		    	bundle.putInt("condition", DetailConditions.FRIEND_PAGE);
		    	intent.putExtra("bundle", bundle);
		    	context.startActivity(intent);
			}
        	
        });
		
		//设置类表的刷新监听器
		myFriendsPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // A pull fetches the next page rather than reloading, through checkMyFriendsNum.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	//触发刷新事件
            	checkMyFriendsNum();
            }
        });
		if (myFriendsAdapter != null) {
			myFriendsPtrListView.setAdapter(myFriendsAdapter);// A rebuilt view gets the adapter that outlived the old one.
		}
		return myFriendsFragmentView;
	}
	/**
	 * 刷新我的好友列表
	 */
	private void checkMyFriendsNum(){
		// The current row count is the offset of the next page: with 10 friends shown, the query
		// starts at 10.
		int startTag = checkedFriendsList.size();
    	new QueryMyFriendsTask().execute(startTag);

	}
	/**
	 * 刷新最新查询好友
	 */
	public void refreshMyFriends(){
		// Same reset as onResume, called by the pager when this tab is selected.
		checkedFriendsList.clear();//清空渲染用于显示在ListView中的数据集合
		if (myFriendsAdapter != null) {
			myFriendsAdapter.notifyDataSetChanged();
		}
		//刷新最新查询好友
    	new QueryMyFriendsTask().execute(0);
	}
	/**
	 * 根据位置查找我的好友
	 */
	private class QueryMyFriendsTask extends AsyncTask<Integer, Void, Integer>{
		/**
		 * Offset this task was started with; 0 marks a fresh load, which onPostExecute uses to
		 * replace rather than append and to decide whether to show the no-friends text.
		 */
		private int param = 0;
		private List<Friends.Friend> friendsPage = null;//本次查询到的好友,在onPostExecute中加入列表
		//在正式运行之前进行界面的修饰
		@Override
		protected void onPreExecute() {
			noInfoTextView.setVisibility(View.GONE);//先将noInfoText隐藏并显示进度条progressBar
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			param = params[0];
			String friendIdsList = EntityTableUtil.getMainUser().getFriendIds();
			// Starts as EMPTY, so a user without friend ids reports EMPTY without calling the
			// service.
			int queryResult = WebServiceUtil.EMPTY;//查询好友的返回码
			// A null value or a lone comma means the id string holds no ids.
			if(friendIdsList != null && !friendIdsList.equals(",")){
				//需要刷新好友列表集合
				WebServiceUtil webServiceUtil = new WebServiceUtil();//获得查询请求工具类
				//处理后的friendIds
				String formatFriendIds = getFormatFriendIds(friendIdsList);
				queryResult = webServiceUtil.queryMyFriendsByLocation(formatFriendIds, EntityTableUtil.getMainUser().getLongitude(), EntityTableUtil.getMainUser().getLatitude(),param);
				// Both codes return before the page is kept, so the list only grows on a result that
				// reached the service and was neither of these. The adapter's list itself changes
				// only on the UI thread, in onPostExecute.
				if (queryResult == WebServiceUtil.FAILED) {
					return queryResult;
				}else if (queryResult == WebServiceUtil.EMPTY) {
					return queryResult;
				}
				// The page is read from EntityTableUtil after the query and held until
				// onPostExecute; SUCCESS can only be returned after this line runs, so friendsPage
				// is set whenever onPostExecute sees SUCCESS.
				friendsPage = EntityTableUtil.getCheckedFriendsList();
			}else{
				//说明本用户没有添加任何人作为好友
			}
			return queryResult;
		}		
		/**
		 * 处理好friendIdsList
		 * 剪掉开头的,并且给每个friendId加上''
		 * 例如: ,111,222,333,444,555 处理为  '111','222','333','444','555'
		 * @param friendIdsList
		 * @return
		 */
		private String getFormatFriendIds(String friendIdsList){
			// String.split drops trailing empty strings, and the leading comma yields an empty
			// first element, which is why the loop starts at 1: ",111,222" splits to "", "111",
			// "222" and becomes '111','222'.
			String[] friendIdsArray = friendIdsList.split(",");//分割字符串
			StringBuffer formatFriendIdsBuffer = new StringBuffer();
			for (int i = 1;i < friendIdsArray.length; i++) {
				if (i != friendIdsArray.length-1) {//不为最后一位的情况
					formatFriendIdsBuffer.append("'"+friendIdsArray[i]+"',");
				}else{
					formatFriendIdsBuffer.append("'"+friendIdsArray[i]+"'");
				}
			}
			return formatFriendIdsBuffer.toString();
		}
		/**
		 * 成功的情况下为适配器绑定数据，不成功则提示失败信息
		 */
		@Override
		protected void onPostExecute(Integer result) {
			//界面的修饰
			myFriendsPtrListView.onRefreshComplete();//刷新完成
			// The refresh indicator and progress bar are cleared for every result code, so neither
			// is left spinning after a failure.
			progressBar.setVisibility(View.GONE);//隐藏进度条
			if(result == WebServiceUtil.SUCCESS){
				if (param == 0) {
					checkedFriendsList.clear();//首次加载替换列表:另一次加载可能已先加入
				}
				checkedFriendsList.addAll(friendsPage);
				// The adapter is made on the first successful load with checkedFriendsList; later
				// loads only notify it.
				if (myFriendsAdapter == null) {
					//设置适配器
					myFriendsAdapter = new MyFriendsAdapter(context, checkedFriendsList);
					myFriendsPtrListView.setAdapter(myFriendsAdapter);
				}else {
					myFriendsAdapter.notifyDataSetChanged();
				}
				
			}else if (result == WebServiceUtil.EMPTY ) {
				//没有好友
				if (param == 0) {
					//显示 没有好友的view
					noInfoTextView.setVisibility(View.VISIBLE);
				}
			}else {
				// Reached for FAILED and for any code other than SUCCESS or EMPTY; the list keeps
				// its rows.
				Toast.makeText(context, "获取好友列表失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
