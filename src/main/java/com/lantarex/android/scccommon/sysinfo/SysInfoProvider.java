/*
 * Gathers a device snapshot (build and identity details, battery, radio, memory, storage, running
 * processes and installed packages) into SysInfoCategories tables and lists, and runs uninstall,
 * clear-data and kill actions on listed items. The constructor starts battery and signal-strength
 * listeners that keep cached values in fields, which the power and radio builders read later.
 * buildCategories must run first: it builds every subcategory once, groups them into four numbered
 * categories and records a supplier per subcategory name. getData then uses that supplier to
 * rebuild one subcategory with fresh data before asking the stored categories for the listing. The
 * detail level set in buildCategories also decides whether process and app tables carry ItemID and
 * Actions columns.
 */
package com.lantarex.android.scccommon.sysinfo;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lantarex.android.scccommon.SessionContext;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.DataFormat;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Subcategory;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Subcategory.ActionDefinition;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Subcategory.ActionIcon;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Table;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold listener-fed state and the categories from the last buildCategories call, so one
 * provider serves a build followed by any number of getData and performAction calls.
 */
public class SysInfoProvider
{
	/**
	 * Set from the detail argument of buildCategories; the process and app builders read it again
	 * whenever getData rebuilds them, so rebuilt tables keep the column layout of the last build.
	 */
	private boolean				detailed;

	/**
	 * Null until buildCategories runs; getData dereferences it.
	 */
	private SysInfoCategories	categories;

	private Context				context;
	
	/**
	 * Extras of the last ACTION_BATTERY_CHANGED broadcast, written by the receiver registered in
	 * the constructor; stays null until the first delivery arrives.
	 */
	private Bundle				batteryExtras;
	/**
	 * Last value reported to the PhoneStateListener; only the CDMA branch of the radio builder
	 * reads it.
	 */
	private SignalStrength		signalStrength;

	/**
	 * Keyed by Subcategory.getName() of each subcategory built in buildCategories; getData looks
	 * up the second part of a listing here.
	 */
	private HashMap<String, SubcategorySupplier> subcategorySuppliers;

	/**
	 * Outcome of performAction: an empty message means success, and any non-empty text is the
	 * error to report.
	 */
	public static class ActionResult
	{
		public String	message;

		public ActionResult()
		{
			message = "";
		}

		public ActionResult(String msg)
		{
			message = "";
			if (msg != null)
			{
				message = msg;
			}
		}

		/**
		 * Success is judged only by the message being empty, so new ActionResult(null) and new
		 * ActionResult("") both count as success.
		 */
		public boolean isSuccess()
		{
			int size = message.length();
			return size == 0;
		}
	}

	/**
	 * Registers listeners rather than reading values directly, so battery and signal data reach
	 * the fields asynchronously after construction.
	 */
	public SysInfoProvider(Context ctx)
	{
		subcategorySuppliers = new HashMap<String, SubcategorySupplier>();
		context = ctx;
		
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() 
		{
			public void onReceive(Context context, Intent intent) 
			{
				batteryExtras = intent.getExtras();
			}
		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is normally handed the
		// current battery state soon after registering, without waiting for a change.
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// PhoneStateListener binds to the calling thread's Looper; preparing one lets the provider
		// be created on a thread that had none.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		
		PhoneStateListener signalListener = new PhoneStateListener()
		{
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				SysInfoProvider.this.signalStrength = signalStrength;
			}
		};
		
		// LISTEN_SIGNAL_STRENGTHS makes the system call onSignalStrengthsChanged whenever signal
		// strength changes.
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Any detail above zero turns on the ItemID and Actions columns and the action definitions;
	 * zero or a negative value leaves them out.
	 */
	public SysInfoCategories buildCategories(int detail)
	{
		detailed = detail > 0;

		SysInfoCategories categories = new SysInfoCategories();

		SysInfoCategories.Subcategory generalSub = getGeneralSubcategory();
		subcategorySuppliers.put(generalSub.getName(), new GeneralSource());
		SysInfoCategories.Subcategory powerSub = getPowerSubcategory();
		subcategorySuppliers.put(powerSub.getName(), new PowerSource());
		SysInfoCategories.Subcategory radioSub = getRadioSubcategory();
		subcategorySuppliers.put(radioSub.getName(), new RadioSource());
		SysInfoCategories.Subcategory memorySub = getMemorySubcategory();
		subcategorySuppliers.put(memorySub.getName(), new MemorySource());
		SysInfoCategories.Subcategory storageSub = getStorageSubcategory();
		subcategorySuppliers.put(storageSub.getName(), new StorageSource());
		SysInfoCategories.Subcategory appsSub = getAppsSubcategory();
		subcategorySuppliers.put(appsSub.getName(), new InstalledAppsSource());
		SysInfoCategories.Subcategory procSub = getProcessSubcategory();
		subcategorySuppliers.put(procSub.getName(), new ProcessListSource());

		// The same Subcategory instances are added to both Overview and category 4, so the two
		// categories share those objects.
		SysInfoCategories.Category overviewCat = new SysInfoCategories.Category(1, "Overview");
		overviewCat.addSubcategory(generalSub, powerSub, radioSub, memorySub, storageSub);
		SysInfoCategories.Category appsCat = new SysInfoCategories.Category(2, "Applications");
		appsCat.addSubcategory(procSub, appsSub);

		SysInfoCategories.Subcategory deviceSub = getDeviceInfoSubcategory();
		subcategorySuppliers.put(deviceSub.getName(), new DeviceInfoSource());
		SysInfoCategories.Subcategory billingSub = getBillingSubcategory();
		subcategorySuppliers.put(billingSub.getName(), new BillingSource());
		// The device and billing subcategories appear only in category 3; their numbers 1 and 2
		// repeat those used in the other categories.
		SysInfoCategories.Category csiCat = new SysInfoCategories.Category(3, "csi_system_snapshot");
		csiCat.addSubcategory(deviceSub, billingSub);

		SysInfoCategories.Category csiCatFull = new SysInfoCategories.Category(4, "csi_system_snapshot_full");
		csiCatFull.addSubcategory(generalSub, powerSub, radioSub, memorySub, storageSub, appsSub);

		categories.addCategory(overviewCat, appsCat, csiCat, csiCatFull);

		this.categories = categories;
		return this.categories;
	}
	
	/**
	 * The package version name goes under Build, or "Unknown" when the package cannot be found.
	 * Android ID is simply left out if reading it throws.
	 */
	protected SysInfoCategories.Subcategory getGeneralSubcategory()
	{

		Map<String, Object> genInfo = new HashMap<String, Object>();
		try
		{
			genInfo.put("Build",
			        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch (NameNotFoundException e2)
		{
			Logger.errorWithTrace(this, e2);
			genInfo.put("Build", "Unknown");
		}

		try
		{
			String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			genInfo.put("Android ID", androidId);
		}
		catch (Exception e1)
		{
			Logger.warnWithTrace(this, e1);
		}
		genInfo.put("Carrier", Build.BRAND);
		genInfo.put("Device Manufacturer", Build.MANUFACTURER);
		genInfo.put("Device Name", Build.MODEL + " (" + Build.DEVICE + ")");
		genInfo.put("OS Version", Build.VERSION.RELEASE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
		genInfo.put("Device Screen", String.valueOf(metrics.widthPixels) + " x "
				+ String.valueOf(metrics.heightPixels) + " @ "
				+ String.valueOf(metrics.xdpi) + "dpi");
	    
	    // The doubled percent sign survives formatting as one, so fmt becomes "%02d" and each time
	    // field is padded to two digits.
	    String fmt = String.format("%%0%dd", 2);
		// Uptime since boot, including sleep. Example: 93784 s gives 26 hours, 184 s left gives 3
		// minutes, 4 seconds, so "26:03:04"; hours do not wrap at 24.
		long secondsTotal = SystemClock.elapsedRealtime() / 1000;
		String seconds = String.format(fmt, secondsTotal % 60);
		String minutes = String.format(fmt, (secondsTotal % 3600) / 60);
		String hours = String.format(fmt, secondsTotal / 3600);
		String uptime = hours + ":" + minutes + ":" + seconds;
		genInfo.put("Uptime", uptime);
	    
		return Subcategory.getListSubcategory(1, "General", genInfo);
	}

	/**
	 * Each field starts as "Unknown" and keeps that value when no battery broadcast has arrived
	 * yet or when a code matches none of the branches.
	 */
	protected SysInfoCategories.Subcategory getPowerSubcategory()
	{
		Map<String, Object> powerInfo = new HashMap<String, Object>();

		String batteryCharge = "Unknown";
		String batteryHealth = "Unknown";
		String batteryStatus = "Unknown";
		String batteryTechnology = "Unknown";
		String batteryTemperature = "Unknown";
		String batteryVoltage = "Unknown";
		String plugged = "Unknown";
		
		if (batteryExtras != null)
		{
			int health = batteryExtras.getInt(BatteryManager.EXTRA_HEALTH, -1);
			int level = batteryExtras.getInt(BatteryManager.EXTRA_LEVEL, -1);
			int max = batteryExtras.getInt(BatteryManager.EXTRA_SCALE, -1);
			int status = batteryExtras.getInt(BatteryManager.EXTRA_STATUS, -1);
			int pluggedInt = batteryExtras.getInt(BatteryManager.EXTRA_PLUGGED, -1);
			
			// Integer division truncates: level 150 on scale 200 gives 75, level 2 on scale 3
			// gives 66.
			if (level >= 0 && max > 0)
			{
				long chargePercent = level * 100 / max;
				batteryCharge = Long.toString(chargePercent);
			}

			if (health == BatteryManager.BATTERY_HEALTH_DEAD)
			{
				batteryHealth = "Dead";
			}
			else
				if (health == BatteryManager.BATTERY_HEALTH_GOOD)
				{
					batteryHealth = "Good";
				}
				else
					if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
					{
						batteryHealth = "Overheated";
					}
					else
						if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
						{
							batteryHealth = "Over-voltage";
						}
						else
							if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
							{
								batteryHealth = "Unknown";
							}
							else
								if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
								{
									batteryHealth = "Unspecified Failure";
								}
			
			if (status == BatteryManager.BATTERY_STATUS_CHARGING)
			{
				batteryStatus = "Charging";
			}
			else
				if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
				{
					batteryStatus = "Discharging";
				}
				else
					if (status == BatteryManager.BATTERY_STATUS_FULL)
					{
						batteryStatus = "Full";
					}
					else
						if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
						{
							batteryStatus = "Not Charging";
						}
			
			// Bundle.getString returns null when the extra is absent, and that null is stored as
			// the technology.
			batteryTechnology = batteryExtras.getString(BatteryManager.EXTRA_TECHNOLOGY);
			
			// The temperature extra is in tenths of a degree, so 315 becomes "31.5 C"; a missing
			// value falls back to -1 and shows as "-0.1 C".
			double temperatureInt = batteryExtras.getInt(BatteryManager.EXTRA_TEMPERATURE, -1);
			double temperatureC = temperatureInt/10.0;
			batteryTemperature = Double.toString(temperatureC) + " C";
			
			// The voltage extra is in millivolts, so 4123 becomes "4.123 V"; a missing value shows
			// as "-0.001 V".
			double voltageInt = batteryExtras.getInt(BatteryManager.EXTRA_VOLTAGE, -1);
			double voltageV = voltageInt/1000.0;
			batteryVoltage = Double.toString(voltageV) + " V";
			
			// Plug type 0 means no charger; any other code, such as wireless, keeps "Unknown".
			if (pluggedInt == BatteryManager.BATTERY_PLUGGED_AC)
			{
				plugged = "On AC Power";
			}
			else
			if (pluggedInt == BatteryManager.BATTERY_PLUGGED_USB)
			{
				plugged = "On USB Power";
			}
			else
			if (pluggedInt == 0)
			{
				plugged = "On Battery";
			}
		}
		
		powerInfo.put("Battery Charge", batteryCharge);
		powerInfo.put("Battery Health", batteryHealth);
		powerInfo.put("Battery Status", batteryStatus);
		powerInfo.put("Battery Technology", batteryTechnology);
		powerInfo.put("Battery Temperature", batteryTemperature);
		powerInfo.put("Battery Voltage", batteryVoltage);
		powerInfo.put("Power Source", plugged);
		
		return Subcategory.getListSubcategory(2, "Power", powerInfo);
	}

	/**
	 * Builds the list from TelephonyManager queries made at call time plus the cached signal
	 * strength.
	 */
	protected SysInfoCategories.Subcategory getRadioSubcategory()
	{
		Map<String, Object> radioInfo = new HashMap<String, Object>();

		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Without READ_PHONE_STATE the Phone Number key is left out of the map entirely.
		if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE"))
		{
			radioInfo.put("Phone Number", telManager.getLine1Number());
		}

		int phoneType = telManager.getPhoneType();
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
		{
			radioInfo.put("Phone Type", "None");
		}
		else if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
		{
			radioInfo.put("Phone Type", "GSM");
		}
		else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
		{
			radioInfo.put("Phone Type", "CDMA");
			
			// Read once into a local so a listener update during this call cannot swap the object
			// between the null check and its use.
			SignalStrength signalStrength = this.signalStrength;
			if (signalStrength != null)
			{
				radioInfo.put("CDMA RSSI (dBm)", Integer.toString(signalStrength.getCdmaDbm()));
			}
		}

		radioInfo.put("Network Operator", telManager.getNetworkOperatorName());
		radioInfo.put("Network Operator Code", telManager.getNetworkOperator());
		
		// Codes not listed, including newer network types, end up as an empty string.
		String networkType = "";
		switch (telManager.getNetworkType()) 
		{
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: networkType = "Unknown";break;
			case TelephonyManager.NETWORK_TYPE_GPRS: networkType = "GPRS";break;
	        case TelephonyManager.NETWORK_TYPE_EDGE: networkType = "EDGE";break;
	        case TelephonyManager.NETWORK_TYPE_UMTS: networkType = "UMTS";break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA: networkType = "HSPDA";break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA: networkType = "HSUPA";break;
	        case TelephonyManager.NETWORK_TYPE_HSPA: networkType = "HSPA";break;
	        case TelephonyManager.NETWORK_TYPE_CDMA: networkType = "CDMA";break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0: networkType = "EVDO r0";break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A: networkType = "EVDO rA";break;
	        case TelephonyManager.NETWORK_TYPE_1xRTT: networkType = "1xRTT";break;
	        case TelephonyManager.NETWORK_TYPE_IDEN: networkType = "IDEN";break;
	        default: networkType = "";break;
	    }
		radioInfo.put("Network Type", networkType);
		
		return Subcategory.getListSubcategory(3, "Radio",
		        radioInfo);
	}

	/**
	 * availMem is the memory the system reports as available, in bytes.
	 */
	protected SysInfoCategories.Subcategory getMemorySubcategory()
	{
		Map<String, Object> memInfo = new HashMap<String, Object>();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mInfo = new MemoryInfo();
		am.getMemoryInfo(mInfo);

		memInfo.put("Free Bytes", Long.toString(mInfo.availMem));

		return Subcategory.getListSubcategory(4, "Memory", memInfo);
	}

	/**
	 * Builds one table row per storage root, starting with the system root directory followed by
	 * each external root from DeviceInfo.
	 */
	protected SysInfoCategories.Subcategory getStorageSubcategory()
	{
		List<List<Object>> data = new ArrayList<List<Object>>();

		// External and builtin
		File rootPath = Environment.getRootDirectory();
		File[] externalStorageRoots = DeviceInfo.getExternalStorageRoots(context);

		// The system root goes into slot 0 and the external roots are copied after it in their
		// original order.
		int totalRoots = 1 + externalStorageRoots.length;
		File[] roots = new File[totalRoots];
		roots[0] = rootPath;
		System.arraycopy(externalStorageRoots, 0, roots, 1, externalStorageRoots.length);

		for (int i = 0; i < totalRoots; i++)
		{
			File root = roots[i];
			List<Object> row = new ArrayList<Object>();

			row.add(root.getAbsolutePath());

			StatFs stat = new StatFs(root.getAbsolutePath());

			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			long freeBlocks = stat.getFreeBlocks();

			long totalBytes = blockSize * blockCount;
			long freeBytes = blockSize * freeBlocks;

			row.add(Long.toString(totalBytes));
			row.add(Long.toString(freeBytes));

			// Used percent is truncated toward zero: 1000 total bytes with 250 free gives 75.0,
			// stored as 75.
			double percentDouble = ((double) (totalBytes - freeBytes) * 100) / (double) totalBytes;
			int usedInt = (int) percentDouble;
			row.add(Long.toString(usedInt));

			data.add(row);
		}

		// One format per column in header order; the null format on Device leaves the path as
		// plain text.
		DataFormat dataFormats[] =
		{
		        null, DataFormat.BYTES, DataFormat.BYTES, DataFormat.PERCENT
		};
		Table dataTable = new Table(new String[]
		{
		        "Device",
		        "Size",
		        "Free",
		        "Used"
		}, dataFormats, data);
		return Subcategory.getTableSubcategory(5, "Storage", dataTable);
	}

	/**
	 * Shares the device name, Android ID and OS version logic with the general list, but logs a
	 * plain warning on failure.
	 */
	protected SysInfoCategories.Subcategory getDeviceInfoSubcategory()
	{
		Map<String, Object> deviceInfo = new HashMap<String, Object>();

		deviceInfo.put("Device Name", Build.MODEL + " (" + Build.DEVICE + ")");
		try
		{
			String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			deviceInfo.put("Android ID", androidId);
		}
		catch (Exception e1)
		{
			Logger.warn(this, "Unable to get android ID string.");
		}
		deviceInfo.put("Version OS", Build.VERSION.RELEASE);

		return Subcategory.getListSubcategory(1, "Device Info",
		        deviceInfo);
	}

	/**
	 * The map stays empty when READ_PHONE_STATE is not granted.
	 */
	protected SysInfoCategories.Subcategory getBillingSubcategory()
	{
		Map<String, Object> billingInfo = new HashMap<String, Object>();

		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE"))
		{
			billingInfo.put("Phone Number", telManager.getLine1Number());
		}

		return Subcategory.getListSubcategory(2, "Billing Identifiers",
		        billingInfo);
	}

	/**
	 * Uses the ActivityManager process list when REAL_GET_TASKS is granted, otherwise parses the
	 * output of "toolbox ps -P". Each row holds Name, Package, UserID and State, plus ItemID and
	 * Actions when detailed.
	 */
	protected SysInfoCategories.Subcategory getProcessSubcategory()
	{
		PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<List<Object>> data = new ArrayList<List<Object>>();
		// Fetched before the permission check, but only the privileged branch reads it.
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		
		if (pm.checkPermission("android.permission.REAL_GET_TASKS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
		{
			Logger.info(this, "Using privileged process list.");
			
			for (RunningAppProcessInfo info : processes)
			{
				List<Object> row = new ArrayList<Object>();

				try
				{
					// The process name is looked up as a package name; any failure, such as a
					// process named after a service, leaves the Name column empty.
					ApplicationInfo appInfo = pm.getApplicationInfo(info.processName, 0);
					row.add(pm.getApplicationLabel(appInfo).toString());
				}
				catch (Exception e)
				{
					row.add("");
				}
				row.add(info.processName);
				row.add(Integer.toString(info.uid));
				String procState = "";
				switch (info.importance)
				{
					case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
						procState = "Background";
						break;
					case RunningAppProcessInfo.IMPORTANCE_EMPTY:
						procState = "Empty";
						break;
					case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
						procState = "Foreground";
						break;
					case RunningAppProcessInfo.IMPORTANCE_SERVICE:
						procState = "Service";
						break;
					case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
						procState = "Visible";
						break;
					default:
						break;
				}
				row.add(procState);

				// ItemID is the process name, which performAction later receives as its param for
				// the kill action.
				if (detailed)
				{
					row.add(String.valueOf(info.processName));

					ArrayList<String> actions = new ArrayList<String>();
					if (info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
					{
						actions.add("kill");
					}
					row.add(KeyValueCodec.encodeList(actions));
				}

				data.add(row);
			}
		}
		else
		{
			Logger.info(this, "Using limited process list.");
			
			// Kept outside the try so the finally block can close the reader and destroy the child
			// process on every path.
			BufferedReader reader = null;
			Process process = null;
			try
			{
				process = Runtime.getRuntime().exec("toolbox ps -P");
				
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line;
	
				while ((line = reader.readLine()) != null)
				{
					
					List<Object> row = new ArrayList<Object>();
		
					// Splits on runs of spaces; the code reads column 0 as the user, column 5 as
					// "fg" or "bg", and column 9 as the process name.
					String[] tokens = line.split(" +");
					
					// Keeps only lines with at least 10 columns whose user matches the u<N>_a<N>
					// form, and skips the toolbox process started here.
					if (tokens.length > 9 && tokens[0].matches("u\\d+_a\\d+") && !tokens[9].equals("toolbox"))
					{
						ApplicationInfo appInfo = null;
	
						try
						{
							appInfo = pm.getApplicationInfo(tokens[9], 0);
							row.add(appInfo.loadLabel(pm));
						}
						catch (NameNotFoundException e)
						{
							row.add("");
						}
						
						row.add(tokens[9]);
		
						// When the name is a known package its numeric uid fills UserID; otherwise
						// the raw user column from ps is used.
						if (appInfo == null)
						{
							row.add(tokens[0]);
						}
						else
						{
							row.add(appInfo.uid);
						}
						
						String procState = "";
						// Column 5 values other than "fg" or "bg" leave State empty, and only "bg"
						// rows get the kill action.
						if (tokens[5].equals("fg"))
						{
							procState = "Foreground";
						}
						else
							if (tokens[5].equals("bg"))
							{
								procState = "Background";
							}
						row.add(procState);
		
						if (detailed)
						{
							row.add(tokens[9]);
		
							ArrayList<String> actions = new ArrayList<String>();
							if (tokens[5].equals("bg"))
							{
								actions.add("kill");
							}
							row.add(KeyValueCodec.encodeList(actions));
						}
		
						data.add(row);
					}
				}
			}
			catch (IOException e)
			{
				Logger.error(this, "Error getting process list.");
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (Exception e2)
				{
					Logger.error(this, "Error closing and destroying top process.");
				}
				
				if (process != null)
				{
					process.destroy();
				}
			}
		}

		// Header and format arrays must line up with the row layout built above: six columns when
		// detailed, four otherwise.
		DataFormat dataFormats[] =
		{
		        null, null, null, null, DataFormat.ITEMID, DataFormat.ACTIONS
		};
		String headers[] =
		{
				"Name",
				"Package",
				"UserID",
				"State",
				"ItemID",
				"Actions"
		};

		if (!detailed)
		{
			dataFormats = new DataFormat[]
			{
			        null, null, null, null
			};
			headers = new String[]
			{
			        "Name",
			        "Package",
			        "UserID",
			        "State"
			};
		}

		Table procTable = new Table(headers, dataFormats, data);

		Subcategory processSubcat = Subcategory.getTableSubcategory(1,
		        "Process List", procTable);
		// The "kill" id here matches the action string put in each row's Actions column and the
		// name that performAction accepts.
		if (detailed)
		{
			processSubcat.getActionDefinitions().add(
			        new ActionDefinition(
			                LocalizedStrings.KILL_PROCESS_LABEL.getLocalized(),
			        		LocalizedStrings.KILL_PROCESS_LABEL.getLocalized(),
			        		LocalizedStrings.KILL_PROCESS_DESC.getLocalized(),
			        		LocalizedStrings.KILL_PROCESS_CONFIRM.getLocalized(),
			        		ActionIcon.PROCESS_KILL,
			                "kill"));
		}

		return processSubcat;
	}
	
	/**
	 * Lists every installed package with label, package name, version name and whether it requests
	 * RECEIVE_BOOT_COMPLETED.
	 */
	protected SysInfoCategories.Subcategory getAppsSubcategory()
	{
		int flags = PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES
		        | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RECEIVERS;
		List<List<Object>> data = new ArrayList<List<Object>>();
		
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(flags);

		for (PackageInfo pkgInfo : apps)
		{
			List<Object> row = new ArrayList<Object>();

			if (pkgInfo.packageName == null)
			{
				continue;
			}
			
			try
			{
				row.add(pkgInfo.applicationInfo.loadLabel(pm));
			}
			catch (Exception e1)
			{
				Logger.warn(this, "Unable to load label for " + pkgInfo.packageName);
				row.add(pkgInfo.packageName);
			}
			row.add(pkgInfo.packageName);
			row.add(pkgInfo.versionName);

			// Packages that request no permissions report null here; an empty array lets the loop
			// below run without a check.
			if (pkgInfo.requestedPermissions == null)
			{
				pkgInfo.requestedPermissions = new String[0];
			}
			boolean bootFlag = false;
			for (String permission : pkgInfo.requestedPermissions)
			{
				if (permission.equals("android.permission.RECEIVE_BOOT_COMPLETED"))
				{
					bootFlag = true;
					break;
				}
			}
			// An empty string rather than "No" marks packages without the boot permission; the
			// column is formatted as TRANSLATABLE.
			row.add(bootFlag ? "Yes" : "");

			if (detailed)
			{
				row.add(String.valueOf(pkgInfo.packageName));

				ArrayList<String> actions = new ArrayList<String>();
				actions.add("uninstall");
				// clear_data is offered per row only when the app itself holds
				// CLEAR_APP_USER_DATA, the same check that adds the action definition below.
				if (DeviceInfo.hasPermission(context, "android.permission.CLEAR_APP_USER_DATA"))
				{
					actions.add("clear_data");
				}
				row.add(KeyValueCodec.encodeList(actions));
			}

			data.add(row);
		}

		DataFormat[] dataFormats =
		{
		        null, null, null, DataFormat.TRANSLATABLE, DataFormat.ITEMID, DataFormat.ACTIONS
		};
		String[] headers =
		{
				"Name",
				"Package",
				"Version",
				"Run at Startup",
				"ItemID",
				"Actions"
		};

		if (!detailed)
		{
			dataFormats = new DataFormat[]
			{
			        null, null, null, DataFormat.TRANSLATABLE
			};
			headers = new String[]
			{
			        "Name",
			        "Package",
			        "Version",
			        "Run at Startup"
			};
		}

		Table packageTable = new Table(headers, dataFormats, data);

		Subcategory appSubcat = Subcategory.getTableSubcategory(2,
		        "Installed Applications", packageTable);
		if (detailed)
		{
			appSubcat.getActionDefinitions().add(
			        new ActionDefinition(
			                LocalizedStrings.UNINSTALL_APP_LABEL.getLocalized(),
			        		LocalizedStrings.UNINSTALL_APP_LABEL.getLocalized(),
			        		LocalizedStrings.UNINSTALL_APP_DESC.getLocalized(),
			        		LocalizedStrings.UNINSTALL_APP_CONFIRM.getLocalized(),
			        		ActionIcon.PROGRAM_UNINSTALL,
			                "uninstall"));

			// Clear Data
			if (DeviceInfo.hasPermission(context, "android.permission.CLEAR_APP_USER_DATA"))
			{
				// Registered only under the same permission check used for the row actions, so no
				// row offers clear_data without a definition for it.
				appSubcat.getActionDefinitions().add(
				        new ActionDefinition(
				        		LocalizedStrings.CLEAR_DATA_LABEL.getLocalized(),
				        		LocalizedStrings.CLEAR_DATA_LABEL.getLocalized(),
				        		LocalizedStrings.CLEAR_DATA_DESC.getLocalized(),
				        		LocalizedStrings.CLEAR_DATA_CONFIRM.getLocalized(),
				        		ActionIcon.SERVICE_RESTART,
				                "clear_data"));
			}
		}

		return appSubcat;
	}

	/**
	 * Listing is "categoryKey.subcategoryName" and must split into exactly two parts. The named
	 * subcategory is rebuilt through its supplier and swapped into the stored categories before
	 * they produce the data.
	 */
	public String getData(String listing)
	{

		String[] listingParts = listing.split("\\.");
		if (listingParts.length != 2)
		{
			throw new IllegalArgumentException("listing sent to getData is malformed.");
		}

		String catKey = listingParts[0];
		SysInfoCategories.Subcategory subcategory = getSubcategory(listingParts[1]);
		// Requires buildCategories to have run; otherwise categories is null and the supplier map
		// is empty.
		this.categories.replace(catKey, subcategory);

		return categories.getData(listing);
	}

	/**
	 * Looks up the supplier registered under the subcategory name in buildCategories and calls it
	 * to build fresh data.
	 */
	private SysInfoCategories.Subcategory getSubcategory(String listStr)
	{
		SubcategorySupplier supplier = subcategorySuppliers.get(listStr);
		return supplier.getSubcategory();
	}

	/**
	 * Each implementation below just calls one builder method, so getData always gets a newly
	 * built subcategory rather than the one built first.
	 */
	private interface SubcategorySupplier
	{
		SysInfoCategories.Subcategory getSubcategory();
	}
	
	private class GeneralSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getGeneralSubcategory();
		}
	}
	
	private class PowerSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getPowerSubcategory();
		}
	}
	
	private class RadioSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getRadioSubcategory();
		}
	}
	
	private class MemorySource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getMemorySubcategory();
		}
	}
	
	private class StorageSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getStorageSubcategory();
		}
	}
	
	private class DeviceInfoSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getDeviceInfoSubcategory();
		}
	}
	
	private class BillingSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getBillingSubcategory();
		}
	}
	
	private class ProcessListSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getProcessSubcategory();
		}
	}
	
	private class InstalledAppsSource implements SubcategorySupplier
	{
		@Override
		public SysInfoCategories.Subcategory getSubcategory() 
		{
			return SysInfoProvider.this.getAppsSubcategory();
		}
	}

	/**
	 * Validates that both the action name and the item are present and non-blank, then dispatches
	 * on the name. The item is a package name for uninstall and clear_data and a process name for
	 * kill.
	 */
	public ActionResult performAction(String name, String param)
	{

		if (name == null)
		{
			return new ActionResult("Missing action.");
		}

		if (name.length() == 0)
		{
			return new ActionResult("Action is blank.");
		}

		if (param == null)
		{
			return new ActionResult("Missing item.");
		}

		if (param.length() == 0)
		{
			return new ActionResult("Item is blank.");
		}

		// Only opens the system uninstall screen; success means the screen was started, not that
		// the package was removed.
		if (name.equals("uninstall"))
		{
			Uri packageURI = Uri.parse("package:" + param);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			// NEW_TASK is needed because the context may not be an Activity.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
		else
			if (name.equals("clear_data"))
			{
				try
				{
					// Both the observer interface and clearApplicationUserData(String,
					// IPackageDataObserver) are reached by reflection; a missing class or method
					// returns an error result.
					Class<?> iPackageDataObserver = Class.forName("android.content.pm.IPackageDataObserver");
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					Method clearData = am.getClass().getMethod("clearApplicationUserData",
					        new Class[]
						    {
					                String.class, iPackageDataObserver
						    });
					// The proxy observer ignores every callback, so the call returns before the
					// data is cleared and its result is never checked. Exceptions other than the
					// four caught here reach the caller.
					clearData.invoke(am,
					        new Object[]
						    {
						            param, java.lang.reflect.Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
						                    new Class[]
						                    { iPackageDataObserver }, new java.lang.reflect.InvocationHandler()
						                    {
							                    public Object invoke(Object proxy, java.lang.reflect.Method method,
							                                         Object[] args)
							                    {
								                    return null;
							                    }
						                    })
						    });
				}
				catch (NoSuchMethodException e)
				{
					Logger.errorWithTrace(this, e);
					return new ActionResult("Unable to clear user data.");
				}
				catch (IllegalAccessException e)
				{
					Logger.errorWithTrace(this, e);
					return new ActionResult("Unable to clear user data.");
				}
				catch (InvocationTargetException e)
				{
					Logger.errorWithTrace(this, e);
					return new ActionResult("Unable to clear user data.");
				}
				catch (ClassNotFoundException e)
				{
					Logger.errorWithTrace(this, e);
					return new ActionResult("Unable to clear user data.");
				}
			}
			else
				if (name.equals("kill"))
				{
					// The application context's ActivityManager is used, and a null result is
					// reported as an error.
					ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
					        .getSystemService(Context.ACTIVITY_SERVICE);
					if (activityManager == null)
					{
						return new ActionResult("Unable to fetch Activity Manager.");
					}
					
					// After requesting the kill, the process list is read again; if the name is
					// still present the action is reported as failed.
					activityManager.killBackgroundProcesses(param);

					// Uses the same privilege split as the process table: the API list when
					// REAL_GET_TASKS is held, otherwise ps output.
					if (DeviceInfo.hasPermission(context, "android.permission.REAL_GET_TASKS"))
					{
						List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
						for (RunningAppProcessInfo p : processes)
						{
							if (p.processName.equalsIgnoreCase(param))
							{
								return new ActionResult("The OS failed to kill the process.");
							}
						}
					}
					else
					{
						// Matching on column 9 alone, any ps line with that name counts as a
						// survivor whatever its user; an IOException while reading is only logged
						// and the action still reports success.
						BufferedReader reader = null;
						Process process = null;
						try
						{
							process = Runtime.getRuntime().exec("toolbox ps -P");
							reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
							
							String line;
				
							while ((line = reader.readLine()) != null)
							{
								String[] tokens = line.split(" +");
								
								if (tokens.length > 9 && tokens[9].equals(param))
								{
									return new ActionResult("The OS failed to kill the process.");
								}
							}
						}
						catch (IOException e)
						{
							Logger.error(this, "Error getting process list.");
						}
						finally
						{
							try
							{
								if (reader != null)
								{
									reader.close();
								}
							}
							catch (Exception e2)
							{
								Logger.error(this, "Error closing and destroying top process.");
							}
							
							if (process != null)
							{
								process.destroy();
							}
						}
					}
				}
				else
				{
					return new ActionResult("Unknown action.");
				}
		// Reached after a uninstall launch, a clear-data call that did not throw, or a kill whose
		// process no longer appears.
		return new ActionResult();
	}
}
