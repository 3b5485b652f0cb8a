/*
 * Turns headphone-unplug and media-button broadcasts into calls on the application's
 * MusicController. Nothing happens until the application reports that it is initialised and has a
 * controller.
 */
package com.selvivo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.selvivo.SelviVoApp;

public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (!((SelviVoApp) ctx.getApplicationContext()).ismInited())
			return;
		MusicController controller = ((SelviVoApp) ctx.getApplicationContext())
				.getMusicController();
		if (controller == null)
			return;
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			controller.pause();
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			if (intent.getExtras() == null)
				return;
			if (intent.getExtras().get(Intent.EXTRA_KEY_EVENT) == null)
				return;
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Only key-down events act, so a single press, which also sends a key-up, triggers one
			// command.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				controller.toggle_playback();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				controller.play();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				controller.pause();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				controller.stop();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				// Skipping needs more than one song in the play list. With one song or none, the
				// key is swallowed without effect.
				if (controller.getPlayList().size() > 1)
					controller.playNext();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (controller.getPlayList().size() > 1)
					controller.playPrev();
				break;
			}
			// Every media-button broadcast that gets this far is aborted, including ones with
			// unhandled key codes, so lower-priority ordered receivers do not act on it.
			this.abortBroadcast();
		}
	}
}
