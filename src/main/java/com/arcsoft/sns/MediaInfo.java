/*
 * Holds the shared media's URI, kind, path and db id, filled once by the activity.
 */
package com.arcsoft.sns;

import android.net.Uri;

/**
 * The shared picture or video.
 */
public class MediaInfo {
	public Uri mediaUri = null;
	public boolean isVideo = false;
	// File path and media db id of mediaUri.
	public String mediaPath = null;
	public int mediaId = 0;
}
