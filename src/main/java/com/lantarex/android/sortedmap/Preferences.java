package com.lantarex.android.sortedmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantarex.android.signal.OneArgSignal;

/**
 * Helper class which provides shared preferences functionality.
 */
public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Emits the key of each changed preference
	public final static OneArgSignal<String> changeSignal = new OneArgSignal<String>();

	private final static String tag = "i";
	/**
	 * Held in a static field because SharedPreferences keeps only weak references to its
	 * listeners. Without a strong reference elsewhere, change notifications could stop.
	 */
	private final static Preferences instance = new Preferences();

	private static SharedPreferences preferences;

	/**
	 * Loads the default shared preferences and listens for future changes.
	 * Later calls only log that initialization already happened.
	 * 
	 * @param cx
	 *            The context used for getting preference access.
	 */
	public static void init(Context cx) {
		// getString and putString read this field without a check, so init must run first.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(cx);
			preferences.registerOnSharedPreferenceChangeListener(instance);
		} else {
			Logger.debug(tag, "PrefUtils already initialized.");
		}
	}

	public static String getString(String key) {
		// Missing keys read as "". Together with putString removing empty values, absent and empty
		// cannot be told apart.
		return preferences.getString(key, "");
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null || value.isEmpty()) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// apply() updates the in-memory values at once and writes to disk asynchronously.
		editor.apply();
	}

	/* ---------Implementations of OnSharedPreferencesChangeListener-----------*/

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		changeSignal.emitValue(key);
	}
}
