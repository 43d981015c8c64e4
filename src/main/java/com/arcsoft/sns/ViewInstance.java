/*
 * Base for the screens that the activity switches between, which are identified by ShareViewId and
 * AccountViewId. The expected order is init to store the activity and media, then resume, which
 * shows mView, rebuilds widgets with initViews and redraws them with refreshChoices, then pause to
 * hide, and destroy at the end. After destroy the activity is gone, so findViewById and getString
 * return null. Subclasses ask for a different screen through IViewChanger.
 */
package com.arcsoft.sns;

import android.app.Activity;
import android.view.View;

/****************************************************************************************
 * 
 * 虚拟View.
 * 
 * init: activity, instance. resume: 转为当前活动视图. pause: 转为后台. destroy(): 销毁处理
 * 
 *****************************************************************************************/
public abstract class ViewInstance {
	public static final int ShareViewId = 1;
	public static final int AccountViewId = 2;

	public interface IViewChanger {
		/**
		 * Receives one of the view id constants declared above.
		 */
		public void changeTo(int viewId);
	}

	protected int mViewId = 0;
	protected Activity mActivity = null;
	protected View mView = null;
	protected MediaInfo mMediaInfo = null;
	protected IViewChanger mIViewChanger = null;

	public void init(final Activity activity, final MediaInfo mediaData) {
		mActivity = activity;
		// When the activity is null, mMediaInfo stays unset.
		if (mActivity == null)
			return;
		mMediaInfo = mediaData;
	}

	protected abstract void initViews();
	public abstract void refreshChoices();

	public void setViewChanger(IViewChanger viewChanger) {
		mIViewChanger = viewChanger;
	}

	public void resume() {
		if (mView != null)
			mView.setVisibility(View.VISIBLE);
	    // initViews runs before refreshChoices so that the buttons exist when the choices are
	    // drawn on them.
	    initViews();
	    refreshChoices();
	}

	public void pause() {
		if (mView != null)
			mView.setVisibility(View.GONE);
	}

	public void destroy() {
		mActivity = null;
		mView = null;
	}

	public int getViewId() {
		return mViewId;
	}

	protected View findViewById(final int id) {
		// Returns null instead of failing once destroy has cleared the activity.
		if (mActivity == null)
			return null;
		return mActivity.findViewById(id);
	}

	protected String getString(final int id) {
		if (mActivity == null)
			return null;
		return mActivity.getString(id);
	}
}
