/*
 * Drives SnsMainActivity end to end under Robolectric, with an empty temporary file shared as the
 * media, checking the share screen, the account screen, sending and the location switch. Sign-ins
 * and sends finish on a worker thread and come back through the main looper, so waitFor polls and
 * idles that looper. Tokens live in the SnsManagerEx singleton and posts live in SnsServer's
 * static list, and both outlive a single test. For that reason setUp signs every network out, and
 * the send test counts only the posts added after it starts.
 */
package com.arcsoft.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.sns.manager.SnsManagerEx;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import sns.server.SnsServer;

@RunWith(RobolectricTestRunner.class)
public class SnsMainActivityTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private File mPicture;
	private ActivityController<SnsMainActivity> mController;
	private SnsMainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// Signs every network out, since the singleton keeps tokens from earlier tests.
		for (int i = 0; i < SnsManagerEx.getSnsIdCount(); i++)
			SnsManagerEx.getInstance().signOut(SnsManagerEx.getSnsIdAt(i));
		mPicture = mFolder.newFile("photo.jpg");
		// Every thumbnail request returns this 400x300 bitmap, so the share view has a picture to
		// show.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
	}

	private void start(String type) {
		mController = ShareLauncher.share(mPicture, type);
		mActivity = mController.get();
	}

	private static void setGps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	// Runs what the worker hands to the main thread until done.
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Runs what postToMain queued, such as storing a token and calling the listener.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void signIn(int snsId) throws InterruptedException {
		SnsManagerEx.getInstance().authorization(snsId);
		// Waits on the token store itself, which is set in the same main-thread step that
		// refreshes the current view.
		waitFor(() -> SnsManagerEx.getInstance().checkAuthorized(snsId));
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private int imageOf(int id) {
		// The drawable resource the button now shows, which tells normal from selected.
		return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void type(String text) {
		((EditText) view(R.id.sns_msg)).setText(text);
	}

	private String counter() {
		return ((TextView) view(R.id.sns_msg_count)).getText().toString();
	}

	@Test
	public void startWithPictureShowsPictureNetworksAndFramedThumbnail() {
		start("image/jpeg");
		assertEquals(View.VISIBLE, view(R.id.sns_select_facebook).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sns_select_twitter).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sns_select_weibo_tencent).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sns_select_weibo_sina).getVisibility());
		assertEquals(View.GONE, view(R.id.sns_select_youtube).getVisibility());
		// The counter starts at 140 with no text.
		assertEquals("140", counter());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) view(R.id.sns_thumb)).getDrawable()).getBitmap();
		assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.thumbnail_width), thumb.getWidth());
		assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.thumbnail_height), thumb.getHeight());
		// The frame makes the thumbnail's top-left corner black.
		assertEquals(0xFF000000, thumb.getPixel(0, 0));
	}

	@Test
	public void startWithVideoShowsFacebookAndYoutubeOnly() throws InterruptedException {
		start("video/mp4");
		assertEquals(View.VISIBLE, view(R.id.sns_select_facebook).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sns_select_youtube).getVisibility());
		assertEquals(View.GONE, view(R.id.sns_select_twitter).getVisibility());
		assertEquals(View.GONE, view(R.id.sns_select_weibo_tencent).getVisibility());
		assertEquals(View.GONE, view(R.id.sns_select_weibo_sina).getVisibility());
		assertEquals("140", counter());
		// Only shown networks are chosen.
		signIn(2);
		signIn(16);
		// Trace: the media is a video; 1 is not signed in; 2 is signed in but takes no video; 16
		// is signed in and takes video, so the mask is 16.
		assertEquals(16, SnsMainActivity.getCurrentAuthorizedChoiceValue());
	}

	@Test
	public void typedTextMovesCounterAndSurvivesPauseResume() {
		start("image/jpeg");
		type("hello");
		// 140 - 5 characters of "hello".
		assertEquals("135", counter());
		// Pause and resume must neither lose the text nor reset the counter.
		mController.pause().resume();
		assertEquals("hello", ((EditText) view(R.id.sns_msg)).getText().toString());
		assertEquals("135", counter());
	}

	@Test
	public void tapSignsInThenTogglesSelection() throws InterruptedException {
		start("image/jpeg");
		click(R.id.sns_select_facebook);
		// Network 1 is not signed in, so the tap only starts a sign-in and the image stays normal
		// until it ends.
		assertEquals(R.drawable.sns_fb_normal, imageOf(R.id.sns_select_facebook));
		// The ended sign-in refreshes the share view, which then shows network 1 selected.
		waitFor(() -> imageOf(R.id.sns_select_facebook) == R.drawable.sns_fb_selected);

		// Signed in: 1 and 4 chosen (mask 5); tapping 4 drops it, tapping 2 adds it.
		signIn(2);
		signIn(4);
		click(R.id.sns_select_twitter);
		assertEquals(R.drawable.sns_twitter_normal, imageOf(R.id.sns_select_twitter));
		click(R.id.sns_select_weibo_tencent);
		assertEquals(R.drawable.sns_tencent_normal, imageOf(R.id.sns_select_weibo_tencent));
		click(R.id.sns_select_twitter);
		assertEquals(R.drawable.sns_twitter_selected, imageOf(R.id.sns_select_twitter));
		// Taps on signed-in networks flip only the tapped one; network 1 stays selected through
		// all of them.
		assertEquals(R.drawable.sns_fb_selected, imageOf(R.id.sns_select_facebook));
	}

	@Test
	public void sendChecksNetworkThenChoiceThenMessage() throws InterruptedException {
		start("image/jpeg");
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, SnsUtils.isNetworkValid is false, and that is the first check.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.sns_send);
		assertEquals(mActivity.getString(R.string.sns_cant_send), ShadowToast.getTextOfLatestToast());

		// The saved network is restored so that the next check is reached.
		shadowOf(cm).setActiveNetworkInfo(network);
		click(R.id.sns_send);
		assertEquals(mActivity.getString(R.string.sns_warning_send_none), ShadowToast.getTextOfLatestToast());

		signIn(1);
		click(R.id.sns_send);
		assertEquals(mActivity.getString(R.string.sns_no_msg_to_send), ShadowToast.getTextOfLatestToast());
		// None of the three refusals opens the wait dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sendPostsToChosenNetworksWithLocationThenFinishes() throws InterruptedException {
		setGps(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is set before start so the activity sees GPS on and a last known location; the
		// test expects the location on the posts without tapping the location button.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		start("image/jpeg");
		signIn(1);
		signIn(8);
		type("hi");
		// Posts from earlier tests stay in the static list, so only new ones are counted.
		int before = SnsServer.posts().size();
		click(R.id.sns_send);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());

		// onSendEnd finishes the activity once every post has ended.
		waitFor(() -> mActivity.isFinishing());
		assertEquals(mActivity.getString(R.string.sns_send_done), ShadowToast.getTextOfLatestToast());
		List<SnsServer.Post> posts = SnsServer.posts();
		assertEquals(before + 2, posts.size());
		int snsIds = 0;
		for (SnsServer.Post post : posts.subList(before, before + 2)) {
			snsIds |= post.snsId;
			assertEquals("hi", post.message);
			assertEquals(mPicture.getPath(), post.mediaPath);
			assertEquals(31.25, post.location[0], 0);
			assertEquals(121.5, post.location[1], 0);
		}
		// The two posts went one to each chosen network: 1 | 8 = 9.
		assertEquals(1 | 8, snsIds);
		mController.pause().stop().destroy();
		// Destroying the activity must dismiss the wait dialog.
		assertFalse(wait.isShowing());
	}

	@Test
	public void sendOfMissingFileIsRefused() throws InterruptedException {
		start("image/jpeg");
		signIn(1);
		type("hi");
		// The file is removed after start, so it is missing only when sending is checked.
		assertTrue(mPicture.delete());
		click(R.id.sns_send);
		assertEquals(mActivity.getString(R.string.sns_failed_send_unknown), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void locationWithGpsOffOpensSettingsAndComesBackOn() {
		setGps(false);
		start("image/jpeg");
		// GPS is off, so location starts off.
		assertEquals(R.drawable.sns_location_normal, imageOf(R.id.sns_location));
		click(R.id.sns_location);
		assertEquals(mActivity.getString(R.string.sns_gps_error), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// The tap asks for the location settings with the share view's own request code.
		assertEquals(SnsShareView.LocationRequestCode, settings.requestCode);

		mController.pause();
		setGps(true);
		// The settings screen's result code is ignored: onActivityResult checks GPS, which is now
		// on, and enables location.
		shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		mController.resume();
		assertEquals(R.drawable.sns_location_push, imageOf(R.id.sns_location));
		click(R.id.sns_location);
		// A second tap turns location off again.
		assertEquals(R.drawable.sns_location_normal, imageOf(R.id.sns_location));
	}

	@Test
	public void moreOpensChooserWithTextStreamAndType() {
		start("image/png");
		type("look");
		click(R.id.sns_select_more);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(mPicture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The forwarded type is image/jpeg even though the file was shared as image/png.
		assertEquals("image/jpeg", send.getType());
	}

	@Test
	public void backFinishes() {
		start("image/jpeg");
		click(R.id.sns_title_back);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void accountViewSignsInAndOutAndBackKeepsText() throws InterruptedException {
		start("image/jpeg");
		signIn(2);
		type("kept");
		click(R.id.sns_title_account);
		CheckBox facebook = line(0);
		CheckBox twitter = line(1);
		assertFalse(facebook.isChecked());
		assertTrue(twitter.isChecked());
		facebook.performClick();
		// The sign-in ends later and refreshes the account view, which is current.
		waitFor(() -> facebook.isChecked());
		twitter.performClick();
		// Sign-out is immediate.
		assertFalse(twitter.isChecked());

		click(R.id.sns_account_back);
		assertEquals("kept", ((EditText) view(R.id.sns_msg)).getText().toString());
		// 140 - 4 characters of "kept"; the text and the counter survive the switch.
		assertEquals("136", counter());
		assertEquals(R.drawable.sns_fb_selected, imageOf(R.id.sns_select_facebook));
		// Both screens read the same sign-ins: network 1, now signed in, shows selected, and
		// network 2, now signed out, shows normal.
		assertEquals(R.drawable.sns_twitter_normal, imageOf(R.id.sns_select_twitter));
	}

	private CheckBox line(int index) {
		return (CheckBox) ((ViewGroup) view(R.id.sns_account_list)).getChildAt(index);
	}
}
