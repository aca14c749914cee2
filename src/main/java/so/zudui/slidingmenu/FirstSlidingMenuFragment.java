/*
 * A navigation menu fragment lists four rows (home, clear cache, check for updates, log out) and
 * turns the tapped row's position into an action. The host activity must be a
 * SlidingFragmentActivity, because onCreate casts it and the home row uses its sliding menu.
 * Logging out runs in steps: the log-out row builds a prompt dialog and stores it in the shared
 * dialog field, initLogoutDialog wires its buttons, and confirm signs out of the third-party
 * login. LogoutTask then signs out of the message service and wipes the "Uid" preferences in the
 * background. Finally it opens LaunchActivity and finishes the host.
 */
package so.zudui.slidingmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import so.zudui.application.ZuduiApplication;
import so.zudui.launch.LaunchActivity;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.option.CheckNewVersionPage;
import so.zudui.promptbox.PromptBoxCreater;
import so.zudui.util.ClearCacheUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.GetFileUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.weibo.oauth.AccessTokenKeeper;

@SuppressLint("ValidFragment")
public class FirstSlidingMenuFragment extends Fragment{
	
	/**
	 * Holds the log-out dialog built on each tap of the log-out row; initLogoutDialog and both
	 * button listeners read this field, so it must be assigned before initLogoutDialog runs.
	 */
	private Dialog dialog; 


	private Context context = null;
	private SlidingFragmentActivity activity = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Both fields are read later by the click handlers and by LogoutTask; the cast throws
		// ClassCastException if the host is any other activity type.
		context = this.getActivity();
		activity = (SlidingFragmentActivity)context;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause so analytics counts time spent on this menu under a
		// fixed page name.
		MobclickAgent.onPageStart("FirstSlidingMenuFragment");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("FirstSlidingMenuFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sliding_list, null);

		ListView list = (ListView) view.findViewById(R.id.list1);
		MenuFragmentAdapter adapter = new MenuFragmentAdapter(getActivity());
		
		// Insertion order fixes each row's position, and SlidingMenuListener switches on that
		// position, so reordering rows here means changing the cases below too.
		adapter.add(new SubFunction("首页", R.drawable.pic_launcher));
		adapter.add(new SubFunction("清理缓存",R.drawable.pic_delete));
		adapter.add(new SubFunction("检查更新",R.drawable.pic_check_new_version));
		adapter.add(new SubFunction("退出登录",R.drawable.pic_logout));

		list.setAdapter(adapter);
        list.setOnItemClickListener(new SlidingMenuListener());

		return view;
	}
	
	private class SlidingMenuListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 to 3 match the rows added in onCreateView; any other position does
			// nothing.
			switch(position){
				case 0:
				{
					//关闭此菜单回到首页
					activity.getSlidingMenu().showContent();
					break;
				}
				case 1:
				{
					// Clears cached files under the app's own directory; the returned flag only
					// picks which toast text to show.
					File zuduiFile = GetFileUtil.getZuduiFile();
					int clearFlag = ClearCacheUtil.clearCache(zuduiFile);
					// 10 means something was cleared
					if(clearFlag == 10){
						Toast.makeText(context, "缓存清理完毕", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "缓存已经清空了", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 2:{//检查更新
					Intent checkIntent = new Intent(context, CheckNewVersionPage.class);
					context.startActivity(checkIntent);
					break;
				}
				case 3:{//退出登录
					PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
					// A new dialog is built on every tap, so its buttons are wired again each time
					// before it is shown.
					dialog = promptBoxCreater.getLogoutDialog();
					initLogoutDialog();
					if(dialog != null && !dialog.isShowing()){
						dialog.show();
					}
					break;
				}
				default:
					break;
			}
		}
	}
	

	/**
	 * Runs the log-out: UI feedback first, then the slow sign-out off the main thread, then
	 * navigation back on the main thread.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute(){
			ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(context);
			// Shown in onPreExecute, which runs on the UI thread before doInBackground starts.
			progressDialog = progressDialogUtil.getProgressDialog("退出登录中...");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			MessageBoxUtil messageBoxUtil = new MessageBoxUtil(context);
			messageBoxUtil.logoutOpenFire();
			// Clears every key in the private "Uid" preferences file; commit writes synchronously,
			// which is acceptable here because this runs on the worker thread.
			SharedPreferences preference = context.getSharedPreferences("Uid", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.clear();
			editor.commit();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param){
    		if(progressDialog != null){
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
			// Runs on the UI thread after the background work. It clears the in-memory main user
			// and opens LaunchActivity with a fade. Finishing the host means Back cannot return to
			// the logged-in screen.
			EntityTableUtil.setMainUser(null);
			Intent intent = new Intent(context, LaunchActivity.class);
			context.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			activity.finish();
		}
		 
	}

	
	private void initLogoutDialog(){
		// The buttons are looked up in the dialog's window, not in the fragment's view.
		ImageButton confirmBtn = (ImageButton) dialog.getWindow().findViewById(R.id.confirmBtn);
		ImageButton cancelBtn = (ImageButton) dialog.getWindow().findViewById(R.id.cancelBtn);
		
		confirmBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The isShowing check means a stale tap after dismissal does not start a second
				// sign-out.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					
					// 1: Weibo login, 2: QQ login
					if(LaunchActivity.loginConditions == 1){
						AccessTokenKeeper.clear(context);
					}else if(LaunchActivity.loginConditions == 2){
						Tencent tencent = ZuduiApplication.getTencentInstance();
						tencent.logout((Activity)context);
					}
					//退出登录
					new LogoutTask().execute();
				}
				
			}
			
		});
		cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
			
		});
	}
	
	/**
	 * Passes resource id 0 because getView inflates its own row layout and only the item list from
	 * ArrayAdapter is used; recycled rows are reused when convertView is non-null.
	 */
	public class MenuFragmentAdapter extends ArrayAdapter<SubFunction>{

		public MenuFragmentAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.sliding_row, null);
				
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).getSubFunctionImageId());
			
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).getSubFunctionName());
			
			return convertView;
			
				
		}
	}
	

}
