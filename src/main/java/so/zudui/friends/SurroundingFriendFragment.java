/*
 * Lists nearby users in a pull-to-refresh list loaded page by page through
 * GetSurroundingFriendTask. onResume and refreshSurroundings clear the list and query from offset
 * 0, and a pull queries from the current row count to append more. Each query sends the main
 * user's quoted friend ids, longitude, latitude, the offset and the uid. On success the page is
 * read from EntityTableUtil into surroundingsList; on EMPTY the no-result text can show; otherwise
 * a toast reports failure. Tapping a row stores a copy of the list in EntityTableUtil and opens
 * FriendSpacePage at that row.
 */
package so.zudui.friends;

import android.annotation.SuppressLint;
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
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * 附近好友碎片
 */
@SuppressLint("ValidFragment") public class SurroundingFriendFragment extends Fragment{
	private View surroundingFriendView = null;//顶级View
	private Context context = null;//上下文对象
	//界面
	private TextView noInfoTextView = null;//无好友信息显示TextView
	private ProgressBar progressBar = null;//进度条
	private SurroundingFriendAdapter adapter = null;//ListView的Adapter
	private PullToRefreshListView ptrListView = null;//ListView
	//数据
	private List<Friends.Friend> surroundingsList  = new ArrayList<Friends.Friend>();//渲染用于显示在ListView中的数据集合
    /**
     * Read once when the fragment object is built; every query takes friend ids, location and uid
     * from this same object.
     */
    private User user = EntityTableUtil.getMainUser();//本主用户的对象
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
    public void onResume() {
		// Cleared and notified before the reload, so old rows disappear while the offset-0 query
		// runs.
		surroundingsList.clear();//先将List中的数据清空
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    	//刷新本页面
        new GetSurroundingFriendTask().execute(0);//刷新最新查询好友
        super.onResume();
        MobclickAgent.onPageStart("SurroundingFriendFragment"); //统计时长
    }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SurroundingFriendFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//填充附近好友的Fragment的顶视图
		surroundingFriendView = inflater.inflate(R.layout.layout_fragment_surrounding_friend, container, false);
		
		noInfoTextView = (TextView) surroundingFriendView.findViewById(R.id.surrounding_friend_textview_no_friend);
		progressBar = (ProgressBar) surroundingFriendView.findViewById(R.id.surrounding_friend_progressbar);//获取进度条
		ptrListView = (PullToRefreshListView) surroundingFriendView.findViewById(R.id.surrounding_friend_listview);//获取PullToRefreshListView
		//设置附近人列表为上拉加载刷新列表
		//		设置上拉刷新标签
		ptrListView.getLoadingLayoutProxy().setPullLabel("上拉查看更多");
		//		设置释放刷新标签
		ptrListView.getLoadingLayoutProxy().setReleaseLabel("放开以查看更多");
		//		设置刷新读取数据标签.
		ptrListView.getLoadingLayoutProxy().setRefreshingLabel("正在查找附近的人..");
		
		ptrListView.setScrollingWhileRefreshingEnabled(true);//设置刷新的时候列表仍可滚动
		ptrListView.setEmptyView(noInfoTextView);//设置noInfoTextView为显示无好友信息的控件
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//保存附近的人列表的副本，并带上点击的position打开好友空间
					EntityTableUtil.setSurroundingsListForSpace(new ArrayList<Friends.Friend>(surroundingsList));
					Intent intent = new Intent(context,FriendSpacePage.class);
			    	Bundle bundle = new Bundle();
			    	// One is subtracted, so list position 1 maps to index 0 of the saved copy.
			    	bundle.putInt("position", position-1);
			    	bundle.putInt("condition", DetailConditions.ADD_FRIEND_PAGE);
			    	intent.putExtra("bundle", bundle);
			    	context.startActivity(intent);
			}
        	
        });
        //设置类表的刷新监听器
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // A pull appends the next page through checkSurroundingsNum instead of reloading.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	//触发刷新事件
            	checkSurroundingsNum();
            }
        });
		if (adapter != null) {
			ptrListView.setAdapter(adapter);// A rebuilt view gets the adapter that outlived the old one.
		}
        
		//整个附近好友的Fragment的顶视图
		return surroundingFriendView;
	}
	/**
	 * 刷新List集合
	 */
	private void checkSurroundingsNum(){
		// The offset of the next page is the row count so far: 20 rows shown means the query
		// starts at 20.
		int startTag = surroundingsList.size();
    	new GetSurroundingFriendTask().execute(startTag);

	}
    /**
     * 获取能查询到的好友的Uid的经过修饰的格式的字符串
     * @return
     */
    private String getFormatFriendsUid(){
    	String friendIds = user.getFriendIds();
    	// With null replaced by a comma, split returns an empty array, the loop does nothing and
    	// the check below runs, so the method returns the literal ','.
    	if (friendIds == null) {//没有好友时按空列表处理
    		friendIds = ",";
    	}
    	// The leading comma gives an empty first element, skipped by starting the loop at 1:
    	// ",7,8" becomes '7','8'.
    	String[] friendIdsArray = friendIds.split(",");//分割字符串
		StringBuffer formatFriendIdsBuffer = new StringBuffer();
		for (int i = 1;i < friendIdsArray.length; i++) {
			if (i != friendIdsArray.length-1) {//不为最后一位的情况
				formatFriendIdsBuffer.append("'"+friendIdsArray[i]+"',");
			}else{
				formatFriendIdsBuffer.append("'"+friendIdsArray[i]+"'");
			}
		}
		// Only a string made solely of commas, such as the null substitute, splits to zero
		// elements.
		if (friendIdsArray.length == 0) {
			formatFriendIdsBuffer.append("','");
		}
		return formatFriendIdsBuffer.toString();
    }
    /**
	 * 刷新附近这个Fragment
	 */
	public void refreshSurroundings(){
		// Called by the pager when this tab is selected; same reset as onResume.
		surroundingsList.clear();//先将List中的数据清空
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		new GetSurroundingFriendTask().execute(0);
	}
	/**
	 * 异步从服务器端获取附近的Friend
	 */
	private class GetSurroundingFriendTask extends AsyncTask<Integer, Void, Integer>{
		private int param = 0;//请求是从第多少条开始查询的
		@Override
		protected void onPreExecute() {
			noInfoTextView.setVisibility(View.GONE);//先将noInfoText隐藏并显示进度条progressBar
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Saved so onPostExecute knows whether this was a fresh load.
			param = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();//获得查询请求工具类
			String friendsUid = getFormatFriendsUid();
			// Unlike the friends tab, the service is called even when the user has no friend ids.
			int queryResult = webServiceUtil.querySurroundings(friendsUid, user.getLongitude(), user.getLatitude(),param ,user.getUid());
			return queryResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both indicators are cleared for every result code, failures included.
			ptrListView.onRefreshComplete();//刷新完成
			progressBar.setVisibility(View.GONE);
			if (result == WebServiceUtil.SUCCESS) {//查询好友的结果为成功
				if (param == 0) {
					surroundingsList.clear();//首次加载替换列表:另一次加载可能已先加入
				}
				//将好友集合中的元素添加到本类的渲染集合中
				surroundingsList.addAll(EntityTableUtil.getSurroundingsList());
				if (adapter == null) {
					//设置适配器
					adapter = new SurroundingFriendAdapter(context, surroundingsList);
					ptrListView.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}else if (result == WebServiceUtil.EMPTY) {
				//没有附近的人
				if (param == 0) {
					//显示 没有好友的view
					noInfoTextView.setVisibility(View.VISIBLE);
				}
			}else {
				// Any code other than SUCCESS or EMPTY lands here and leaves the rows as they
				// were.
				Toast.makeText(context, "查找附近用户失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
