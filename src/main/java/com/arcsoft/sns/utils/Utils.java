package com.arcsoft.sns.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Utils
 */
public class Utils {
	/**
	 * @brief check if gps is enabled.
	 * @param context application context
	 * @return true/false=gps is enabled or not
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager;
		try {
			// Any exception, such as a missing service, is reported as disabled.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e){
			return false;
		}
	}
	

	/**
	 * @brief convert file full path to file id in media db.
	 * @param conResolver
	 * @param fullpath file full path.
	 * @return the file id, 0 if not found or failed.
	 */
	public static int filePathTofileId(ContentResolver conResolver, String fullpath) {
		// An empty path returns 0 without querying, the same value used for "not found".
		if (TextUtils.isEmpty(fullpath)) {
			return 0;
		}
		Cursor specCursor = null;
		String[] aryFullpath = new String[]{fullpath};
		try {
	        specCursor = conResolver.query(
	        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	        		new String[]{MediaStore.Images.Media._ID}, 
	        		MediaStore.Images.Media.DATA + "=?" , 
	        		aryFullpath,  null);
			// The image table is checked first, and the first match wins.
			if (null != specCursor && specCursor.getCount() > 0) {
				specCursor.moveToFirst();
				return specCursor.getInt(0);
			}
			if (null != specCursor) {
				specCursor.close();
			}
	        specCursor = conResolver.query(
	        		MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
	        		new String[]{MediaStore.Images.Media._ID}, 
	        		MediaStore.Images.Media.DATA + "=?" , 
	        		aryFullpath,  null);
			if (null != specCursor && specCursor.getCount() > 0) {
				specCursor.moveToFirst();
				return specCursor.getInt(0);
			}
			if (null != specCursor) {
				specCursor.close();
			}
			specCursor = conResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA
							+ "=?", aryFullpath, null);
			if (null != specCursor && specCursor.getCount() > 0) {
				specCursor.moveToFirst();
				return specCursor.getInt(0);
			}
	        return 0;
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			// Each earlier cursor was closed before the next query.
			if (null != specCursor) {
				specCursor.close();
			}
		}
	}
	
	/**
	 * @brief get the thumbnail bitmap by file id.
	 * @param resolver
	 * @param fileid 
	 * @param isVideo - true=file is video, false=file is image
	 * @param width    ; wanted bitmap's width
	 * @param height   ; wanted bitmap's height
	 * @return null if failed
	 */
	public static Bitmap getThumbnail(ContentResolver resolver, int fileid, boolean isVideo, int width, int height) {
	    Bitmap bmp = null;
		if (isVideo) {
			bmp = MediaStore.Video.Thumbnails.getThumbnail(resolver, fileid,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
		else {
		    bmp = MediaStore.Images.Thumbnails.getThumbnail(resolver, fileid, MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
		
	    // The thumbnail is scaled to cover the size and then center-cropped. A null thumbnail
	    // gives null.
	    return scaleBitmapEx(bmp, width, height);
	}
	
	
	/**
	 * get the maximum bitmap resolution by max bitmap size.
	 * @param picPath    pickture full path.
	 * @param bitmapMaxSize ; file size in bytes
	 * @return int[]{width, height} or null
	 */
	public static int[] getMaxScaledBitmapResolution(String picPath, long bitmapMaxSize) {
		try {
		
			
			if (picPath == null || bitmapMaxSize <= 0) {
				return null;
			}
			
			//1. get siz bitmap's options.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// Decode the bounds only, so outWidth and outHeight are filled without allocating
			// pixels.
			bmOptions.inJustDecodeBounds = true;  //get picture size only.
			BitmapFactory.decodeFile(picPath, bmOptions);
			long size = fileSize(picPath);
			//2. check if need zoom.
			if (size <= bitmapMaxSize){   //small enough, no need to scale.
				// Null means both "invalid input" and "already small enough", so callers cannot
				// tell these cases apart.
				return null;
			}
			//3. get scaled way according to the max bitmap size; the size follows the area, so each side takes its square root.
			float scaleFactor = (float)Math.sqrt((float)(bitmapMaxSize-(bitmapMaxSize>>6)) / size);
			
			//4. return the scale bitmap resolution.
			int[] resolution = new int[2];
			resolution[0] = (int)(bmOptions.outWidth * scaleFactor);
			resolution[1] = (int)(bmOptions.outHeight * scaleFactor);
			return resolution;
		}
		catch (Exception e){
			return null;
		}
	}
	
	
	/**
	 * get file size.
	 * @param file file full path.
	 * @return long, 0 if failed.
	 */
	public static long fileSize (String file){
		try {
			// A missing file also yields 0, the same as a failure or an empty file.
			return (new java.io.File(file)).length();
		}
		catch (Exception e) {
			return 0;
		}
	}
	

	
	/**
	 * check if the file exists.
	 * @param file file full path.
	 * @return true/false=file is exist or not
	 */
	public static boolean fileExists (String file){
		try {
			return (new java.io.File(file)).exists();
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * @brief get appointed size bitmap.
	 * @param picPath    image file full path.
	 * @param desWidth    appointed width.
	 * @param desHeight   appointed height.
	 * @return null if failed
	 */
	public static Bitmap getAppointedSizeBitmap(String picPath, int desWidth, int desHeight) {
		try {
			if (picPath == null || desWidth <= 0 || desHeight <= 0) {
				return null;
			}
			//1. get picture verbose info.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;  //get picture size only.
			BitmapFactory.decodeFile(picPath, bmOptions);
			//2. get current image size.
			int scaleFactor = 1;
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;
			// Integer division rounds down. For example, 4000x3000 into 1000x1000 gives min(4, 3)
			// = 3. The result is 0 when the picture is smaller than requested, and the decoder
			// treats values below 1 as 1.
			scaleFactor = Math.min(photoW/desWidth, photoH/desHeight);
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			return BitmapFactory.decodeFile(picPath, bmOptions);
		}
		catch (Exception e) {
			return null;
		}
	}
	 
	public static Bitmap bitmapCrop(Bitmap bmpSrc, Rect rect) {

		if(bmpSrc == null || rect == null)
		{
			return null;
		}

		Bitmap bitmap = null;
		
		// Get the dimensions of the bitmap
		int iSrcWidth = rect.right - rect.left;
		// The output takes the rect's size, and drawBitmap maps that region of the source onto the
		// whole output.
		int iSrcHeight = rect.bottom - rect.top;

		bitmap = Bitmap.createBitmap(iSrcWidth, iSrcHeight, bmpSrc.getConfig());
		Canvas canvas = new Canvas(bitmap);
		Rect dstRect = new Rect(0, 0, iSrcWidth, iSrcHeight);
		canvas.drawBitmap(bmpSrc, rect, dstRect, null);

		return bitmap;
	}

	// Scale the bitmap so it covers the desired size, then crop it to the
	// desired size around its center.
	public static Bitmap scaleBitmapEx(Bitmap bmp, int iDesiredWidth,
			int iDesiredHeight) {
		if (bmp == null) {
			return null;
		}
		try {
			// Round each size to the nearest multiple of 4, with halves rounding up. For example,
			// 97 becomes 96 and 98 becomes 100.
			iDesiredWidth = ((iDesiredWidth + 2) / 4) * 4;
			iDesiredHeight = ((iDesiredHeight + 2) / 4) * 4;

			float fScaleW = (float) bmp.getWidth() / iDesiredWidth;
			float fScaleH = (float) bmp.getHeight() / iDesiredHeight;
			// Take the smaller ratio so the scaled image covers both desired sides. For example,
			// 800x600 into 200x100 gives ratios 4 and 6; using 4 yields 200x150, which is then
			// cropped by 25 rows at the top and bottom.
			float fScale = (fScaleW > fScaleH) ? fScaleH : fScaleW;

			// Scale the bitmap image, so the smaller edge and its corresponding
			// edge of the image has the same size as the desired size.
			int iScaledWidth = (int) ((bmp.getWidth()) / fScale + 0.5);
			int iScaledHeight = (int) ((bmp.getHeight()) / fScale + 0.5);

			bmp = Bitmap.createScaledBitmap(bmp, iScaledWidth, iScaledHeight,
					true);
			// Crop the bitmap image to make it have the same ratio as the
			// desired value.
			// If the desired size has larger width, than the image is cropped
			// into two smaller pieces at the upper and lower edges, otherwise
			// the image is cropped at the left and right edges.
			int iLeft, iTop, iRight, iBottom;

			// Because the scaled image covers the desired size, these offsets are non-negative and
			// the crop stays centered.
			iLeft = (iScaledWidth - iDesiredWidth) / 2;
			iTop = (iScaledHeight - iDesiredHeight) / 2;
			iRight = iLeft + iDesiredWidth;
			iBottom = iTop + iDesiredHeight;

			Rect rcCrop = new Rect(iLeft, iTop, iRight, iBottom);
			bmp = bitmapCrop(bmp, rcCrop);
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * rotate bitmap 
	 * @param b
	 * @param rotateDegree - clockwise rotate degree(0, 90, 180, 270)
	 * @return The rotating result bitmap.
	 */
	public static Bitmap bitmapRotate(Bitmap b, int rotateDegree) {
	    
		if (rotateDegree == 0 || null == b) {
			return b;
		}
		
	    Matrix m = new Matrix();
	    m.setRotate(rotateDegree, (float) b.getWidth() / 2,
	            (float) b.getHeight() / 2);
	    // On OutOfMemoryError the original is returned unrotated.
	    try {
	        Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
	                b.getHeight(), m, true);
	        // createBitmap may return the same instance. Recycle only a replaced bitmap, or the
	        // returned result would be unusable.
	        if (b != b2) {
	            b.recycle();
	            b = b2;
	        }
	    } catch (OutOfMemoryError ex) {
	        // keep the original bitmap
	    }
	    
	    return b;
	}
	
	/**
	 * @param srcBitmap
	 *            source bitmap
	 * @param width
	 *            width of zoom bitmap			
	 * @param height
	 *            height of zoom bitmap
	 * @return a specified width and height of zoom bitmap
	 */
	public static Bitmap getAppointedSizeBitmap(Bitmap srcBitmap, int width,int height) {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return null;
		}
		if (width < 1 ||  height < 1 ) {
			// The source is recycled here too, so callers must not use it after this call.
			srcBitmap.recycle();
			srcBitmap = null;
			return null;
		}
		try {
			// scale to the appointed size.
			Bitmap tempBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
			// At the same size the source itself may come back; keep it then.
			if (srcBitmap != null && srcBitmap != tempBitmap) {
				srcBitmap.recycle();
				srcBitmap = null;
			}
			return tempBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
        }
    }
	
    /**
     * Used for resize picture,the aspect ratio of the original bitmap would be
     * changed
     * @param srcBmp
     * @param dstWidth
     * @param dstHeight
     * @return the (dstWidth,dstHeight) bitmap
     */
    public static Bitmap scaleBitmap(Bitmap srcBmp, int dstWidth, int dstHeight) {
        
		if (srcBmp == null || dstHeight <= 0 || dstWidth <= 0) {
			return null;
		}
		Bitmap bmpResult= null;
		try {
			bmpResult = Bitmap.createScaledBitmap(srcBmp, dstWidth, dstHeight, false);
		}
		catch (Exception e) {
			return null;
		}
		finally {
			// The source is recycled whether or not scaling succeeded, unless it is the result.
			if (!srcBmp.isRecycled() && srcBmp != bmpResult) {
				srcBmp.recycle();
			}
		}
		
		return bmpResult;
    }
    
	/**
	 * add frame to the bitmap
	 * @param rawBm
	 * @return the framed bitmap, null if failed
	 */
	static public Bitmap addFrame(Bitmap rawBm)
	{
		if (rawBm == null) {
			return null;
		}
		int iWhiteFrameWidth = 3;
		int iBlackFrameWidth = 2;

		int bmWidth = rawBm.getWidth();
		int bmHeight = rawBm.getHeight();

		// Images narrower than 256 pixels get 1-pixel bands instead of 2 + 3.
		if (256 > bmWidth)
		{
			iWhiteFrameWidth = 1;
			iBlackFrameWidth = 1;
		}
		// setPixel needs a mutable bitmap. The raw bitmap is recycled even if the copy fails.
		Bitmap mutableBitmap = rawBm.copy(Bitmap.Config.ARGB_8888, true);
		rawBm.recycle();
		if (mutableBitmap == null) {
			return null;
		}
		// Both the black and white bands must fit in the height, which needs 5 rows by default.
		if (iBlackFrameWidth + iWhiteFrameWidth > bmHeight) {
			return null;
		}

		// Top and bottom edges get black outer rows and white inner rows.
		for (int x = 0; x < bmWidth; x++)
		{
			for (int y = 0; y < iBlackFrameWidth; y++)
				mutableBitmap.setPixel(x, y, Color.BLACK);
			for (int y = iBlackFrameWidth; y < iBlackFrameWidth + iWhiteFrameWidth; y++)
				mutableBitmap.setPixel(x, y, Color.WHITE);
			for (int y = bmHeight - 1; y > bmHeight - 1 - iBlackFrameWidth; y--)
				mutableBitmap.setPixel(x, y, Color.BLACK);
			for (int y = bmHeight - 1 - iBlackFrameWidth; y > bmHeight - 1 - iBlackFrameWidth - iWhiteFrameWidth; y--)
				mutableBitmap.setPixel(x, y, Color.WHITE);
		}
		// The sides get only white columns, and only on rows between the top and bottom bands.
		for (int y = iWhiteFrameWidth + iBlackFrameWidth; y < bmHeight - iWhiteFrameWidth - iBlackFrameWidth; y++)
		{
			for (int x = 0; x < iWhiteFrameWidth; x++)
				mutableBitmap.setPixel(x, y, Color.WHITE);
			for (int x = bmWidth - iWhiteFrameWidth; x < bmWidth; x++)
				mutableBitmap.setPixel(x, y, Color.WHITE);
		}

		return mutableBitmap;
	}
	
	/**
	 * start share menu
	 * @param context
	 * @param subject
	 * @param content
	 * @param mimeType
	 * @param title
	 */
	public static void startShareMenu(Context context, String subject, Uri content, String mimeType, String title) {
	    if (null == context) {
	        return;
	    }
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    if (null != subject) {
    	    intent.putExtra(Intent.EXTRA_TEXT, subject);
	    }
	    if (null != content) {
    	    intent.putExtra(Intent.EXTRA_STREAM, content);
	    }
	    intent.setType(mimeType);
	    // Lets the chosen app read the shared content URI.
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    context.startActivity(Intent.createChooser(intent, title));
	}
	
	
	
	public static String uriToFilePath(Context activity, Uri uri) {
        String filePath = null;
        Cursor cur = null;
        if (null == uri || null == activity) {
            return null;
        }
        try {
            String uriStr = uri.toString();

            if (null!=uriStr && 
            		(uriStr.startsWith("http://") || uri.toString().startsWith("rtsp://"))) {
                // Perhaps a valid file path
                filePath = Uri.decode(uri.toString());
                
            } else if (uri.toString().startsWith("file://")) {
                filePath = Uri.decode(uri.toString()).substring(7);
                
            } else {
                ContentResolver cr = activity.getContentResolver();
                // Other URIs are resolved through the DATA column of the first row. If there is no
                // row, the result is null.
                cur = cr.query(uri, null, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    int dataIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    filePath = cur.getString(dataIndex);
                }
            }
            if (null != cur) {
                cur.close();
            }
        } catch (Exception ex) {
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        
        return filePath;
    }
}
