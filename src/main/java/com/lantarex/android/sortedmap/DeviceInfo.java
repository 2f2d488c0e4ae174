/*
 * Static helpers that query Android services for device facts: permissions, storage roots, screen
 * and navigation-bar sizes, tablet detection, a display name, locale mapping and host name.
 * Nothing is cached; each call reads the platform again. Several methods build on others:
 * getDeviceTypeTag uses isTablet and getNavigationBarSize, which compares getScreenSize with
 * getRealScreenSize. getLocaleName formats getDeviceLocale, and getHostName wraps lookupHostName.
 */
package com.lantarex.android.sortedmap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lantarex.android.locale.LanguageCode;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo
{
	private static final String logTag = "com.lantarex.android.b.e";

	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private DeviceInfo()
	{
	}

	/**
	 * Checks whether the app has a particular manifest permission.
	 */
	public static boolean hasPermission(Context context, String permName)
	{
		// Checks against this process's own pid and uid, so the answer reflects what was granted
		// to the app itself.
		return (context.checkPermission(permName, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
	}

	public static String describeDevice()
	{
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		return "Android " + version + " (" + model + ")";
	}

	/**
	 * Returns null when the file system root is readable and not empty.
	 */
	public static ArrayMap<String, File> getStorageVolumes(Context context)
	{
		final File rootDir = new File("/");
		// A readable, non-empty root short-circuits to null, so callers must handle a null map.
		// Volumes are only listed when the root cannot be browsed.
		if (rootDir.canRead() && rootDir.listFiles() != null && rootDir.listFiles().length > 0)
			return null;

		final File[] roots = getExternalStorageRoots(context);
		final ArrayMap<String, File> volumes = new ArrayMap<String, File>(roots.length);
		// Above API 23, volume names come from the StorageManager description; otherwise the root
		// directory's own name is used. Equal names overwrite earlier entries in the map.
		if (Build.VERSION.SDK_INT > 23)
		{
			StorageManager storageManager = (StorageManager) context.getSystemService(context.STORAGE_SERVICE);
			for (File root : roots)
			{
				StorageVolume volume = storageManager.getStorageVolume(root);
				String name = volume.getDescription(context);
				volumes.put(name, root);
			}
		}
		else
		{
			for (File root : roots)
			{
				volumes.put(root.getName(), root);
			}
		}
		return volumes;
	}

	public static File[] getExternalStorageRoots(Context context)
	{
		final File[] extraDirs = context.getExternalFilesDirs(null);
		final List<File> answer = new ArrayList<File>(extraDirs.length);
		for (int i = 0; i < extraDirs.length; i++)
			if (extraDirs[i] != null)
				answer.add(new File(extraDirs[i].getAbsolutePath().replaceFirst("(Android/data/).*$", "")));
		return answer.toArray(new File[answer.size()]);
	}

	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the name of the language code matching the device locale.
	 */
	public static String getLocaleName()
	{
		return getDeviceLocale().toString();
	}

	public static Point getRealScreenSize(Context cx) {
		final Display display = ((WindowManager)cx.getSystemService(cx.WINDOW_SERVICE)).getDefaultDisplay();
		final Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	public static Point getScreenSize(Context cx)
	{
		final Display display = ((WindowManager)cx.getSystemService(cx.WINDOW_SERVICE)).getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		return size;
	}

	public static Point getNavigationBarSize(Context context)
	{
		final Point screenSize = getScreenSize(context);
		final Point realScreenSize = getRealScreenSize(context);
		// Only the vertical gap between real and usable height counts: real 1920 and usable 1794
		// give (0,126). A bar that takes width instead of height yields (0,0).
		if (screenSize.y < realScreenSize.y)
		{
			return new Point(0, realScreenSize.y - screenSize.y);
		}
		else
			return new Point();
	}

	public static boolean isTablet(Context cx) {
		DisplayMetrics metrics = cx.getResources().getDisplayMetrics();
		// Pixels are divided by density to get dp, e.g. 1080x1920 at density 3.0 gives 360 and
		// 640. Taking the smaller value makes the result independent of orientation, so 360 is
		// below 600 and the device is not a tablet.
		int widthInDpi = (int) ((metrics.heightPixels / metrics.density));
		int heightInDpi = (int) ((metrics.widthPixels / metrics.density));
		// 600dp: a 7" tablet
		int smallestWidth = Math.min(widthInDpi, heightInDpi);
		return smallestWidth >= 600;
	}

	/**
	 * Produces one of "android-navbar", "android-no_navbar", "androidtablet-navbar" or
	 * "androidtablet-no_navbar". When checkNavBar is false the suffix is "no_navbar" without
	 * measuring.
	 */
	public static String getDeviceTypeTag(Context cx, boolean checkNavBar) {
		final StringBuilder result = new StringBuilder();
		result.append(isTablet(cx) ? "androidtablet" : "android");
		result.append('-');
		if (checkNavBar) {
			final boolean hasNavBar = getNavigationBarSize(cx).y != 0;
			result.append(hasNavBar ? "navbar" : "no_navbar");
		} else {
			result.append("no_navbar");
		}
		return result.toString();
	}

	public static String getUserAgent()
	{
		// Reads the JVM system property, which may be null if it is not set.
		return System.getProperty("http.agent");
	}

	public static String getUserName(Context context)
	{
		// try getting name from contacts
		String contactsName = null;
		// First source is the owner's profile display name, used only with READ_CONTACTS granted.
		// The cursor is closed on both the found and the empty path, and an empty name falls
		// through to the next source.
		if(hasPermission(context, "android.permission.READ_CONTACTS")) {
			Logger.info(logTag, "Checking for name from contacts");
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				contactsName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				cursor.close();
				if(contactsName != null && contactsName.length() > 0) {
					Logger.info(logTag, "Returning name from Contact's Display name "+contactsName);
					return contactsName;
				}
			}
			else if (cursor != null) {
				cursor.close();
			}
		}

		String accountsName = null;
		Logger.info(logTag, "Checking for name from accounts");
		// Second source: the first Google account whose name is non-empty.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		for (Account account : accounts)
		{
			String possibleName = account.name;
			if (possibleName != null && possibleName.length() > 0)
			{
				accountsName = possibleName;
				Logger.info(logTag, "Returning name from Accounts "+accountsName);
				return accountsName;
			}
		}

		String cellPhoneNumber = null;
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Third source: the device's line number, tried only when READ_PHONE_STATE is granted.
		if(hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			cellPhoneNumber = tMgr.getLine1Number();
			if (cellPhoneNumber != null && cellPhoneNumber.length() > 0)
			{
				Logger.info(logTag, "Returning name from TelephonyManager "+cellPhoneNumber);
				return cellPhoneNumber;
			}
		}

		// Last resort builds a fixed label, first from the SIM state. States not listed fall
		// through to the phone type, and anything else becomes the generic label.
		switch (tMgr.getSimState())
		{
			case TelephonyManager.SIM_STATE_UNKNOWN:
				return "Android Device (SIM Unknown)";
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				return "Android Device (Locked SIM Card)";
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				return "Android Device (SIM PUK Required)";
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				return "Android Device (SIM Pin Required)";
			case TelephonyManager.SIM_STATE_ABSENT:
				return "Android Device";
		}

		switch (tMgr.getPhoneType())
		{
			case TelephonyManager.PHONE_TYPE_GSM:
				return "Android Device (GSM)";
			case TelephonyManager.PHONE_TYPE_CDMA:
				return "Android Device (CDMA)";
		}

		return "Unknown Android Device";
	}

	/**
	 * Calculates the LanguageCode that matches the locale this device is set to
	 */
	public static LanguageCode getDeviceLocale()
	{
		// Locale.toString gives forms such as "pt_BR". An empty string maps directly to EN_US.
		final String expStr = Locale.getDefault().toString();
		Logger.info(logTag, "Determined that device locale is " + expStr);
		if (expStr == null || expStr.length() == 0)
			return LanguageCode.EN_US;
		// Lowercasing with Locale.US keeps the prefix tests independent of the device's own case
		// rules, such as the Turkish dotted and dotless i.
		final String expStrLowercase = expStr.toLowerCase(Locale.US);
		Logger.debug(logTag, "Calculating closest match to " + expStrLowercase);
		if (expStrLowercase.startsWith("en"))
		{
			return LanguageCode.EN_US;
		}
		else if (expStrLowercase.startsWith("de"))
		{
			return LanguageCode.DE;
		}
		else if (expStrLowercase.startsWith("fi"))
		{
			return LanguageCode.FI;
		}
		else if (expStrLowercase.startsWith("fr"))
		{
			return LanguageCode.FR;
		}
		else if (expStrLowercase.startsWith("it"))
		{
			return LanguageCode.IT;
		}
		else if (expStrLowercase.startsWith("nl"))
		{
			return LanguageCode.NL;
		}
		else if (expStrLowercase.startsWith("tr"))
		{
			return LanguageCode.TR;
		}
		else if (expStrLowercase.startsWith("ja"))
		{
			return LanguageCode.JA;
		}
		else if (expStrLowercase.startsWith("sv"))
		{
			return LanguageCode.SV_SE;
		}
		else if (expStrLowercase.startsWith("es"))
		{
			// Only es, pt and zh look at the region: "es_MX" gives ES, a bare "pt" gives PT_BR,
			// and "zh_HK" gives ZH_HANS because only zh_tw maps to ZH.
			if (expStrLowercase.equals("es_es"))
				return LanguageCode.ES_SP;
			else
				return LanguageCode.ES;
		}
		else if (expStrLowercase.startsWith("pt"))
		{
			if (expStrLowercase.equals("pt_br"))
				return LanguageCode.PT_BR;
			else if (expStrLowercase.equals("pt_pt"))
				return LanguageCode.PT_PT;
			else
				return LanguageCode.PT_BR;
		}
		else if (expStrLowercase.startsWith("zh"))
		{
			// Example zh_TW, zh_CN
			if (expStrLowercase.equals("zh_tw"))
				return LanguageCode.ZH;
			else
				return LanguageCode.ZH_HANS;
		}
		else if (expStrLowercase.startsWith("ru"))
		{
			return LanguageCode.RU;
		}
		else
		{
			// Unmatched languages are logged at error level and still default to EN_US.
			Logger.error(logTag, "Unable to find a match, returning EN_US for locale: " + expStrLowercase);
			return LanguageCode.EN_US;
		}

	}

	/**
	 * Calculates the hostname of this device.
	 */
	public static String getHostName()
	{
		final String realHostName = lookupHostName();
		// Callers get an empty string rather than null when no name resolved or the interface
		// listing failed.
		return realHostName == null ? "" : realHostName;
	}

	private static String lookupHostName()
	{
		try
		{
			String hostName = null;
			// Scans every non-loopback address of every interface. An address counts as named when
			// its canonical host name differs from its literal form. Later matches overwrite
			// earlier ones, so the last named address wins. Each getCanonicalHostName may perform
			// a reverse DNS lookup, so this can take noticeable time.
			for (final NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (final InetAddress inetAddress : Collections.list(intf.getInetAddresses()))
				{
					if (!inetAddress.isLoopbackAddress())
					{
						String canonicalHostName = inetAddress.getCanonicalHostName();
						String tempHostName = inetAddress.getHostAddress();
						if (!canonicalHostName.equals(tempHostName))
						{
							hostName = inetAddress.getHostName();
						}
					}
				}
			}
			return hostName;
		}
		catch (SocketException ex)
		{
			Logger.errorWithTrace(logTag, ex);
		}
		return null;
	}

	public static int rotationToDegrees(int rotation) {
		// Maps Surface rotation constants to degrees; any other value yields 0.
		switch(rotation) {
			case Surface.ROTATION_0: return 0;
			case Surface.ROTATION_90: return 90;
			case Surface.ROTATION_180: return 180;
			case Surface.ROTATION_270: return 270;
			// no default
		}
		return 0;
	}

	public static String getStaticId() {
		// Returns the same fixed string on every device and every call.
		return "2166554623";
	}
}
