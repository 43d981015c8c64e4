/*
 * Checks the media helpers in Utils: finding a file path and db id through the media content
 * provider, building framed thumbnails, measuring and decoding files, and resizing, cropping and
 * rotating bitmaps. MediaDb is registered under the media store authority, so the helpers' queries
 * reach it. Thumbnail sizes come from the bitmap that ShadowMediaStore is told to return.
 */
package com.arcsoft.sns.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** The device's media db: picture 7 and video 9. */
	public static class MediaDb extends ContentProvider {
		static final List<Cursor> sCursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			boolean video = uri.getPath().contains("/video/");
			String path = video ? "/sdcard/v.mp4" : "/sdcard/a.jpg";
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			// With selection arguments, a row comes back only when the first argument is that
			// path; for example, "/sdcard/none.jpg" gets an empty cursor.
			if (args == null || args[0].equals(path))
				cursor.addRow(new Object[] { video ? 9 : 7, path });
			sCursors.add(cursor);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private File picture(int width, int height) throws Exception {
		File file = mFolder.newFile("picture.png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void mediaPathsAndIdsComeFromTheMediaDb() {
		Robolectric.setupContentProvider(MediaDb.class, MediaStore.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		assertEquals(7, Utils.filePathTofileId(resolver, "/sdcard/a.jpg"));
		assertEquals(9, Utils.filePathTofileId(resolver, "/sdcard/v.mp4"));
		// A path with no row gives 0.
		assertEquals(0, Utils.filePathTofileId(resolver, "/sdcard/none.jpg"));
		for (Cursor cursor : MediaDb.sCursors)
			assertTrue(cursor.isClosed());
		assertEquals(0, Utils.filePathTofileId(resolver, ""));

		// A content URI resolves to the DATA column of its row.
		assertEquals("/sdcard/a.jpg", Utils.uriToFilePath(context, Uri.parse("content://media/external/images/media/7")));
		assertEquals("/sdcard/a b.jpg", Utils.uriToFilePath(context, Uri.parse("file:///sdcard/a%20b.jpg")));
		// A file URI gives its decoded path, and any other scheme gives the whole URI decoded.
		assertEquals("http://host/a b.mp4", Utils.uriToFilePath(context, Uri.parse("http://host/a%20b.mp4")));
		assertNull(Utils.uriToFilePath(context, null));
	}

	@Test
	public void thumbnailsCoverThenCropToSizesRoundedToFour() {
		// Every thumbnail lookup returns this 800x600 bitmap, whatever the id.
		ShadowMediaStore.setStubBitmapForThumbnails(bitmap(800, 600));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Bitmap picture = Utils.getThumbnail(resolver, 7, false, 97, 98);
		assertEquals(96, picture.getWidth());
		// Requested sizes are rounded to the nearest multiple of four: 97 becomes 96 and 98
		// becomes 100.
		assertEquals(100, picture.getHeight());
		Bitmap video = Utils.getThumbnail(resolver, 9, true, 200, 100);
		assertEquals(200, video.getWidth());
		assertEquals(100, video.getHeight());
		assertNull(Utils.scaleBitmapEx(null, 200, 100));

		Bitmap crop = Utils.bitmapCrop(bitmap(50, 40), new Rect(10, 5, 30, 35));
		// The crop has the rect's size: 30 - 10 wide by 35 - 5 high.
		assertEquals(20, crop.getWidth());
		assertEquals(30, crop.getHeight());
		assertNull(Utils.bitmapCrop(bitmap(50, 40), null));
	}

	@Test
	public void frameIsBlackOutsideWhiteInsideAndThinnerOnNarrowImages() {
		Bitmap wide = Utils.addFrame(bitmap(300, 20));
		// At width 300, y 1 is black and y 2 to 4 are white, with the picture's transparent pixels
		// from y 5 down; the bottom has black at y 18 and white at y 15; the sides are white at x
		// 2 and 297, with the picture from x 3.
		assertEquals(0xFF000000, wide.getPixel(10, 1));
		assertEquals(0xFFFFFFFF, wide.getPixel(10, 2));
		assertEquals(0xFFFFFFFF, wide.getPixel(10, 4));
		assertEquals(0, wide.getPixel(10, 5));
		assertEquals(0xFF000000, wide.getPixel(10, 18));
		assertEquals(0xFFFFFFFF, wide.getPixel(10, 15));
		assertEquals(0xFFFFFFFF, wide.getPixel(2, 10));
		assertEquals(0, wide.getPixel(3, 10));
		assertEquals(0xFFFFFFFF, wide.getPixel(297, 10));

		Bitmap narrow = Utils.addFrame(bitmap(100, 20));
		// At width 100 the border thins to one black row and one white row, and the left side has
		// white at x 0 with the picture from x 1.
		assertEquals(0xFF000000, narrow.getPixel(10, 0));
		assertEquals(0xFFFFFFFF, narrow.getPixel(10, 1));
		assertEquals(0, narrow.getPixel(10, 2));
		assertEquals(0xFFFFFFFF, narrow.getPixel(0, 10));
		assertEquals(0, narrow.getPixel(1, 10));

		// A 4-pixel-high picture gives null, as does a null bitmap.
		assertNull(Utils.addFrame(bitmap(300, 4)));
		assertNull(Utils.addFrame(null));
	}

	@Test
	public void filesAreMeasuredAndDecodedSmaller() throws Exception {
		File file = picture(400, 300);
		long size = file.length();
		assertTrue(Utils.fileExists(file.getPath()));
		assertEquals(size, Utils.fileSize(file.getPath()));
		assertFalse(Utils.fileExists(file.getPath() + ".gone"));
		assertEquals(0, Utils.fileSize(file.getPath() + ".gone"));

		// A limit as large as the file needs no scaling and gives null.
		assertNull(Utils.getMaxScaledBitmapResolution(file.getPath(), size));
		// A quarter of the size keeps a quarter of the area: each side nearly halves.
		long max = size / 4;
		// Example: with a 4000-byte file, max is 1000, the target is 1000 - 15 = 985, and sqrt(985
		// / 4000) is about 0.496, so 400 x 300 becomes 198 x 148.
		float scale = (float) Math.sqrt((float) (max - (max >> 6)) / size);
		int[] resolution = Utils.getMaxScaledBitmapResolution(file.getPath(), max);
		assertEquals((int) (400 * scale), resolution[0]);
		assertEquals((int) (300 * scale), resolution[1]);

		Bitmap sampled = Utils.getAppointedSizeBitmap(file.getPath(), 100, 100);
		// Sampled down by a whole factor, never below the size asked for.
		assertTrue(sampled.getWidth() < 400 && sampled.getHeight() >= 100);
		assertNull(Utils.getAppointedSizeBitmap(file.getPath(), 0, 100));
	}

	@Test
	public void resizesAndRotationsRecycleTheirSource() {
		Bitmap source = bitmap(40, 20);
		Bitmap sized = Utils.getAppointedSizeBitmap(source, 10, 30);
		assertEquals(10, sized.getWidth());
		assertEquals(30, sized.getHeight());
		// The source is recycled once the new bitmap is made.
		assertTrue(source.isRecycled());
		source = bitmap(40, 20);
		assertNull(Utils.getAppointedSizeBitmap(source, 0, 30));
		// Even a refused size recycles the source.
		assertTrue(source.isRecycled());

		source = bitmap(40, 20);
		Bitmap scaled = Utils.scaleBitmap(source, 8, 6);
		assertEquals(8, scaled.getWidth());
		assertEquals(6, scaled.getHeight());
		assertTrue(source.isRecycled());
		assertNull(Utils.scaleBitmap(bitmap(40, 20), 0, 6));
		// A decoded picture asked for at its own size comes back usable.
		source = bitmap(40, 20).copy(Bitmap.Config.ARGB_8888, false);
		// copy(..., false) gives an immutable bitmap, and what a same-size scale returns for it
		// must not be recycled.
		assertFalse(Utils.scaleBitmap(source, 40, 20).isRecycled());

		source = bitmap(40, 20);
		Bitmap rotated = Utils.bitmapRotate(source, 90);
		assertEquals(20, rotated.getWidth());
		// A 90-degree turn swaps width and height.
		assertEquals(40, rotated.getHeight());
		assertTrue(source.isRecycled());
		// A zero angle returns the same bitmap, not a copy.
		assertSame(rotated, Utils.bitmapRotate(rotated, 0));
	}
}
