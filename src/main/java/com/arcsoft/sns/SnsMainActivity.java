/*
 * Reads the media another app shares into one MediaInfo and gives it to a share view and an
 * account view. The activity switches between those views and forwards pause and resume to
 * whichever is current. As the SnsManagerEx listener, it refreshes the current view when a sign-in
 * ends, and it toasts and closes when a send ends. The static sInstance lets views reach toast and
 * the choice mask without a reference.
 */
package com.arcsoft.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.arcsoft.sns.manager.SnsManagerEx;
import com.arcsoft.sns.utils.Utils;

/**
 * Takes a picture or a video shared by another app (ACTION_SEND) and shows the share view.
 */
public class SnsMainActivity extends Activity implements ViewInstance.IViewChanger, SnsManagerEx.ISnsListener {
	// The running activity, for the static helpers that the views call.
	private static SnsMainActivity sInstance = null;
	private ViewInstance[] mViews = null;
	private ViewInstance mCurrentView = null;
	private SnsShareView mShareView = null;
	private MediaInfo mMediaInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		// The singleton keeps one listener, so the most recently created activity receives every
		// end.
		SnsManagerEx.getInstance().init(getApplicationContext(), this);

		Intent intent = getIntent();
		mMediaInfo = new MediaInfo();
		mMediaInfo.mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// A missing MIME type counts as a picture.
		mMediaInfo.isVideo = intent.getType() != null && intent.getType().startsWith("video/");
		mMediaInfo.mediaPath = Utils.uriToFilePath(this, mMediaInfo.mediaUri);
		// Needs the path found just above.
		mMediaInfo.mediaId = Utils.filePathTofileId(getContentResolver(), mMediaInfo.mediaPath);

		mShareView = new SnsShareView();
		mViews = new ViewInstance[] { mShareView, new SnsAccountView() };
		for (ViewInstance view : mViews) {
			view.init(this, mMediaInfo);
			view.setViewChanger(this);
		}
		// Shown by onResume.
		mCurrentView = mShareView;
	}

	public void changeTo(int viewId) {
		// If no view has viewId, the current one is paused and then resumed again.
		mCurrentView.pause();
		for (ViewInstance view : mViews) {
			if (view.getViewId() == viewId)
				mCurrentView = view;
		}
		mCurrentView.resume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCurrentView.resume();
	}

	@Override
	protected void onPause() {
		mCurrentView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (ViewInstance view : mViews)
			view.destroy();
		// A newer activity may already have replaced sInstance, so only this activity's own
		// reference is cleared.
		if (sInstance == this)
			sInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The location settings give no result: GPS is checked instead.
		if (requestCode == SnsShareView.LocationRequestCode && Utils.isGpsEnabled(this))
			mShareView.enableLocation();
	}

	public void onAuthorizationEnd() {
		mCurrentView.refreshChoices();
	}

	public void onSendEnd(boolean sent) {
		toast(sent ? R.string.sns_send_done : R.string.sns_send_failed);
		// Finishes whether or not the send worked.
		finish();
	}

	public static void toast(int resId) {
		if (sInstance != null)
			Toast.makeText(sInstance, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return the bits of the networks that are signed in and take the shared media kind.
	 */
	public static int getCurrentAuthorizedChoiceValue() {
		int choices = 0;
		if (sInstance == null)
			return choices;
		SnsManagerEx manager = SnsManagerEx.getInstance();
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++) {
			int snsId = SnsManagerEx.getSnsIdAt(i);
			boolean takesMedia = sInstance.mMediaInfo.isVideo ? manager.isSnsSupportVideo(snsId)
			                : manager.isSnsSupportImage(snsId);
			// Example: a video with networks 1 and 2 signed in gives 1, since 2 takes no video;
			// the same sign-ins with a picture give 1 | 2 = 3.
			if (takesMedia && manager.checkAuthorized(snsId))
				choices |= snsId;
		}
		return choices;
	}
}
