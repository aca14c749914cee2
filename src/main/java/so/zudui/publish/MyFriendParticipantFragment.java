/*
 * Shows the main user's friends in a pull-to-refresh list where participants can be picked, and
 * hands the picks on when asked. Each load runs QueryMyFriendsTask with an offset. onResume clears
 * the list and starts at 0, while a pull starts at the number of friends already held. A
 * successful result is appended to myFriendsList, which the adapter shares. The adapter keeps the
 * checked ids and avatars, and inviteFriendConfirm copies them into EntityTableUtil.
 */
package so.zudui.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import so.zudui.base.InviteFriendBaseFragment;
import so.zudui.constants.DetailConditions;
import so.zudui.entity.Friends;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

@SuppressLint("ValidFragment") 
public class MyFriendParticipantFragment extends InviteFriendBaseFragment{

	private View myFriendView = null;
	private Context context = null; 
	private MyFriendParticipantAdapter adapter = null;
	private PullToRefreshListView ptrListView = null;
	private TextView noInfoTextView = null;
	private ProgressBar progressBar = null;
	private List<Friends.Friend> myFriendsList = new ArrayList<Friends.Friend>();
	/**
	 * Read once when the fragment is built; every query uses this user's friend ids and
	 * coordinates.
	 */
	private User user = EntityTableUtil.getMainUser();
	private List<String> myFriendParticipantIdBufferList;
	private List<String> myFriendParticipantAvatarBufferList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken from the hosting activity and used later for the adapter, the toasts and the
		// row-click intent.
		this.context = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Emptied before the query so the offset sent is 0 and the fresh page is not appended
		// after old rows.
		this.myFriendsList.clear();
		if(adapter!=null){
			// The reloaded friends come unchecked, so the picks made before go too.
			adapter.getMyFriendParticipantIdBufferList().clear();
			adapter.getMyFriendParticipantAvatarBufferList().clear();
			adapter.notifyDataSetChanged();
		}
		new QueryMyFriendsTask().execute(0);		
		MobclickAgent.onPageStart("MyFriendParticipantFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFriendParticipantFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFriendView = inflater.inflate(R.layout.layout_fragment_my_friend, container,false);
		noInfoTextView = (TextView)myFriendView.findViewById(R.id.friends_participant_textview_no_friend);
		progressBar = (ProgressBar)myFriendView.findViewById(R.id.friends_participant_progressbar);
		ptrListView = (PullToRefreshListView)myFriendView.findViewById(R.id.my_friend_listview);
		//设置拉动刷新
		ptrListView.getLoadingLayoutProxy().setPullLabel("上拉查看更多好友");
		ptrListView.getLoadingLayoutProxy().setReleaseLabel("放开以查看更多好友");
		ptrListView.getLoadingLayoutProxy().setRefreshingLabel("正在查找好友..");
		ptrListView.setScrollingWhileRefreshingEnabled(true);
		// QueryMyFriendsTask also toggles this view directly, hiding it while a load runs.
		ptrListView.setEmptyView(noInfoTextView);
		//为ListView列表项设置监听器
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The whole list is stored before the intent starts because the receiving page is
				// given only an index into it, one less than the clicked position.
				EntityTableUtil.setCheckedFriendsList(myFriendsList);
				Intent intent  = new Intent(context,FriendSpacePage.class);
				Bundle bundle  = new Bundle();
				bundle.putInt("position", position-1);
				bundle.putInt("condition", DetailConditions.FRIEND_PAGE);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				checkMyFriendsNum();
			}
		});
		
		return myFriendView;
	}
	
	/**为拉动刷新提供支持**/
	private void checkMyFriendsNum(){
		// The offset is the count already shown: with 20 friends loaded the next query asks from
		// 20, and its result is appended after them.
		int startTag = this.myFriendsList.size();
		new QueryMyFriendsTask().execute(startTag);
	}
	
	@Override
	public void inviteFriendConfirm() {
		// Without an adapter no load has succeeded yet, so nothing is stored and any earlier
		// stored picks stay as they were.
		if(adapter!=null){
			myFriendParticipantIdBufferList  = adapter.getMyFriendParticipantIdBufferList();
			myFriendParticipantAvatarBufferList = adapter.getMyFriendParticipantAvatarBufferList();
			EntityTableUtil.setMyFriendParticipantIdsList(myFriendParticipantIdBufferList);
			EntityTableUtil.setMyFriendParticipantsAvatarsList(myFriendParticipantAvatarBufferList);
		}
	}
	
	/**异步任务：获取我的好友列表**/
	private class QueryMyFriendsTask extends AsyncTask<Integer,Void,Integer> {

		@Override
		protected void onPreExecute() {
			noInfoTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int startTag = params[0];			
			String allFriendsIds = user.getFriendIds();			
			int status=WebServiceUtil.EMPTY;
			// No friend ids, or a lone comma, returns EMPTY without any network call.
			if(allFriendsIds==null || allFriendsIds.equals(",")){
				return status;
			}else {
				WebServiceUtil webServiceUtil = new WebServiceUtil();
				String formatFriendIds = getFormatFriendIds(allFriendsIds);
				status = webServiceUtil.queryMyFriendsByLocation(formatFriendIds,user.getLongitude(),user.getLatitude(),startTag);
				if(status==WebServiceUtil.FAILED){
					return status;
				}
		    }
			return status;
			
		}
		
		private String getFormatFriendIds(String allFriendIds) {
			// Example: ",a,b," splits into "", "a", "b" because split drops trailing empty
			// strings, which gives 'a','b': each id is quoted and commas go only between them.
			String[] tempFriendIdsList = allFriendIds.split(",");
			StringBuffer formatFriendIdsBuffer = new StringBuffer();
			for (int i = 1; i < tempFriendIdsList.length; i++) {// 第一个为空字符串，从1开始
				if (i != tempFriendIdsList.length - 1){
					formatFriendIdsBuffer.append("\'"+tempFriendIdsList[i]+"\'"+",");
				}else{
					formatFriendIdsBuffer.append("\'"+tempFriendIdsList[i]+"\'");
				}
			}			
			return formatFriendIdsBuffer.toString();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ptrListView.onRefreshComplete();//数据获得完成时，关掉拉动刷新提示
			progressBar.setVisibility(View.GONE);			
			// The list itself shows the empty hint again only when its rows change.
			if(myFriendsList.isEmpty()){
				noInfoTextView.setVisibility(View.VISIBLE);
			}
			//如果正确获取好友列表就显示出来
			if(result==WebServiceUtil.SUCCESS){
				// The fetched friends are read from EntityTableUtil, not from the result code, and
				// appended, so pages accumulate.
				myFriendsList.addAll(EntityTableUtil.getCheckedFriendsList());
				// The first success builds the adapter over myFriendsList itself; later successes
				// only notify, since the adapter sees the same list.
				if(adapter==null){
					adapter = new MyFriendParticipantAdapter(context,myFriendsList);
					ptrListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			} else {
				if(result==WebServiceUtil.EMPTY){
					 //没有好友的情况
				}else {
					Toast.makeText(context,"获取好友列表失败", Toast.LENGTH_SHORT).show();
				}
			 }
			super.onPostExecute(result);
		}
	}
	
}
