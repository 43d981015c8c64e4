/*
 * Shows each network as a checkbox and signs a tapped one in or out through the SnsManagerEx
 * singleton; back returns to the share view. Rows are matched to networks by position.
 * refreshChoices re-reads every sign-in state, so it can also run when a sign-in ends later.
 */
package com.arcsoft.sns;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.arcsoft.sns.manager.SnsManagerEx;

/**
 * 账号视图: one line per network, checked when it is signed in. A tap signs it in or out.
 */
public class SnsAccountView extends ViewInstance implements View.OnClickListener {
	@Override
	public void init(Activity activity, MediaInfo mediaData) {
		super.init(activity, mediaData);
		// The id that changeTo compares against to pick this view.
		mViewId = AccountViewId;
	}

	@Override
	protected void initViews() {
		if (mActivity == null)
			return;
		mActivity.setContentView(R.layout.sns_account);
		// The lines follow the order of SnsManagerEx.getSnsIdAt.
		ViewGroup list = (ViewGroup) findViewById(R.id.sns_account_list);
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++) {
			// The tag carries the network bit that onClick reads back, so the layout needs at
			// least getSnsIdCount children, in this order.
			list.getChildAt(i).setTag(SnsManagerEx.getSnsIdAt(i));
			list.getChildAt(i).setOnClickListener(this);
		}

		findViewById(R.id.sns_account_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				mIViewChanger.changeTo(ViewInstance.ShareViewId);
			}
		});
	}

	public void onClick(final View v) {
		int snsId = (Integer) v.getTag();
		// Sign-out takes effect at once, so the refresh below already unchecks the line.
		if (SnsManagerEx.getInstance().checkAuthorized(snsId))
			SnsManagerEx.getInstance().signOut(snsId);
		else
			SnsManagerEx.getInstance().authorization(snsId);
		// A sign-in shows when it ends and the activity refreshes the choices.
		refreshChoices();
	}

	@Override
	public void refreshChoices() {
		// Null while another view is shown.
		ViewGroup list = (ViewGroup) findViewById(R.id.sns_account_list);
		if (list == null)
			return;
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++)
			((CheckBox) list.getChildAt(i)).setChecked(SnsManagerEx.getInstance().checkAuthorized(SnsManagerEx.getSnsIdAt(i)));
	}
}
