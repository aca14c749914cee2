/*
 * Keeps a NetworkStateReceiver registered for connectivity-change broadcasts while the service
 * exists: onCreate builds the filter and registers a new receiver, and onDestroy unregisters it.
 */
package so.zudui.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import so.zudui.receiver.NetworkStateReceiver;

public class NetWorkService extends Service {
	/**
	 * Static, so it holds the receiver from the latest onCreate, which onDestroy unregisters.
	 */
	private static NetworkStateReceiver networkStateReceiver = null;
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		//“android.net.conn.CONNECTIVITY_CHANGE”为网络状态改变时发的的消息
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkStateReceiver = new NetworkStateReceiver();
		this.registerReceiver(networkStateReceiver, filter);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkStateReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

}
