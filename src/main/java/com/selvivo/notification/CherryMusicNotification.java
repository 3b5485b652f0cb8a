/*
 * Holds the identifiers for the song notification and the broadcast actions for next, stop and
 * toggle.
 */
package com.selvivo.notification;

import android.app.Notification;
import android.content.Context;

import com.selvivo.activity.R;
import com.selvivo.models.Song;

public class CherryMusicNotification {
	/**
	 * Both notification ids derive from one drawable resource id, so they differ by exactly one
	 * and cannot collide with each other.
	 */
	public static final int NOTIFICATION_ID_SONG = R.drawable.item_icon;
    public static final int NOTIFICATION_ID_UPDATE = R.drawable.item_icon + 1;
    
    public static final String ACTION_NOTIFICATION_NEXT 
    	= "com.chrrs.cherrymusic.ACTION_NOTIFICATION_NEXT";
    
    public static final String ACTION_NOTIFICATION_STOP 
    	= "com.chrrs.cherrymusic.ACTION_NOTIFICATION_STOP";

    public static final String ACTION_NOTIFICATION_TOGGLE 
    	= "com.chrrs.cherrymusic.ACTION_NOTIFICATION_TOGGLE";

    public static Notification setupSongNotification(final Context context, final Song song) {
        return null;
    }
}
