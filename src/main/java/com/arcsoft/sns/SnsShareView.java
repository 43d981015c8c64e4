/*
 * Builds the share screen on top of the ViewInstance lifecycle: each resume runs initViews to
 * inflate the layout and wire listeners, then refreshChoices to load the selection, then
 * refreshLocationStatus to sync the GPS toggle. Service buttons flip bits in the mMultiChoiceIds
 * bitmask, and a button for a service that is not yet authorized starts authorization instead of
 * flipping its bit. The send button checks the network, the selection and the message text, then
 * hands the mask, text and media path to SnsManagerEx and shows a spinner. pause keeps the typed
 * text in mCurrentMsg so that the next initViews can put it back.
 */
package com.arcsoft.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.sns.manager.SnsManagerEx;
import com.arcsoft.sns.manager.utils.SnsUtils;
import com.arcsoft.sns.utils.Utils;

/**
 * 分享视图
 *
 */
public class SnsShareView extends ViewInstance implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when the system location settings screen is
	 * opened.
	 */
	public static final int LocationRequestCode = 1987;
	/**
	 * Counter budget only: the counter shows MAXLEN minus the typed length (150 characters shows
	 * -10), and this code does not cut the text.
	 */
	private static final int MAXLEN = 140;
	private TextView mNumView = null;
	private EditText mShareMsg = null;
	private ImageView mThumbnailImage = null;
	private ProgressDialog mWaitDialog = null;
	private ImageButton mAccountBtn = null;
	private ImageButton mLocationBtn = null;
	/**
	 * Carries the message across a pause, because initViews calls setContentView again and creates
	 * a new EditText that starts empty.
	 */
	private String mCurrentMsg = null;
	/**
	 * Location request flag, pushed to SnsManagerEx by refreshLocationStatus; it can only stay
	 * true while GPS is enabled.
	 */
	private boolean mNeedLocation = false;

	// 多选的SNS id位掩码
	private int mMultiChoiceIds = 0;

	@Override
	public void init(Activity activity, MediaInfo mediaData) {
		super.init(activity, mediaData);
		mViewId = ShareViewId;
		// Location starts switched on only when GPS is already enabled.
		mNeedLocation = Utils.isGpsEnabled(activity);
	}

	@Override
	public void pause() {
		// Reads mShareMsg without a null check, so initViews must have run first; the text is
		// saved before the base class hides the view.
		mCurrentMsg = mShareMsg.getText().toString();
		super.pause();
	}

	@Override
	public void destroy() {
		super.destroy();
		mNeedLocation = false;
		mLocationBtn = null;
		mCurrentMsg = null;
		mShareMsg = null;
		mNumView = null;
		mThumbnailImage = null;
		mAccountBtn = null;
		// Dismissed before the reference is dropped so that the dialog does not outlive the view.
		if (mWaitDialog != null && mWaitDialog.isShowing())
			mWaitDialog.dismiss();
		mWaitDialog = null;
		mMultiChoiceIds = 0;
	}

	@Override
	public void resume() {
		super.resume();
		refreshLocationStatus();
	}

	public void onClick(final View v) {
		// The network is checked before anything else, so offline taps neither authorize nor
		// change the selection.
		if (!SnsUtils.isNetworkValid(mActivity)) {
			SnsMainActivity.toast(R.string.sns_cant_send);
			return;
		}

		// Maps the tapped button to its bit; for example, the twitter button gives 2.
		int snsId = viewId2SnsId(v.getId());

		// For a service without authorization, authorization starts and the selection mask is left
		// unchanged.
		if (!SnsManagerEx.getInstance().checkAuthorized(snsId)) {
			SnsManagerEx.getInstance().authorization(snsId);
		} else {
			// 控制多选选中状态
			if ((mMultiChoiceIds & snsId) > 0)
				mMultiChoiceIds -= snsId;
			else
				mMultiChoiceIds |= snsId;

			refreshSnsButtons(mMultiChoiceIds);
		}
	}

	@Override
	protected void initViews() {
		// Nothing is built when there is no activity, either because init got null or because
		// destroy has run.
		if (mActivity == null)
			return;
		mActivity.setContentView(R.layout.sns_main);
		/***************************************************************************
		 * According to file type to judge which sns should be shown.
		 **************************************************************************/
		refreshSnsIconVisibility();

		// Buttons that are not found in the layout are skipped.
		for (int i = SnsManagerEx.getSnsIdCount() - 1; i >= 0; i--) {
			View v = findViewById(getSnsBtnIDBySnsId(SnsManagerEx.getSnsIdAt(i)));
			if (v != null)
				v.setOnClickListener(this);
		}

		// 系统分享
		findViewById(R.id.sns_select_more).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Falls back to the system share chooser, with the MIME type chosen from whether
				// the media is a video.
				Utils.startShareMenu(mActivity, mShareMsg.getText().toString(), mMediaInfo.mediaUri,
				                     mMediaInfo.isVideo ? "video/*" : "image/jpeg", getString(R.string.sns));
			}
		});

		mAccountBtn = (ImageButton) findViewById(R.id.sns_title_account);
		mAccountBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// pause is called first so that the typed message is kept while the account view
				// is shown.
				pause();
				mIViewChanger.changeTo(ViewInstance.AccountViewId);
			}
		});

		mLocationBtn = (ImageButton) findViewById(R.id.sns_location);
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				boolean turnLocOn = !mNeedLocation;
				// Switching location on while GPS is off opens the system settings instead of
				// toggling; turning it off, or turning it on with GPS enabled, flips the flag and
				// redraws the button.
				if (!Utils.isGpsEnabled(mActivity) && turnLocOn) {
					SnsMainActivity.toast(R.string.sns_gps_error);
					mActivity.startActivityForResult(new Intent(
					                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS),
					                                 LocationRequestCode);
				} else {
					mNeedLocation = !mNeedLocation;
					refreshLocationStatus();
				}
			}
		});

		findViewById(R.id.sns_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (mActivity != null)
					mActivity.finish();
			}
		});

		Button sendBtn = (Button) findViewById(R.id.sns_send);
		sendBtn.setBackgroundResource(R.drawable.sns_btn_send);
		sendBtn.setShadowLayer(1, 1, 1, Color.BLACK);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (v == null)
					return;

				if (!SnsUtils.isNetworkValid(mActivity)) {
					SnsMainActivity.toast(R.string.sns_cant_send);
					return;
				}

				// A mask of zero means no service is selected.
				if (mMultiChoiceIds <= 0) {
					SnsMainActivity.toast(R.string.sns_warning_send_none);
					return;
				}

				if (mShareMsg.getText().toString().length() <= 0) {
					SnsMainActivity.toast(R.string.sns_no_msg_to_send);
					return;
				}

				// The dialog is created once, reused on later sends, and cannot be cancelled by
				// the user.
				if (!SnsManagerEx.getInstance().sendSharedRequest(mMultiChoiceIds, mShareMsg.getText().toString(),
				                                              mMediaInfo.mediaPath)) {
					SnsMainActivity.toast(R.string.sns_failed_send_unknown);
				} else {
					if (mWaitDialog == null) {
						mWaitDialog = new ProgressDialog(mActivity);
					}

					mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mWaitDialog.setMessage(getString(R.string.sns_send_waiting));
					mWaitDialog.setCancelable(false);
					mWaitDialog.show();
				}
			}
		});

		mNumView = (TextView) findViewById(R.id.sns_msg_count);
		mNumView.setText(String.valueOf(MAXLEN));
		mShareMsg = (EditText) findViewById(R.id.sns_msg);
		// The watcher is attached before the saved text is restored, so setText fires
		// afterTextChanged and the counter matches the restored message.
		mShareMsg.addTextChangedListener(mInnerMsgChangeListener);
		if (mCurrentMsg != null) {
			mShareMsg.setText(mCurrentMsg.toCharArray(), 0, mCurrentMsg.toCharArray().length);
		}

		mThumbnailImage = (ImageView) findViewById(R.id.sns_thumb);
		refreshThumbnail();
	}

	/***************************************************************************
	 * According to file type to judge which sns should be shown.
	 **************************************************************************/
	private void refreshSnsIconVisibility() {
		// Each registered service button is shown only if the service supports the current media
		// type; GONE also removes it from the layout.
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++) {
			if (mMediaInfo.isVideo) {
				View v = findViewById(getSnsBtnIDBySnsId(SnsManagerEx.getSnsIdAt(i)));
				if (v != null)
					v.setVisibility(SnsManagerEx.getInstance().isSnsSupportVideo(SnsManagerEx.getSnsIdAt(i)) ? View.VISIBLE
					                    : View.GONE);
			} else {
				View v = findViewById(getSnsBtnIDBySnsId(SnsManagerEx.getSnsIdAt(i)));
				if (v != null)
					v.setVisibility(SnsManagerEx.getInstance().isSnsSupportImage(SnsManagerEx.getSnsIdAt(i)) ? View.VISIBLE
					                    : View.GONE);
			}
		}
	}

	public void enableLocation() {
		mNeedLocation = true;
	}

	public void refreshLocationStatus() {
		// GPS being off forces the flag false, even after enableLocation set it; the flag is sent
		// to the manager on every call, but the icon is redrawn only once the views exist.
		if (!Utils.isGpsEnabled(mActivity) && mNeedLocation)
			mNeedLocation = false;

		SnsManagerEx.getInstance().switchLocation(mNeedLocation);
		if (mLocationBtn != null)
			mLocationBtn.setImageResource(mNeedLocation ? R.drawable.sns_location_push : R.drawable.sns_location_normal);
	}

	private void refreshThumbnail() {
		if (mThumbnailImage == null)
			return;
		try {
			// The thumbnail is sized from dimension resources and framed; any exception leaves the
			// image as it was.
			mThumbnailImage.setImageBitmap(Utils.addFrame(Utils.getThumbnail(mActivity.getContentResolver(),
			                                                             mMediaInfo.mediaId,
			                                                             mMediaInfo.isVideo,
			                                                             mActivity.getResources().getDimensionPixelSize(R.dimen.thumbnail_width),
			                                                             mActivity.getResources().getDimensionPixelSize(R.dimen.thumbnail_height))));
		} catch (Exception e) {}
	}

	private final TextWatcher mInnerMsgChangeListener = new TextWatcher() {
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

		public void afterTextChanged(final Editable s) {
			// Example: 30 typed characters shows 110.
			if (mNumView != null)
				mNumView.setText(String.valueOf(MAXLEN - s.length()));
		}
	};

	/**
	 * Each service is one bit (1, 2, 4, 8, 16), so several can be combined in mMultiChoiceIds.
	 */
	public int viewId2SnsId(int viewId) {
		if (viewId == R.id.sns_select_weibo_tencent)
			return 4;
		else if (viewId == R.id.sns_select_weibo_sina)
			return 8;
		else if (viewId == R.id.sns_select_facebook)
			return 1;
		else if (viewId == R.id.sns_select_twitter)
			return 2;
		else if (viewId == R.id.sns_select_youtube)
			return 16;

		// Returns -1 when the view is not one of the five service buttons.
		return -1;
	}

	/**
	 * Reverse of viewId2SnsId; returns -1 for an id outside the five bits.
	 */
	public int getSnsBtnIDBySnsId(int snsId) {
		switch (snsId) {
			case 1:
				return R.id.sns_select_facebook;
			case 2:
				return R.id.sns_select_twitter;
			case 8:
				return R.id.sns_select_weibo_sina;
			case 4:
				return R.id.sns_select_weibo_tencent;
			case 16:
				return R.id.sns_select_youtube;
			default:
				break;
		}

		return -1;
	}

	/**
	 * Drawable for the selected state, or -1 for an unknown id.
	 */
	public int getSnsBtnPushSrcIDBySnsId(int snsId) {
		switch (snsId) {
			case 1:
				return R.drawable.sns_fb_selected;
			case 2:
				return R.drawable.sns_twitter_selected;
			case 8:
				return R.drawable.sns_weibo_selected;
			case 4:
				return R.drawable.sns_tencent_selected;
			case 16:
				return R.drawable.sns_ytb_push;
			default:
				break;
		}

		return -1;
	}

	/**
	 * Drawable for the unselected state, or -1 for an unknown id.
	 */
	public int getSnsBtnNomalSrcIDBySnsId(int snsId) {
		switch (snsId) {
			case 1:
				return R.drawable.sns_fb_normal;
			case 2:
				return R.drawable.sns_twitter_normal;
			case 8:
				return R.drawable.sns_weibo_normal;
			case 4:
				return R.drawable.sns_tencent_normal;
			case 16:
				return R.drawable.sns_ytb_normal;
			default:
				break;
		}

		return -1;
	}

	public void refreshSnsButtons(int multiChoice) {
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++) {
			int snsId = SnsManagerEx.getSnsIdAt(i);
			// A button is drawn as pushed only if its bit is set and the service is still
			// authorized, so a leftover bit for a service without authorization draws as normal.
			changeSnsBtnSrc(snsId, ((multiChoice & snsId) > 0) && SnsManagerEx.getInstance().checkAuthorized(snsId));
		}
	}

	public void changeSnsBtnSrc(int snsId, boolean isPushed) {
		// Unknown ids return early, so setImageResource never receives -1.
		if (getSnsBtnIDBySnsId(snsId) == -1 || getSnsBtnPushSrcIDBySnsId(snsId) == -1)
			return;

		ImageButton snsButton = (ImageButton) findViewById(getSnsBtnIDBySnsId(snsId));
		if (snsButton != null) {
			if (isPushed)
				snsButton.setImageResource(getSnsBtnPushSrcIDBySnsId(snsId));
			else
				snsButton.setImageResource(getSnsBtnNomalSrcIDBySnsId(snsId));
		}
	}

	@Override
	public void refreshChoices() {
		// Replaces any local toggles with the value returned by the activity; resume calls this
		// right after initViews.
		mMultiChoiceIds = SnsMainActivity.getCurrentAuthorizedChoiceValue();
		refreshSnsButtons(mMultiChoiceIds);
	}
}
