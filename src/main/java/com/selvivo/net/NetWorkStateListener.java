/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither, and tells registered listeners
 * when that classification changes. The constructor takes an initial reading and registers a
 * connectivity broadcast receiver. Each broadcast re-reads the state and notifies listeners only
 * if the value differs from the stored one. destroy unregisters the receiver that the constructor
 * registered.
 */
package com.selvivo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetWorkStateListener {
	
	public static final int STATE_WIFI = 0;
	public static final int STATE_GPRS = 1;
	public static final int STATE_NONE = 2;

	private final Context context;
	private final ArrayList<INetWorkListener> listeners;
	private int state;

	public NetWorkStateListener(Context context) {
		this.context = context;
		listeners = new ArrayList<INetWorkListener>();
		state = getNetWorkState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);
	}

	public void addListener(INetWorkListener listener) {
		listeners.add(listener);
	}

	public void destroy() {
		context.unregisterReceiver(receiver);
	}

	public int getState() {
		return state;
	}

	/**
	 * A connected Wi-Fi network wins. Otherwise a connected mobile network gives STATE_GPRS, and a
	 * missing or disconnected one gives STATE_NONE. Null Wi-Fi info counts as not connected.
	 */
	private int getNetWorkState() {
		int state = STATE_WIFI;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
		if (NetworkInfo.State.CONNECTED != wifi) {
			NetworkInfo netInfo = connectManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null) {
				NetworkInfo.State gprs = netInfo.getState();
				if (NetworkInfo.State.CONNECTED == gprs) {
					state = STATE_GPRS;
				} else {
					state = STATE_NONE;
				}
			} else {
				state = STATE_NONE;
			}
		}
		return state;
	}

	private void onNetWorkChanged() {
		for (INetWorkListener listener : listeners) {
			listener.onNetWorkChanged();
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int state = getNetWorkState();
			// Broadcasts that leave the classification unchanged notify nobody, for example a
			// second Wi-Fi event while already on Wi-Fi.
			if (state != NetWorkStateListener.this.state) {
				NetWorkStateListener.this.state = state;
				onNetWorkChanged();
			}
		}
	};
}
