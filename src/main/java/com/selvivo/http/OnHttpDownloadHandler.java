/*
 * Callback pair for one song download: either the finished Song, or the failing id with a message.
 */
package com.selvivo.http;

import com.selvivo.models.Song;

public interface OnHttpDownloadHandler {

    void onFinished(Song song);

    void onError(String music_id, String msg);

}
