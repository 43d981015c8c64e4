/*
 * Shares a file to SnsMainActivity the way Android does and prints what the share screen shows.
 * share, also used by SnsMainActivityTest, runs the activity under Robolectric. launch takes the
 * file from the media system property and makes the thumbnail store return that picture.
 */
package com.arcsoft.sns;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * The start command: mvn -q test -Dtest=ShareLauncher -Dmedia=FILE shares FILE to the app, as
 * Android does when another app shares it, and prints what the share screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncher {
	/** Starts SnsMainActivity with ACTION_SEND of the file, up to resumed. */
	public static ActivityController<SnsMainActivity> share(File media, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
		// setup() takes the activity through create, start and resume, so the share view is
		// already shown.
		return Robolectric.buildActivity(SnsMainActivity.class, intent).setup();
	}

	@Test
	public void launch() {
		File media = new File(System.getProperty("media"));
		// The device's thumbnail store holds the picture itself.
		ShadowMediaStore.setStubBitmapForThumbnails(BitmapFactory.decodeFile(media.getPath()));
		// The MIME type is guessed from the file name; an unknown extension gives null, which the
		// activity treats as a picture.
		SnsMainActivity activity = share(media, URLConnection.guessContentTypeFromName(media.getName())).get();

		StringBuilder shown = new StringBuilder("Buttons:");
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.sns_select_more).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			if (button.getVisibility() == View.VISIBLE)
				shown.append(' ').append(activity.getResources().getResourceEntryName(button.getId()).substring(11));
		}
		System.out.println(shown + "\nCounter: " + ((TextView) activity.findViewById(R.id.sns_msg_count)).getText());
	}
}
