/*
 * Shows the installed version name next to the newest one reported by a web service, and lets the
 * user download and open a replacement package. onCreate reads the installed version, binds the
 * views, then starts CheckNewVersionTask. Its onPostExecute writes the server version into a view
 * and calls judgeVersionNum, which reveals the download button only when the server version is
 * higher. The button starts DownloadAPKTask, which streams the package to a local file while
 * advancing the shared progressDialog. It then deletes the file unless its package name and
 * signatures match the installed app, and hands a kept file to the system installer through
 * ACTION_VIEW.
 */
package so.zudui.option;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import so.zudui.base.SpecialBaseActivity;
import so.zudui.launch.activity.R;
import so.zudui.util.GetFileUtil;
import so.zudui.webservice.WebServiceUtil;

public class CheckNewVersionPage extends SpecialBaseActivity {
	
	/**
	 * Set to the activity itself in initVariable; the inner tasks use it for the package manager,
	 * the progress dialog and toasts.
	 */
	private Context context = null;
	/**
	 * Created in DownloadAPKTask.onPreExecute, advanced from its download loop, and dismissed and
	 * set back to null in its onPostExecute.
	 */
	private ProgressDialog progressDialog = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView newVersionInfoTextView = null;
	
	private TextView newVersionTextView = null;//显示最新版本号
	private TextView currentVersionTextView = null;//显示当前版本号
	private Button downloadBtn = null;
	private String oldVersion = "";//当前版本号
	/**
	 * Written by CheckNewVersionTask and read in its onPostExecute; an empty value leaves the page
	 * as it was laid out.
	 */
	private String newVersion = "";//最新版本号
	
	/**
	 * Used only when the system property zudui.download is not set.
	 */
	private final static String DOWNLOAD_PATH = "http://downloads.example/app.apk";//下载apk的链接(设置zudui.download可另给)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_version_page);
		
		// context must be set before getCurrentVersion, which reaches the package manager through
		// it.
		initVariable();
		initActionBar();
		// Runs before initCheckNewVersionPageView so that oldVersion is filled when it is written
		// into the current-version view.
		getCurrentVersion();
		initCheckNewVersionPageView();
		
		new CheckNewVersionTask().execute();//从服务器查询最新版本号
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("CheckNewVersionPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("CheckNewVersionPage");
		MobclickAgent.onPause(this);
	}
	
	private void initVariable() {
		context = this;
	}
	
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
		// Alpha 245 of 255 gives a nearly opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView)actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.app_name));
		
		abBackImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//获取当前软件版本号
	private void getCurrentVersion() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Flag 0 asks for no extra package data, since only versionName is read.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		oldVersion = packInfo.versionName;
	}
	
	private void initCheckNewVersionPageView() {
		newVersionInfoTextView = (TextView) findViewById(R.id.check_version_page_textview_new_info);
		currentVersionTextView = (TextView)findViewById(R.id.check_version_page_textview_old_num);		
		newVersionTextView = (TextView) findViewById(R.id.check_version_page_textview_new_num);
		downloadBtn = (Button) findViewById(R.id.check_version_page_button_download);
		
		currentVersionTextView.setText(oldVersion);
		
		downloadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DownloadAPKTask().execute();
			}
		});
	}
	
	/**
	 * Versions are compared part by part as whole numbers, a missing part counting as 0; for
	 * example "1.10" beats "1.9" and "1.2.1" beats "1.2", and shows the download button. An empty
	 * newVersion leaves every view unchanged.
	 */
	private void judgeVersionNum() {
		
		if(!newVersion.equals("")){
            String[] newVersionNum = newVersion.split("\\.");
            String[] oldVersionNum = oldVersion.split("\\.");
            int compare = 0;
            // The loop stops at the first part that differs, so compare carries the sign of the
            // first difference. For new "1.10" and old "1.9", i=0 gives 1-1=0 and i=1 gives
            // 10-9=1, so compare ends at 1.
            for (int i = 0; compare == 0 && i < Math.max(newVersionNum.length, oldVersionNum.length); i++) {
            	compare = (i < newVersionNum.length ? Integer.parseInt(newVersionNum[i]) : 0)
            			- (i < oldVersionNum.length ? Integer.parseInt(oldVersionNum[i]) : 0);
            }
            
            // Equal versions give 0 and an older server version gives a negative number; both
            // reach the else branch.
            if(compare > 0){
            	newVersionTextView.setVisibility(View.VISIBLE);
            	downloadBtn.setVisibility(View.VISIBLE);
            }else{
            	newVersionTextView.setVisibility(View.VISIBLE);
            	newVersionInfoTextView.setText("当前已是最新版本");
            	newVersionTextView.setVisibility(View.GONE);
            }
		}
	}
	
	private class CheckNewVersionTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Assigned in doInBackground; the views are touched only in onPostExecute, which
			// AsyncTask runs on the UI thread.
			newVersion = webServiceUtil.queryNewVersionNum();
			
			return null;
		}
		
		protected void onPostExecute(Void result){
			// An empty result also leaves the new-version text untouched, not just the visibility
			// set by judgeVersionNum.
			if(!newVersion.equals("")){
				newVersionTextView.setText(newVersion);
				judgeVersionNum();
			}
		}
		
	}
	
	private class DownloadAPKTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Null after doInBackground means there is no usable package, and onPostExecute then shows
		 * the failure toast instead of the installer.
		 */
		File file = null;
		
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context, 0);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在下载更新");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// If no target file is returned, nothing is downloaded and file stays null.
			file = GetFileUtil.getApkFile();
			// A file left from an earlier download is removed before fetching again.
			if(file != null && file.exists()) {
				file.delete();
				getFileFromServer(System.getProperty("zudui.download", DOWNLOAD_PATH),file);
			}else if(file != null && !file.exists()) {
				getFileFromServer(System.getProperty("zudui.download", DOWNLOAD_PATH), file);
			}
			
			// A download that cannot be read as a package archive also makes hasSameSignature
			// return false, so it is deleted here as well.
			if(file != null && !hasSameSignature(file)) {
				file.delete();
				file = null;
			}
			
			return null;
		}
		
		private boolean hasSameSignature(File apkFile) {
			PackageManager packageManager = context.getPackageManager();
			// GET_SIGNATURES makes the archive info include the signing certificates along with
			// the package name.
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				// Both the package name and the whole signature array must match; Arrays.equals
				// compares the signatures pairwise, in order.
				return context.getPackageName().equals(archiveInfo.packageName)
						&& Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Runs on the UI thread, so it can dismiss the dialog and start the installer activity.
		 */
		protected void onPostExecute(Void result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			if(file != null) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// This MIME type routes the file to the system package installer.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}else {
				Toast.makeText(context, "下载安装包失败,请尝试重新下载", Toast.LENGTH_SHORT).show();
			}
		}
		
		private void getFileFromServer(String path,File file) {
			FileOutputStream outStream = null;
			BufferedInputStream buffer = null;
			InputStream inputStream = null;
			try{
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 5 * 1000 ms sets a five-second limit on opening the connection.
				conn.setConnectTimeout(5 * 1000);
				// The bar's maximum is the body length the server declares, so total reaches it
				// once the whole body has been read.
				progressDialog.setMax(conn.getContentLength());
				
				inputStream = conn.getInputStream();
				outStream = new FileOutputStream(file);
				buffer = new BufferedInputStream(inputStream);
				
				byte[] data = new byte[1024];
				int total = 0;
				int count = -1;
				
				// Each read copies up to 1024 bytes and total counts the bytes written so far; a
				// 3000-byte body gives 1024, 2048, then 3000.
				while ((count = buffer.read(data))!= -1) {
					outStream.write(data, 0, count);
					total += count;
					progressDialog.setProgress(total);
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
					// streams stay null when the connection could not be opened
					if (outStream != null) {
						// Flushing before close writes out any bytes still held by the stream.
						outStream.flush();
						outStream.close();
					}
					if (buffer != null) {
						buffer.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
