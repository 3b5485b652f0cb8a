/*
 * Callback contract invoked when the tracked network type changes.
 */
package com.selvivo.net;

public interface INetWorkListener {
	public void onNetWorkChanged();
}
