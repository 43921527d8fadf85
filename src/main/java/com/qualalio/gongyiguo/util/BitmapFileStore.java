/*
 * Saves bitmaps as files under StoragePaths.facesDir, named by a caller-supplied key, and loads
 * them back; it also has helpers for sizing images. saveBitmap writes JPEG at quality 85, but only
 * when getFreeSpace reports at least minFreeSpace KB on external storage. loadBitmap and
 * loadThumbnail return null when no file exists for the key. compressBitmap and
 * calculateSampleSize work on any file path, and getCachePath builds paths under
 * StoragePaths.recordDir, creating that directory when needed.
 */
package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.qualalio.gongyiguo.base.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFileStore {

	private static String logTag = BitmapFileStore.class.getSimpleName();

	private static double KB_SIZE = 1024;
	/**
	 * Compared directly with getFreeSpace's result, so the unit is KB.
	 */
	private static double minFreeSpace = 10;
	private static double maxCacheSize = 10;

	/**
	 * @return free space on external storage in KB
	 */
	public static int getFreeSpace() {

		String storage = Environment.getExternalStorageDirectory().getPath();

		StatFs fsInfo = new StatFs(storage);

		// The block count is cast to double before multiplying, so large volumes do not overflow
		// int; 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is 4,000,000 KB.
		double freeSpace = (double) fsInfo.getAvailableBlocks() * fsInfo.getBlockSize()
				/ KB_SIZE;

		return (int) freeSpace;

	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @param key
	 * @return Bitmap or null
	 */
	public static Bitmap loadBitmap(String key) {

		String f = StoragePaths.facesDir + "/" + key;
		Bitmap bitmap = null;

		File file = new File(f);

		if (!file.exists()) {

			return bitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(f, options);

		return bitmap;
	}

	public static Bitmap loadThumbnail(String key, int width, int height) {
		String f = StoragePaths.facesDir + "/" + key;
		Bitmap bitmap = null;

		File file = new File(f);

		if (!file.exists()) {

			return bitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap src = BitmapFactory.decodeFile(f, options);
		// extractThumbnail scales and center-crops the decoded image to exactly width by height.
		return ThumbnailUtils.extractThumbnail(src, width, height);

	}

	public static String saveBitmap(Bitmap bitmap, String key) {

		String file = null;

		if (bitmap == null) {

			Log.w(logTag, " trying to save null bitmap");

			return null;
		}

		int freeSpace = getFreeSpace();

		// Below 10 KB free, nothing is written and the caller gets null, the same as for a null
		// bitmap.
		if (minFreeSpace > freeSpace) {

			Log.w(logTag, "Low free space onsd, do not cache");

			return null;
		}

		File dir = new File(StoragePaths.facesDir);
		if (!dir.exists()) {
			dir.mkdirs(); // Creating a directory for storing
		}

		try {

			file = StoragePaths.facesDir + "/" + key;
			File f = new File(file);
			// If the file already exists, FileOutputStream truncates it, so a save under the same
			// key overwrites the old image.
			f.createNewFile();

			OutputStream fos = new FileOutputStream(f);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			fos.close();

			Log.i(logTag, "Image saved tosd");

		} catch (FileNotFoundException e) {

			Log.w(logTag, "FileNotFoundException");

		} catch (IOException e) {

			Log.w(logTag, "IOException");
		}

		// The path is set before writing starts, so it is still returned when one of the
		// exceptions above was logged.
		return file;
	}

	public static Bitmap compressBitmap(String file, int maxWidth, int maxHeight) {

		Bitmap bitmap = null;

		try {

			BitmapFactory.Options opts = new BitmapFactory.Options();

			bitmap = BitmapFactory.decodeFile(file, opts);

			Log.d(logTag, "srcW=" + bitmap.getWidth() + " srcH="
					+ bitmap.getHeight());

			int orgW = bitmap.getWidth();
			int orgH = bitmap.getHeight();

			// An image smaller than the limit in either dimension is returned as decoded, without
			// scaling.
			if (orgW < maxWidth || orgH < maxHeight) {

				return bitmap;
			}

			int w = maxWidth;
			int h = maxHeight;

			// The longer side sets an integer ratio that divides the other side. Example: 1000x700
			// with a 400x300 limit gives q = 1000/400 = 2 and h = 700/2 = 350, so the result is
			// 400x350.
			if (orgW > orgH) {
				int q = orgW / w;
				h = orgH / q;
			} else {
				int q = orgH / h;
				w = orgW / q;
			}

			bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			Log.d(logTag, "bitmap w=" + bitmap.getWidth() + " h="
					+ bitmap.getHeight());

		} catch (Exception ex) {

		}

		return bitmap;
	}

	public static int calculateSampleSize(String file, int reqWidth,
			int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without allocating pixel memory.
		options.inJustDecodeBounds = true;

		options.inSampleSize = 1;

		BitmapFactory.decodeFile(file, options);

		while (true) {

			// The sample size grows while both scaled sides still meet the request, so the result
			// is the first size that falls below it. Example: 1000x800 with 300x300 requested
			// passes at 1 and 2, then at 3 gives 333x266 and stops, so 3 is returned. Both
			// requested sizes must be positive for the loop to end.
			if (options.outWidth / options.inSampleSize >= reqWidth
					&& options.outHeight / options.inSampleSize >= reqHeight) {
				options.inSampleSize++;
			} else {
				break;
			}
		}

		return options.inSampleSize;
	}

	public static String getCachePath(String fileName) {

		File dir = new File(StoragePaths.recordDir);

		if (!dir.exists()) {
			dir.mkdirs(); // Creating a directory for storing
		}

		// A null name returns null, but the directory is still created.
		if (fileName != null) {
			fileName = StoragePaths.recordDir + "/" + fileName;
		}

		return fileName;
	}
}
