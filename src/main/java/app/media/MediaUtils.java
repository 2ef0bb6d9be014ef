/*
 * Static helpers for media files, content URIs, device detection, memory accounting and text
 * formatting; the class is abstract and every member is static, so nothing is instantiated. Files
 * are written under baseDir, and copyUriToCache, createMediaFile, ensureNoMediaFile and the
 * "primary" branch of getPathFromUri give up while it is still empty, so it must be set before
 * they are called. Device checks keep their answers in the Boolean fields, where null means not
 * yet computed, so each is worked out once per process. decodeSampledBitmap reserves room through
 * reserveMemory before decoding and hands it back with releaseMemory, and cacheBytes carries the
 * running total between those two calls.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import util.StringUtils;
import app.config.AppConfig;
import app.emoji.AppPreferences;
import view.Recyclable;
import strings.TextBuilder;

public abstract class MediaUtils {
	public static final HashMap cache = new HashMap<>();
	/**
	 * Lock object held for every change to cacheBytes in reserveMemory and releaseMemory.
	 */
	private static final String MEMORY_LOCK = "m";
	public static final Pattern mailTagPattern = Pattern.compile("\\[tag=([a-zA-Z0-9_-]+@([a-zA-Z_-]+\\.)+[a-z]{2,3})]");
	public static final Pattern allTagPattern = Pattern.compile("\\[tag=@all]");
	/**
	 * Directory for saved and copied media; an empty string means it is unset, and the file
	 * helpers then return null or do nothing.
	 */
	public static String baseDir = "";
	/** Root check result of RensatorApplication: null until it ran */
	public static Boolean rooted = null;
	/**
	 * Per-device answers filled in by the detection methods below; each stays null until its
	 * method first runs, and arcFeature caches the raw package-manager answer on its own.
	 */
	public static Boolean x86_64Arch, ascomDevice, unsupportedDevice, epsonDevice, vuzixDevice, pictureInPictureSupported, arcFeature, arcDevice;
	public static Boolean cachedFlag, cachedState, cachedResult;
	/** Whether this is the hands-free build, cached by CallManager */
	public static Boolean handsFreeApp = null;
	/**
	 * Bytes reserved by reserveMemory and not yet returned by releaseMemory; it rises and falls by
	 * w*h*bytesPerPixel and is changed only while holding MEMORY_LOCK.
	 */
	public static long cacheBytes = 0;

	public static boolean isLandscape(Context context) {
		// Only the landscape constant counts; portrait, square or undefined orientations all give
		// false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean hasPictureInPicture(Context context) {
		// The feature query runs once; later calls return the cached answer whatever context they
		// pass.
		if(null == pictureInPictureSupported) {
			pictureInPictureSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
		}
		return pictureInPictureSupported;
	}

	public static boolean isVuzixM300() {
		if(null == vuzixDevice) {
			// Decided once from the build's manufacturer and model strings, which stay fixed while
			// the process runs.
			vuzixDevice = Build.MANUFACTURER.equalsIgnoreCase("Vuzix") && Build.MODEL.equalsIgnoreCase("M300");
		}
		return vuzixDevice;
	}

	public static boolean isUnsupportedDevice(Context context) {
		if(null == unsupportedDevice) {
			// Three groups are never unsupported: the device isAscomDevice matches, one
			// manufacturer on API 22 with release 5.1.1, and any device on API 23 with release
			// 6.0; both the SDK level and the exact release string must match.
			if(!isAscomDevice() && !(Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.VERSION.SDK_INT == 22 && Build.VERSION.RELEASE.equals("5.1.1")) &&
					!(Build.VERSION.SDK_INT == 23 && Build.VERSION.RELEASE.equals("6.0"))) {
				// The architecture comes from the os.arch system property, read once and cached in
				// x86_64Arch.
				if(null == x86_64Arch) {
					x86_64Arch = System.getProperty("os.arch").equals("x86_64");
				}
				// Otherwise the device is unsupported when it is not x86_64, or when isVuzixM300
				// or isEpsonDevice match, unless isArcDevice is true; for example an arm64 device
				// gives true, while an x86_64 device that neither model check matches gives false.
				unsupportedDevice = (!x86_64Arch || isVuzixM300() || isEpsonDevice()) && !isArcDevice(context);
			} else {
				unsupportedDevice = false;
			}
		}
		return unsupportedDevice;
	}

	public static boolean isArcDevice(Context context) {
		if(null == arcDevice) {
			final String arch = System.getProperty("os.arch");
			// The package manager is asked only on 32- or 64-bit x86; any other architecture is
			// decided as false without a query.
			if(arch.equals("i686") || arch.equals("x86_64")) {
				if(null == arcFeature) {
					arcFeature = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
				}
				arcDevice = arcFeature;
			} else {
				arcDevice = false;
			}
		}
		return arcDevice;
	}

	public static String formatSize(long size) {
		final String formattedSize;
		// Thresholds are binary: 1073741824 is 1024³ and 1048576 is 1024², so 1536 bytes give "1.5
		// kB" and 1048576 give "1 MB"; up to two fraction digits appear in the default locale's
		// number format, so the separator may be a comma.
		if (size >= 1073741824) {
			final NumberFormat nfFileSize = NumberFormat.getNumberInstance();
			nfFileSize.setMinimumFractionDigits(0);
			nfFileSize.setMaximumFractionDigits(2);
			formattedSize = nfFileSize.format((double)size/1073741824)+" GB";
		} else if (size >= 1048576) {
			final NumberFormat nfFileSize = NumberFormat.getNumberInstance();
			nfFileSize.setMinimumFractionDigits(0);
			nfFileSize.setMaximumFractionDigits(2);
			formattedSize = nfFileSize.format((double)size/1048576)+" MB";
		} else if (size >= 1024) {
			final NumberFormat nfFileSize = NumberFormat.getNumberInstance();
			nfFileSize.setMinimumFractionDigits(0);
			nfFileSize.setMaximumFractionDigits(2);
			formattedSize = nfFileSize.format((double)size/1024)+" kB";
		} else {
			// Below 1024 the raw count is shown unformatted, e.g. "512 B".
			formattedSize = size + " B";
		}
		return formattedSize;
	}

	/**
	 * Remove invalid (and unwanted) characters from the specified file name.
	 * @param fileName the file name to sanitize
	 * @param stampMissing whether to prepend a timestamp if the file name is unusable
	 * @return the sanitized file name
	 */
	public static String sanitizeFileName(String fileName, boolean stampMissing) {
		// After trimming, every listed character is removed except colon and space, which become
		// underscores, so "a b:c?.txt" becomes "a_b_c.txt"; slashes and backslashes are dropped,
		// so the result holds no path separator.
		String newName = fileName.trim().replace("\\","").replace("\0","").replace("\t","").replace("\n","").replace("\"","").replace("/","").replace(",","").replace("'","").replace("&","").replace("#","").replace("~","").replace("%","").replace("*","").replace("<","").replace(">","").replace("{","").replace("}","").replace("|","").replace("?","").replace("!","").replace(":","_").replace(" ","_");
		// Leading runs of dots shrink one character per pass until one dot is left: "...x" becomes
		// ".x".
		while(newName.startsWith("..")) {
			newName = newName.substring(1);
		}
		// A name left empty or starting with a dot gets a local-time stamp of the form
		// yyyy-MM-dd_HH-mm-ss in front, so ".jpg" becomes that stamp followed by ".jpg"; with
		// stampMissing false such names come back unchanged.
		if(stampMissing && (newName.isEmpty() || newName.startsWith("."))) {
			final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			sdfNow.setTimeZone(TimeZone.getDefault());
			newName = sdfNow.format(new Date()) + newName;
		}
		return newName;
	}

	/**
	 * Find a non-duplicate file name if the specified file name exists.
	 * @param fileName the original file name
	 * @return a non-existing file name (or the original if not existing)
	 */
	public static String uniqueFileName(String fileName) {
		File f = new File(fileName);
		if(f.exists()) {
			// getSafeExtension lowercases and sanitizes the extension and cuts it to five
			// characters, so the suffix used for numbered names follows those rules.
			final String ext = getSafeExtension(fileName);
			final int dotExtPos = fileName.length() - ext.length();
			// For "/d/photo.jpg" the extension is "jpg", dotExtPos is 9 and the base becomes
			// "/d/photo".
			final String fileNameNoExt = fileName.substring(0,dotExtPos-1); //exclude the dot
			// Counters start at 1 and climb until a name is free: "/d/photo(1).jpg", then
			// "/d/photo(2).jpg", and so on, checking the file system each time.
			for(int u=1;f.exists();++u) {
				fileName = TextBuilder.concatBuilder(fileNameNoExt,"(").append(u).append(").").append(ext).toString();
				f = new File(fileName);
			}
		}
		return fileName;
	}

	public static void releaseMemory(long w, int bytesPerPixel, long h) {
		// Undoes reserveMemory for the same values; note the parameter order w, bytesPerPixel, h,
		// and that callers must pass exactly what they reserved or cacheBytes drifts.
		final long amount = w*h*bytesPerPixel;
		synchronized(MEMORY_LOCK) {
			cacheBytes -= amount;
		}
	}

	/**
	 * Save a bitmap to a file.
	 * @param bitmap the bitmap to save
	 * @param outFileName the file path to save the bitmap to
	 * @param format bitmap compression format (PNG/JPG etc)
	 * @param quality bitmap compression quality (0 - 100)
	 * @return success
	 */
	public static boolean saveBitmap(Bitmap bitmap, String outFileName, Bitmap.CompressFormat format, int quality) {
		// A quality outside 0 to 100 returns false without creating or touching the file.
		if(quality >= 0 && quality <= 100) {
			final File file = new File(outFileName);
			FileOutputStream fileOutputStream = null;
			try {
				// Opening the stream creates the file or truncates an existing one.
				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(format, quality, fileOutputStream);
				fileOutputStream.flush();
			} catch(IOException  e) {
				return false;
			} finally {
				if(null != fileOutputStream) {
					try {
						fileOutputStream.close();
					} catch (IOException ignore) {}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Create a plain text error report from exception.
	 * @param t the exception
	 * @param appendDeviceInfo whether to append device model/manufacturer etc in the report
	 * @return the error report
	 */
	public static String buildErrorReport(Throwable t, boolean appendDeviceInfo) {
		// The report starts with the exception's toString, and each stack frame follows on its own
		// line after " \nat ".
		String output = t.toString();
		StackTraceElement[] elements = t.getStackTrace();
		for(StackTraceElement element : elements) {
			output = TextBuilder.concatBuilder(output, " \nat ").append(element.toString()).toString();
		}
		Throwable cause = t.getCause();
		// Walks the cause chain, adding a "Caused by:" line and that cause's frames for each link
		// until getCause returns null.
		while(null != cause) {
			output = TextBuilder.concatBuilder(output, " \nCaused by: ").append(cause.toString()).toString();
			elements = cause.getStackTrace();
			for (StackTraceElement element : elements) {
				output = TextBuilder.concatBuilder(output, " \nat ").append(element.toString()).toString();
			}
			cause = cause.getCause();
		}
		if(appendDeviceInfo) {
			// Produces a line such as "Version: name (code)" from AppConfig's version name and
			// code.
			output = StringUtils.concat(TextBuilder.concatBuilder(output, "\n\nVersion: ").append(AppConfig.get().versionName).append(" ("),
					AppConfig.get().versionCode, ")");
			output = TextBuilder.concatBuilder(output, "\nModel: ").append(Build.MODEL).toString();
			output = TextBuilder.concatBuilder(output, "\nManufacturer: ").append(Build.MANUFACTURER).toString();
			output = TextBuilder.concatBuilder(output, "\nDevice: ").append(Build.DEVICE).toString();
			output = TextBuilder.concatBuilder(output, "\nBoard: ").append(Build.BOARD).toString();
			output = TextBuilder.concatBuilder(output, "\nProduct: ").append(Build.PRODUCT).toString();
			output = TextBuilder.concatBuilder(output, "\nType: ").append(Build.TYPE).toString();
			output = StringUtils.concat(output, "\nFlavor: zaurus");
			output = TextBuilder.concatBuilder(output, "\nAndroid: ").append(Build.VERSION.SDK_INT).toString();
			// The timestamp is UTC via formatUtcTimestamp, so reports from different time zones
			// compare directly.
			output = TextBuilder.concatBuilder(output, "\nUTC: ").append(formatUtcTimestamp(new Date(System.currentTimeMillis()))).toString();
		}
		return output;
	}

	/**
	 * Try to parse text date to Date object.
	 * @param text the text to parse
	 * @return the parsed date, or null if not parsable
	 */
	public static Date parseUtcDate(String text) {
		// The millisecond form is tried first, then the whole-second form; the first one that
		// parses wins.
		final String[] formats = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" };
		// Six-digit fractions are cut to three, so "12:00:00.123456" becomes "12:00:00.123";
		// otherwise SimpleDateFormat would read all six digits as a millisecond count.
		final String toFormat = text.replaceAll("(\\.[0-9]{3})[0-9]{3}","$1");
		for(final String format : formats) {
			try {
				final SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Parsed in UTC; parse(String) reads from the start and may stop before the end,
				// so trailing text does not cause a failure.
				return sdf.parse(toFormat);
			} catch(ParseException ignore) {}
		}
		return null;
	}

	public static boolean reserveMemory(long w, int bytesPerPixel, long h) {
		// The estimate is the heap already obtained from the system plus the new image plus
		// earlier reservations; a 1000x1000 image at 4 bytes per pixel adds 4,000,000.
		final long imageSpace = Runtime.getRuntime().totalMemory() + w*h*bytesPerPixel + cacheBytes;
		// The reservation fails once that estimate reaches the maximum heap minus 5,242,880 bytes;
		// a 268,435,456-byte heap gives a limit of 263,192,576.
		final long memoryLimit = Runtime.getRuntime().maxMemory() - 5*1024*1024; //5M bytes for overhead
		if(imageSpace >= memoryLimit) {
			return false;
		}
		synchronized(MEMORY_LOCK) {
			// On success the caller owns this amount and must return it through releaseMemory with
			// the same values.
			cacheBytes += w*h*bytesPerPixel;
		}
		return true;
	}

	/**
	 * Copies a file specified by {@code fileUri} to {@link #baseDir}. The original name of the file is retained.
	 * @param context the Android context
	 * @param fileUri the file URL to copy
	 * @return the path of the copied file, or null on any error
	 */
	@Nullable
	public static String copyUriToCache(@NonNull Context context, @NonNull Uri fileUri) {
		final String origFileName;
		Cursor returnCursor = null;
		try {
			final ContentResolver cr = context.getContentResolver();
			// Only the display name column is requested, so the saved file takes the provider's
			// name, not the URI's path.
			returnCursor = cr.query(fileUri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			// A missing cursor, an empty result or a null name each give null before anything is
			// written.
			if(null != returnCursor && returnCursor.moveToFirst() && !returnCursor.isNull(0)) {
				origFileName = returnCursor.getString(0);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.toString();
			return null;
		} finally {
			if(null != returnCursor) {
				returnCursor.close();
			}
		}

		// Read once into a local so the check and the path below use the same value.
		final String baseDir = MediaUtils.baseDir;
		if(baseDir.isEmpty()) {
			return null;
		}

		InputStream inputStream = null;
		ProgressFileOutputStream outputStream = null;
		// The name is sanitized with stamping and then made unique, so a second copy of "a.pdf"
		// lands as "a(1).pdf" instead of replacing the first.
		final String filePath = uniqueFileName(TextBuilder.concatBuilder(baseDir, "/").append(sanitizeFileName(origFileName, true)).toString());
		try {
			inputStream = context.getContentResolver().openInputStream(fileUri);
			outputStream = new ProgressFileOutputStream(new File(filePath));
			copyStream(inputStream,outputStream);
			return filePath;
		} catch (IOException | IllegalArgumentException e) {
			return null;
		} finally {
			// Both streams are closed here; the output was already flushed by copyStream.
			try {
				if(null != inputStream) {
					inputStream.close();
				}
				if(null != outputStream) {
					outputStream.close();
				}
			} catch (IOException ignore) {}
		}
	}

	/**
	 * Copy data from an {@link InputStream} to an {@link OutputStream}
	 * @param inputStream the input source
	 * @param outputStream the output destination
	 * @throws IOException if source file can not be read or destination file can not be written
	 */
	public static void copyStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {
		// Copies in 8 KiB chunks until read returns -1; neither stream is closed, so the caller
		// stays responsible for both.
		byte[] buffer = new byte[8192];
		for(int length = inputStream.read(buffer); length != -1; length = inputStream.read(buffer)) {
			outputStream.write(buffer, 0, length);
		}
		outputStream.flush();
	}

	/**
	 * Prepares and returns a file to be written to {@link #baseDir}
	 * @param prepend what to append to the timestamp in the file name (nullable)
	 * @return the path to a file ready to be written to, or null if the location is not set
	 */
	@Nullable
	public static File createMediaFile(@Nullable String prepend) {
		final String baseDir = MediaUtils.baseDir;
		if(baseDir.isEmpty()) {
			return null;
		} else {
			// The .nomedia marker is made before the path is handed out, so media written there
			// stays out of the system media scan.
			ensureNoMediaFile();
			// The name is the local-time stamp followed by prepend, e.g. the stamp then ".jpg";
			// the file itself is not created here.
			return new File(new File(baseDir), StringUtils.concat(formatDate("yyyy-MM-dd_HH-mm-ss",new Date()), prepend));
		}
	}

	/**
	 * Create .nomedia file in {@link #baseDir} if not already existing and if location is writable.
	 */
	public static void ensureNoMediaFile() {
		final String baseDir = MediaUtils.baseDir;
		if(baseDir.isEmpty()) {
			return;
		}
		final File noMedia = new File(baseDir, ".nomedia");
		if(noMedia.exists()) {
			return;
		}
		try {
			// A failure to create the marker, for example in a read-only location, is ignored and
			// leaves no marker.
			noMedia.createNewFile();
		} catch (IOException ignore) {}
	}

	public static String formatDate(String format, Date now) {
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe; the
		// device's default time zone is used.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(now);
	}

	public static String formatUtcTimestamp(Date utcTimestamp) {
		// Always UTC with milliseconds, the same pattern parseUtcDate tries first, so its output
		// parses back.
		final SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdfUtc.format(utcTimestamp);
	}

	/**
	 * Decode a bitmap from a file
	 * @param maxWidth the maximal width of the bitmap
	 * @param maxHeight the maximal height of the bitmap
	 * @param picturePath path to the image file
	 * @return the resulting bitmap
	 */
	public static Bitmap decodeSampledBitmap(int maxWidth, int maxHeight, String picturePath) {
		final InputStream fis1;
		try {
			fis1 = new FileInputStream(picturePath);
		} catch (IOException ignore) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the header: with inJustDecodeBounds the decoder fills outWidth
		// and outHeight and returns no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fis1,null,options);
		// A fresh Options carries the library default ARGB_8888, so with nothing else set this
		// resolves to 4 bytes per pixel.
		final int bytesPerPixel;
		//noinspection ConstantConditions  (static analysis bogus null warning)
		if(options.inPreferredConfig == Bitmap.Config.ALPHA_8) {
			bytesPerPixel = 1;
		} else if(options.inPreferredConfig == Bitmap.Config.RGB_565 || options.inPreferredConfig == Bitmap.Config.ARGB_4444) {
			bytesPerPixel = 2;
		} else {
			bytesPerPixel = 4;
		}
		// The first stream was consumed by the bounds pass, so the file is opened again for the
		// real decode.
		final InputStream fis2;
		try {
			fis1.close();
			fis2 = new FileInputStream(picturePath);
		} catch (IOException ignore) {
			return null;
		}
		// Room is reserved for the requested maximum size, not the file's actual size, e.g.
		// 1000x1000 at 4 bytes is 4,000,000 bytes; if it does not fit, null is returned and
		// nothing is decoded.
		if(!reserveMemory(maxWidth,bytesPerPixel,maxHeight)) {
			try {
				fis2.close();
			} catch (IOException ignore) { /* no action */ }
			return null;
		}
		int scaleFactor = 1;
		// The sample size doubles while both halved dimensions still exceed the limits: 4000x3000
		// into 1000x1000 gives halves 2000 and 1500, factor 2 makes 1000 not exceed 1000, so
		// decoding uses 2 and yields about 2000x1500.
		if(options.outHeight > maxHeight || options.outWidth > maxWidth) {
			final int halfHeight = options.outHeight / 2;
			final int halfWidth = options.outWidth / 2;
			while (halfHeight/scaleFactor > maxHeight && halfWidth/scaleFactor > maxWidth) {
				scaleFactor *= 2;
			}
		}
		options.inSampleSize = scaleFactor;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, options);
		try {
			fis2.close();
		} catch (IOException ignore) { /* no action */ }
		// The reservation is returned right after decoding, whether or not a bitmap came back, so
		// each call nets cacheBytes back to where it started.
		releaseMemory(maxWidth,bytesPerPixel,maxHeight);
		if (bitmap == null) {
			return null;
		}
		// Orientation 1 means no rotation and stays in effect when the tag is missing or reading
		// EXIF fails.
		int orientation = 1;
		try {
			final ExifInterface exifreader = new ExifInterface(picturePath);
			orientation = exifreader.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
		} catch (Exception ignore) { /* no action */ }
		int angle = 0;
		// Only the three plain rotations are mapped to an angle; any other orientation value
		// leaves the bitmap as decoded.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			angle = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			angle = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			angle = 270;
		}
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// A rotated, filtered copy is made; at 90 or 270 degrees width and height swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Recycle a view and its children. Views implementing {@link Recyclable} will be freed using their {@link Recyclable#recycle()} method.
	 * @param view the view to recycle
	 */
	public static void recycleView(View view) {
		if(null == view) {
			return;
		}
		// AdapterView children are not walked or removed here, because removeAllViews on an
		// AdapterView throws UnsupportedOperationException.
		final boolean isAdapterView = view instanceof AdapterView;
		if(view instanceof Recyclable) {
			((Recyclable)view).recycle();
		}
		if(null != view.getBackground()) {
			// Clearing the callback drops the background drawable's reference back to this view.
			view.getBackground().setCallback(null);
		}
		if(view instanceof ViewGroup && !isAdapterView) {
			// Children are recycled depth-first before the group itself is emptied.
			for(int e=0;e < ((ViewGroup) view).getChildCount();++e) {
				recycleView(((ViewGroup) view).getChildAt(e));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Convert a size in dp to pixels
	 * @param context Android context
	 * @param sizeDp size in dp
	 * @return size in pixels
	 */
	public static int dpToPx(Context context, float sizeDp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds up: 10 dp at density 1.5 is 15 px, and 10.1 dp gives 15.15, which becomes 16 px.
		return (int)Math.ceil(sizeDp * scale);
	}

	/**
	 * Calculate MD5 checksum of the specified file.
	 * @param path the file path
	 * @return the MD5 checksum
	 */
	@SuppressWarnings("WeakerAccess")
	public static String computeMd5(String path) {
		FileInputStream is = null;
		String result = null;
		try {
			is = new FileInputStream(path);
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			final byte[] buffer = new byte[8192];
			int bytesRead;
			// Reads 8 KiB at a time into the digest until read stops returning a positive count.
			while((bytesRead = is.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, bytesRead);
			}
			byte[] data = messageDigest.digest();
			// Treating the digest as a positive BigInteger and printing with %032x keeps leading
			// zeros, giving exactly 32 hex digits.
			result = String.format("%032x", new BigInteger(1, data));
		} catch (IOException | NoSuchAlgorithmException ignore) {
		} finally {
			if(null != is) {
				try {
					is.close();
				} catch (IOException ignore) {}
			}
		}
		return result;
	}

	public static String computePinHash(Context context) {
		final AppPreferences prefs = AppPreferences.getInstance(context);
		final String code = prefs.getStringSetting(".pin_code","");
		final int attempts = prefs.getIntSetting(0,".pin_attempts");
		final boolean pin = prefs.getBooleanSetting(".use_pin",false);
		final boolean fingerprint = prefs.getBooleanSetting(".use_fingerprint",false);
		// The input joins the stored pin, the attempt count in hex and the pin flag as "true" or
		// "false": pin "1234" with 10 attempts and pin on gives "1234atrue", so changing any of
		// these settings changes the hash.
		String input = StringUtils.newBuilder(code).append(Integer.toHexString(attempts)).append(pin).toString();
		if(fingerprint) {
			// Fingerprint use adds a trailing "f", e.g. "1234atruef".
			input = StringUtils.concat(input, "f");
		}
		final String encrypted;
		synchronized(CipherHelper.pinIvLock) {
			encrypted = CipherHelper.encryptWithKey(input,CipherHelper.getPinIv());
		}
		// The encrypted text is hashed to hex by digestHex; a null or empty encryption result is
		// returned as it is.
		return MediaUtils.digestHex(encrypted, "MD5");
	}

	public static int getContentHeight(Activity context) {
		// Full display height minus the top of the visible frame reported by getStatusBarHeight.
		return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
	}

	public static String getSafeExtension(String fileName) {
		if(null == fileName) {
			return "";
		}
		if(fileName.isEmpty()) {
			return "";
		}
		// Splits on literal dots and takes the last part; a name without a dot yields the whole
		// name, so "README" gives "readme", and since split drops trailing empty strings "file."
		// gives "file".
		final String[] fileNameParts = fileName.split("\\.");
		// Lowercased with a fixed locale so the result does not depend on the device language,
		// then sanitized without stamping.
		String ext = sanitizeFileName(fileNameParts[fileNameParts.length-1].toLowerCase(Locale.FRENCH), false);
		// A part that sanitizes to nothing becomes "dat", and longer ones are cut to five
		// characters: "notes.markdown" gives "markd".
		if(ext.isEmpty()) {
			ext = "dat";
		} else if(ext.length() > 5) {
			ext = ext.substring(0,5);
		}
		return ext;
	}

	public static String formatDuration(long duration) {
		// Splits milliseconds into whole hours, minutes and seconds, dropping the rest: 3,725,000
		// ms is 1 h, 2 min and 5 s, giving "1:02:05".
		final long h = duration / (60 * 60 * 1000);
		long rem = duration - h * 60 * 60 * 1000;
		final long m = rem / (60 * 1000);
		rem = rem - m * 60 * 1000;
		final long s = rem / 1000;
		final StringBuilder timestamp = new StringBuilder();
		if (h > 0) {
			timestamp.append(h).append(':');
		}
		final String mm = Long.toString(m);
		// Minutes are zero-padded only when an hour part is shown, so 65,000 ms gives "1:05";
		// seconds always have two digits.
		timestamp.append(mm.length() == 1 && h > 0 ? "0" + mm : mm).append(':');
		final String ss = Long.toString(s);
		timestamp.append(ss.length() == 1 ? "0" + ss : ss);
		return timestamp.toString();
	}

	public static int extractIntMetadata(MediaMetadataRetriever metadataRetriever, int key, int defaultValue) {
		final String strValue = metadataRetriever.extractMetadata(key);
		int value = defaultValue;
		// A missing key or a value that is not a plain integer returns defaultValue.
		if(null != strValue) {
			try {
				value = Integer.parseInt(strValue);
			} catch(NumberFormatException ignore) {}
		}
		return value;
	}

	public static String getMimeType(String url) {
		// Spaces are encoded first because getFileExtensionFromUrl returns an empty extension for
		// names containing them.
		final String extension = MimeTypeMap.getFileExtensionFromUrl(url.replace(" ","%20"));
		if (null != extension) {
			// Lowercased before the lookup, so "PDF" and "pdf" map alike; an unknown extension
			// gives null.
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.FRENCH));
		}
		return null;
	}

	public static NetworkInfo getNetworkInfo(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service gives null, which isNetworkAvailable treats as offline.
		if(null == connectivityManager) {
			return null;
		}
		//noinspection MissingPermission
		return connectivityManager.getActiveNetworkInfo();
	}

	public static String getPathFromUri(Context context, Uri uri) {
		final List<String> pathSegments = uri.getPathSegments();
		// Document-provider URIs are recognised by a first path segment of "document" followed by
		// at least one more segment.
		boolean isKitKat = pathSegments.size() > 1 && pathSegments.get(0).equals("document");
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		if(!isKitKat) {
			try {
				final String scheme = uri.getScheme();
				// For other URIs: no scheme gives null, a file scheme gives its path directly, and
				// anything else is looked up in the provider's _data column.
				if(null == scheme) {
					return null;
				} else if(scheme.equals(ContentResolver.SCHEME_FILE)) {
					return uri.getPath();
				}
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if(null != cursor) {
					final int column_index = cursor.getColumnIndex(column);
					if(column_index == -1) {
						return null;
					}
					// An empty result gives null; a null cursor falls through to the final return
					// null.
					return cursor.moveToFirst() ? cursor.getString(column_index) : null;
				}
			} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
				return null;
			} finally {
				if(null != cursor) {
					cursor.close();
				}
			}
		} else {
			try {
				final String documentId = DocumentsContract.getDocumentId(uri);
				final String authority = uri.getAuthority();
				Uri contentUri = uri;
				if(null != authority && authority.equals("com.android.providers.downloads.documents")) {
					// Download documents are mapped to the public downloads table by numeric id; a
					// non-numeric id throws NumberFormatException, an IllegalArgumentException,
					// which the outer catch turns into null.
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
					try {
						cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
					} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
					}
					if(null == cursor) {
						return null;
					}
				}
				if(null == cursor) {
					// Other document ids have the form type:id, so "image:42" queries the image
					// table for _ID 42, first on external storage and then on internal.
					if(documentId.length() >= 2 && documentId.contains(":")) {
						final String[] split = documentId.split(":");
						final String type = split[0];
						final String extractedDocId = split[1];
						if (type.equals("image")) {
							try {
								cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=?", new String[]{extractedDocId}, null);
							} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
							}
							if(null == cursor) {
								try {
									cursor = context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=?", new String[]{extractedDocId}, null);
								} catch (IllegalArgumentException | UnsupportedOperationException | SecurityException ignore) {
								}
								if (null == cursor) {
									return null;
								}
							}
						} else if (type.equals("video")) {
							try {
								cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media._ID + "=?", new String[]{extractedDocId}, null);
							} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
							}
							if(null == cursor) {
								try {
									cursor = context.getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Video.Media._ID + "=?", new String[]{extractedDocId}, null);
								} catch (IllegalArgumentException | UnsupportedOperationException | SecurityException ignore) {
								}
								if (null == cursor) {
									return null;
								}
							}
						} else if (type.equals("audio")) {
							try {
								cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media._ID + "=?", new String[]{extractedDocId}, null);
							} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
							}
							if(null == cursor) {
								try {
									cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media._ID + "=?", new String[]{extractedDocId}, null);
								} catch (IllegalArgumentException | UnsupportedOperationException | SecurityException ignore) {
								}
								if (null == cursor) {
									return null;
								}
							}
						} else if (type.equals("content")) {
							try {
								cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
							} catch(IllegalArgumentException|UnsupportedOperationException|SecurityException ignore) {
							}
							if(null == cursor) {
								return null;
							}
						} else if (type.equals(ContentResolver.SCHEME_FILE)) {
							return contentUri.getPath();
						} else if (type.equals("primary")) {
							String baseDir = MediaUtils.baseDir;
							if(baseDir.isEmpty()) {
								return null;
							}
							return baseDir + "/" + extractedDocId;
						}
					}
				}
				// Types not matched above, and ids without a colon, leave cursor null here.
				if(null == cursor) {
					return null;
				}
				final int column_index = cursor.getColumnIndex(column);
				// Providers that expose no _data column give -1; the cursor is closed on this and
				// the normal return.
				if(column_index == -1) {
					cursor.close();
					return null;
				}
				final String result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
				cursor.close();
				return result;
			} catch(IllegalArgumentException ignore) { //URI is invalid
				return null;
			}
		}
		return null;
	}

	public static int getStatusBarHeight(Activity context) {
		final Rect rectangle= new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the window's visible frame is taken as the height of the bar above the
		// content.
		return rectangle.top;
	}

	public static String bytesToUtf8String(byte[] bytes) {
		// A null array or a single zero byte counts as no text and yields null; an empty array
		// gives "".
		if(null == bytes || bytes.length == 1 && bytes[0] == 0) {
			return null;
		}
		try {
			// UTF-8 is always present on the platform, so the catch exists only because the
			// constructor declares the checked exception.
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			return null;
		}
	}

	@Nullable
	public static String digestHex(@Nullable String input, @NonNull String algorithm) {
		// Null and empty input come back unchanged instead of hashed.
		if(null == input || input.isEmpty()) {
			return input;
		}
		final byte[] digestBytes;
		try {
			final MessageDigest md = MessageDigest.getInstance(algorithm);
			final byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
			digestBytes = md.digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name gives "".
			return "";
		}
		String output = "";
		for (byte b : digestBytes) {
			// Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and the last
			// two characters "ff" are kept, while 10 gives "a", padded to "0a"; each byte adds
			// exactly two digits, 32 for MD5.
			String hex = Integer.toHexString(b);
			while(hex.length() < 2) {
				hex = "0" + hex;
			}
			output = StringUtils.concat(output, hex.substring(hex.length() - 2));
		}
		return output;
	}

	public static boolean isAscomDevice() {
		if(null == ascomDevice) {
			ascomDevice = Build.MANUFACTURER.equalsIgnoreCase("Ascom") && Build.MODEL.equalsIgnoreCase("SH1");
		}
		return ascomDevice;
	}

	/**
	 * Tests whether network connection is available.
	 * @param context the Android context
	 * @return true if network connection is on.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final NetworkInfo ni = getNetworkInfo(context);
		// Needs an active network that is both available and connected; no active network gives
		// false.
		return null != ni && ni.isAvailable() && ni.isConnected();
	}

	public static boolean hasMicrophone(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Tries to start a recording; a microphone held by another app makes the start fail.
	 */
	public static boolean isMicrophoneAvailable(Context context) {
		AudioRecord recorder = null;
		try {
			// Opens 44100 Hz mono 16-bit PCM with the smallest buffer the platform allows; if
			// getMinBufferSize returns an error value the constructor throws
			// IllegalArgumentException, caught below.
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
			// A recorder that failed to initialise cannot record, so it counts as unavailable.
			if(recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				return false;
			}
			recorder.startRecording();
			// The recording state right after starting is the answer; recording stops at once, and
			// release in finally frees the microphone on every path.
			final boolean recording = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
			recorder.stop();
			return recording;
		} catch(IllegalArgumentException|IllegalStateException|SecurityException e) {
			return false;
		} finally {
			if(recorder != null) {
				recorder.release();
			}
		}
	}

	public static void hideKeyboard(View view) {
		final InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isLargeScreen(Context context) {
		// Only the size bits of screenLayout are compared: large and xlarge count, normal and
		// small do not.
		final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isEpsonDevice() {
		if(null == epsonDevice) {
			// Matches on the manufacturer alone, for any model.
			epsonDevice = Build.MANUFACTURER.equalsIgnoreCase("Epson");
		}
		return epsonDevice;
	}
}
