/*
 * Wraps music-stream audio focus requests through AudioManager and turns system focus changes into
 * MusicFocusable callbacks.
 */
package com.selvivo.player;

import android.content.Context;
import android.media.AudioManager;

class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager mAM;
	private final MusicFocusable mFocusable;

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/** Requests audio focus. Returns whether request was successful or not */
	public boolean requestFocus() {
		// Passing this object as the listener is what routes later focus changes to
		// onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Abandons audio focus. Returns whether request was successful or not */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.abandonAudioFocus(this);
	}

	/**
	 * Permanent and transient loss both map to onLostAudioFocus(false). Only the can-duck loss
	 * passes true, which lets the player lower its volume instead of stopping. A null focusable
	 * drops every change, and other codes are ignored.
	 */
	public void onAudioFocusChange(int focusChange) {
		if (this.mFocusable == null)
			return;
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			this.mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			this.mFocusable.onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			this.mFocusable.onLostAudioFocus(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			this.mFocusable.onLostAudioFocus(false);
			break;
		}
	}
}
