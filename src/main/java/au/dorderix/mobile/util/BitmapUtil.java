/*
 * Measures images, vets EXIF thumbnails, builds thumbnails and rotates bitmaps by EXIF
 * orientation. A thumbnail takes two steps: getDownsamplingOptions picks a power-of-two
 * inSampleSize from the full size so the decoder returns a smaller bitmap, then extractThumbnail
 * rescales that bitmap to a target computed from the full size. Out-of-memory errors in size
 * lookup, thumbnail decoding and scaling are caught and give null, and replaced intermediate
 * bitmaps are recycled.
 */
package au.dorderix.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;

public class BitmapUtil 
{
	private static final String TAG = "dorderix.BitmapUtil";
	
	/**
	 * FIT keeps the whole image inside thumbW x thumbH, FILL covers that box, and FILL_FAST covers
	 * it too but may skip the final rescale.
	 */
	public static final int THUMBNAIL_MODE_FIT = 0;
	public static final int THUMBNAIL_MODE_FILL = 1;
	public static final int THUMBNAIL_MODE_FILL_FAST = 2;

	
	/**
	 * Only the three EXIF rotate tags give a non-zero angle; normal, flip, transpose and unknown
	 * values all give 0.
	 */
	public static int orientationToRotation(int orientation)
	{
		int rotation = 0;
		switch(orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_180: 
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270: 
				rotation = 270; 
				break;
			case ExifInterface.ORIENTATION_ROTATE_90: 
				rotation = 90; 
				break;
		}
		return rotation;
	}

	
	/**
	 * Returns null if the file is missing or cannot be decoded even in full; the bounds-only
	 * decode allocates no pixels, and a decode error leaves outWidth at -1, which sends it to the
	 * full decode.
	 */
	public static BitmapSize getBitmapSize(String filePath)
	{
		File file = new File(filePath);
		if(!file.exists()) return null;
		
		BitmapSize size = new BitmapSize();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if(options.outWidth >= 0 && options.outHeight >= 0) 
		{
			size.width = options.outWidth;
			size.height = options.outHeight;
		} 
		else 
		{
			Log.d(TAG, "Could not determine via bounds, loading full image");
			
			// Photo cannot be loaded from the bounds, switching to loading full photo
			Bitmap bmp = null;
			try
			{
				bmp = BitmapFactory.decodeFile(filePath);
			}
			catch(OutOfMemoryError e)
			{
				Log.e(TAG, "Out of memory error");
				bmp = null;
			}
			if(bmp == null)
			{
				Log.w(TAG, "Full image could not be loaded.");
				size = null;
			}
			else
			{
				size.width = bmp.getWidth();
				size.height = bmp.getHeight();
				bmp.recycle();
			}
		}
		
		return size;
	}
	
	
	/**
	 * Byte-array counterpart; data must be non-null, and here a zero dimension also forces the
	 * full decode.
	 */
	public static BitmapSize getBitmapSize(byte[] data)
	{
		BitmapSize size = new BitmapSize();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if(options.outWidth > 0 && options.outHeight > 0) 
		{
			size.width = options.outWidth;
			size.height = options.outHeight;
		} 
		else 
		{
			Log.d(TAG, "Could not determine via bounds, loading full image");
			
			// Photo cannot be loaded from the bounds, switching to loading full photo
			Bitmap bmp = null;
			try
			{
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch(OutOfMemoryError e)
			{
				Log.e(TAG, "Out of memory error");
				bmp = null;
			}
			if(bmp == null)
			{
				Log.w(TAG, "Full image could not be loaded.");
				size = null;
			}
			else
			{
				size.width = bmp.getWidth();
				size.height = bmp.getHeight();
				bmp.recycle();
			}
		}
		
		return size;
	}
	
	
	/**
	 * Keeps the EXIF thumbnail bytes only if their aspect ratio is within maxAspectRatioDiff of
	 * the full image and both sides reach desiredWidth, else null. Example: full 4000x3000 and
	 * thumbnail 160x120 differ by 0, so they are kept for desiredWidth 100 but dropped as too
	 * small for 200.
	 */
	public static byte[] extractThumbnailBytesFromExif(ExifInterface exif, BitmapSize fullSize, int desiredWidth, float maxAspectRatioDiff)
	{
		int w = fullSize.width;
		int h = fullSize.height;
		
		byte[] bytes = null;
		
		if(exif.hasThumbnail())
		{
			bytes = exif.getThumbnail();
			if(bytes != null)
			{
				// check size
				int thumbW = 0;
				int thumbH = 0;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				if(options.outWidth != 0 && options.outHeight != 0) 
				{
					thumbW = options.outWidth;
					thumbH = options.outHeight;
				}
				else
				{
					Log.d(TAG, "Could not determine via bounds, loading thumbnail");
					Bitmap thumb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if(thumb != null)
					{
						thumbW = thumb.getWidth();
						thumbH = thumb.getHeight();
						thumb.recycle();
					}
				}
				
				float aspectRatioEXIF = (float)thumbW/(float)thumbH;
				float aspectRatioFull = (float)w/(float)h;
				float aspectRatioDiff = Math.abs(aspectRatioFull - aspectRatioEXIF);
				if(aspectRatioDiff > maxAspectRatioDiff)
				{
					Log.d(TAG, "Too big difference between thumbnail and full size image, difference=" + aspectRatioDiff);
					bytes = null;
				}
				else if(thumbW >= desiredWidth && thumbH >= desiredWidth) 
				{
					Log.d(TAG, "EXIF thumbnail exist, difference=" + aspectRatioDiff);
				}
				else
				{
					Log.d(TAG, "Exif thumbnail is too small, required: " + desiredWidth + "x" + desiredWidth);
					bytes = null;
				}
			}
		}
		
		return bytes;
	}
	
	
	/**
	 * Expects positive targets. inSampleSize doubles from 1 while half the full size divided by it
	 * still reaches the target, for FIT on either side and for the fill modes on both. Example,
	 * 4000x3000 into 400x400: FILL stops at 4 because 1500/4=375 is below 400, decoding 1000x750;
	 * FILL_FAST doubles to 8 since 1000 and 750 both exceed 400; FIT stops at 8.
	 */
	private static BitmapFactory.Options getDownsamplingOptions(int thumbW, int thumbH, int mode, BitmapSize size)
	{
		int choppedW = size.width / 2, choppedH = size.height / 2;
		int inSampleSize = 1;
		if(mode == THUMBNAIL_MODE_FIT) 
		{
			while(choppedW / inSampleSize >= thumbW || choppedH / inSampleSize >= thumbH) 
				inSampleSize *= 2;
		} 
		else 
		{
			while(choppedW / inSampleSize >= thumbW && choppedH / inSampleSize >= thumbH) 
				inSampleSize *= 2;
			if(mode == THUMBNAIL_MODE_FILL_FAST && size.width / inSampleSize > thumbW && size.height / inSampleSize > thumbH)
				inSampleSize *= 2;
		}
		
		Log.d(TAG, "inSampleSize is " + inSampleSize);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full decode in ARGB_8888 with density scaling off, so only inSampleSize sets the decoded
		// size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inDither = false;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return options;
	}


	public static Bitmap generateThumbnail(byte[] data, int thumbW, int thumbH, int mode)
	{
		return generateThumbnail(data, thumbW, thumbH, mode, null);
	}
	
	
	/**
	 * With a null size the data is measured first and null is returned if that fails; passing a
	 * known size skips that extra decode.
	 */
	public static Bitmap generateThumbnail(byte[] data, int thumbW, int thumbH, int mode, BitmapSize size)
	{
		Bitmap image = null;
		
		if(size == null)
		{
			size = getBitmapSize(data);
			if(size == null)
				return image;
		}

		BitmapFactory.Options options = getDownsamplingOptions(thumbW, thumbH, mode, size);
		
		Bitmap smallImage = null;
		try
		{
			smallImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch(OutOfMemoryError e)
		{
			Log.e(TAG, "Out of memory error");
			return image;
		}
		
		image = extractThumbnail(smallImage, thumbW, thumbH, mode, size);
		
		return image;
	}	
	
	
	public static Bitmap generateThumbnail(String filePath, int thumbW, int thumbH, int mode)
	{
		return generateThumbnail(filePath, thumbW, thumbH, mode, null);
	}
	
	
	public static Bitmap generateThumbnail(String filePath, int thumbW, int thumbH, int mode, BitmapSize size)
	{
		Bitmap image = null;

		if(size == null)
		{
			size = getBitmapSize(filePath);
			if(size == null)
				return image;
		}

		
		BitmapFactory.Options options = getDownsamplingOptions(thumbW, thumbH, mode, size);

		Bitmap smallImage = null;
		try
		{
			smallImage = BitmapFactory.decodeFile(filePath, options);
		}
		catch(OutOfMemoryError e)
		{
			Log.e(TAG, "Out of memory error");
			return image;
		}
		
		image = extractThumbnail(smallImage, thumbW, thumbH, mode, size);
		
		return image;
	}
	
	
	/**
	 * The target comes from the full size, not the sampled bitmap: FIT takes the smaller ratio,
	 * the fill modes the larger. Example, 4000x3000 into 400x400: ratios 0.1 and 0.1333 give
	 * 400x300 for FIT and 533x400 for FILL.
	 */
	private static Bitmap extractThumbnail(Bitmap smallImage, int thumbW, int thumbH, int mode, BitmapSize fullSize)
	{
		Bitmap image = null;

		if(smallImage == null) 
		{
			image = null;
		} 
		else 
		{
			// FILL_FAST keeps the sampled bitmap when its aspect ratio is within 0.05 of the full
			// image's, so the result need not match the target; the 500x375 decode from the
			// example is returned as is.
			if(mode == THUMBNAIL_MODE_FILL_FAST)
			{
				float fullAspectRatio = (float)fullSize.width/fullSize.height;
				float smallAspectRatio = (float)smallImage.getWidth()/smallImage.getHeight();
				
				if(Math.abs(fullAspectRatio - smallAspectRatio) <= 0.05)
				{
					Log.d(TAG, "-------- No scaling required " + fullAspectRatio + ", " + smallAspectRatio + " --------");
					image = smallImage;
					return image;
				}
				else
				{
					Log.d(TAG, "******* Scaling required " + fullAspectRatio + ", " + smallAspectRatio + " *******");
				}
			}

			float ratioW = (float) thumbW / fullSize.width;
			float ratioH = (float) thumbH / fullSize.height;
			
			float r;
			if(mode == THUMBNAIL_MODE_FIT) {
				r = Math.min(ratioW, ratioH);
			} 
			else 
			{
				r = Math.max(ratioW, ratioH);
			}
			
			Log.d(TAG, "Ratio: " + r);
			
			int w_scaled = (int) (fullSize.width * r);
			int h_scaled = (int) (fullSize.height * r);

			try
			{
				image = Bitmap.createScaledBitmap(smallImage, w_scaled, h_scaled, true);
			}
			catch(OutOfMemoryError e)
			{
				Log.e(TAG, "Out of memory error");
				image = null;
			}
			
			// createScaledBitmap may hand back the source itself, so the source is recycled only
			// when a different bitmap, or null after out-of-memory, resulted.
			if(image != smallImage) smallImage.recycle();
			
			if(image == null) {
				Log.w(TAG, "Could not generate thumb: giving up.");
			}
		}
		
		return image;
	}
	
	
	/**
	 * Rotates into a new bitmap and recycles the input, so callers must use only the returned one;
	 * null input or an orientation with no rotation comes back unchanged.
	 */
	public static Bitmap fixBitmapOrientation(Bitmap bmp, int orientation)
	{
		int rotation = orientationToRotation(orientation);
		if(rotation != 0 && bmp != null)
		{
			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			Bitmap src = bmp;
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			src.recycle();
		}
		
		return bmp;
	}
	
	
	/**
	 * Pixel width and height, filled by getBitmapSize and read as the full-image size by the
	 * thumbnail code.
	 */
	public static class BitmapSize
	{
		public int width;
		public int height;
	}
}
