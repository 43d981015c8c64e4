/*
 * Keeps one token per signed-in network and runs sign-ins and posts on a single worker thread, one
 * at a time in the order asked. Each finished job hands its result back to the main thread, where
 * tokens are stored and the listener from init is called. Callers read state through
 * checkAuthorized and start work with authorization or sendSharedRequest. A true from
 * sendSharedRequest only means the posts were queued.
 */
package com.arcsoft.sns.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.arcsoft.sns.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sns.server.SnsServer;

/**
 * Signs in to the networks and sends the shared media to them. Sign-in and sending run off the
 * main thread; their ends are told to the listener on the main thread.
 */
public class SnsManagerEx {
	public interface ISnsListener {
		public void onAuthorizationEnd();
		public void onSendEnd(boolean sent);
	}

	// Each network is one bit: 1 Facebook, 2 Twitter, 4 Tencent Weibo, 8 Sina Weibo, 16 YouTube.
	private static final int[] SNS_IDS = { 1, 2, 4, 8, 16 };
	private static SnsManagerEx sInstance = null;

	/**
	 * One thread keeps sign-ins and sends from overlapping and runs them in submission order.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	// snsId -> sign-in token; used on the main thread only.
	private final Map<Integer, String> mTokens = new HashMap<Integer, String>();
	private Context mContext = null;
	private ISnsListener mListener = null;
	private boolean mNeedLocation = false;

	public static synchronized SnsManagerEx getInstance() {
		if (sInstance == null)
			sInstance = new SnsManagerEx();
		return sInstance;
	}

	public static int getSnsIdCount() {
		return SNS_IDS.length;
	}

	public static int getSnsIdAt(int index) {
		// Valid indexes run from 0 to getSnsIdCount() - 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return SNS_IDS[index];
	}

	public void init(Context context, ISnsListener listener) {
		// The context is needed for the location lookup in sendSharedRequest.
		mContext = context;
		mListener = listener;
	}

	public boolean isSnsSupportVideo(int snsId) {
		return snsId == 1 || snsId == 16;
	}

	public boolean isSnsSupportImage(int snsId) {
		return snsId == 1 || snsId == 2 || snsId == 4 || snsId == 8;
	}

	public boolean checkAuthorized(int snsId) {
		return mTokens.containsKey(snsId);
	}

	public void authorization(final int snsId) {
		mWorker.execute(new Runnable() {
			public void run() {
				final String token = SnsServer.signIn(snsId);
				postToMain(new Runnable() {
					public void run() {
						// The token is stored on the main thread before the listener runs, so the
						// listener's refresh sees the new sign-in.
						mTokens.put(snsId, token);
						if (mListener != null)
							mListener.onAuthorizationEnd();
					}
				});
			}
		});
	}

	public void signOut(int snsId) {
		// No listener call here, so callers refresh their own views.
		mTokens.remove(snsId);
	}

	public void switchLocation(boolean on) {
		mNeedLocation = on;
	}

	/**
	 * Posts the message and the media to each chosen network that is signed in.
	 * @return false when none of them is signed in or the media file is not there.
	 */
	public boolean sendSharedRequest(int snsMask, final String message, final String mediaPath) {
		final Map<Integer, String> targets = new HashMap<Integer, String>();
		for (int snsId : SNS_IDS) {
			// Tokens are copied here so the worker never reads mTokens. Example: mask 9 with only
			// network 8 signed in queues a post to 8 alone.
			if ((snsMask & snsId) > 0 && checkAuthorized(snsId))
				targets.put(snsId, mTokens.get(snsId));
		}
		if (targets.isEmpty() || !Utils.fileExists(mediaPath))
			return false;

		// Read once, on the calling thread, before the worker starts; null when location is off or
		// there is no fix.
		final double[] location = mNeedLocation ? getLastLocation() : null;
		mWorker.execute(new Runnable() {
			public void run() {
				boolean sent = true;
				for (Map.Entry<Integer, String> target : targets.entrySet())
					sent &= SnsServer.post(target.getKey(), target.getValue(), message, mediaPath, location);
				final boolean result = sent;
				postToMain(new Runnable() {
					public void run() {
						if (mListener != null)
							mListener.onSendEnd(result);
					}
				});
			}
		});
		return true;
	}

	// The last known GPS fix as {latitude, longitude}, null without one.
	private double[] getLastLocation() {
		try {
			Location location = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
			                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location == null ? null : new double[] { location.getLatitude(), location.getLongitude() };
		}
		catch (Exception e) {
			return null;
		}
	}

	private static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
