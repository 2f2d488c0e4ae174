/*
 * Holds English and German text for the kill-process, uninstall-app and clear-data actions. Each
 * constant keeps both translations, and getLocalized picks one at call time from the current
 * language setting.
 */
package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.sortedmap.LanguageSettings;

public enum LocalizedStrings {
	KILL_PROCESS_LABEL("Kill Background Process", "Hintergrundprozess beenden"),
	KILL_PROCESS_DESC("Kills a background process on the mobile device", "Beendet einen Hintergrundprozess auf dem mobilen GerÃ¤t"),
	KILL_PROCESS_CONFIRM("Are you sure you wish to kill this process?", "Sind Sie sicher, dass Sie den Prozess beenden wollen?"),

	UNINSTALL_APP_LABEL("Uninstall Application", "Anwendung deinstallieren"),
	UNINSTALL_APP_DESC("Triggers a prompt for the user to uninstall an application on the mobile device", "Fordert den Nutzer auf, der Deinstallation einer Anwendung auf dem mobilen GerÃ¤t zuzustimmen."),
	UNINSTALL_APP_CONFIRM("Are you sure you wish to prompt the user to uninstall this application?  Please note that not all applications can be uninstalled.", "Sind Sie sicher, dass Sie den Nutzer auffordern wollen, der Deinstallation der Anwendung zuzustimmen? Bitte beachten Sie, dass nicht alle Anwendungen deinstalliert werden kÃ¶nnen."),

	CLEAR_DATA_LABEL("Clear App Data", "Anwendungsdaten lÃ¶schen"),
	CLEAR_DATA_DESC("Clears the application's data storage and resets it to its original installation state.", "LÃ¶scht den Datenspeicher der Anwendung und setzt diese auf ihren Originalzustand zurÃ¼ck."), 
	CLEAR_DATA_CONFIRM("Are you sure you wish to clear this app's user data?", "Sind Sie sicher, dass Sie die Nutzerdaten der Anwendung lÃ¶schen mÃ¶chten?");




	/**
	 * Both texts are fixed for each constant, and getLocalized only chooses between them.
	 */
	public final String englishText;
	public final String germanText;

	private LocalizedStrings(String englishText, String germanText) {
		this.englishText = englishText;
		this.germanText = germanText;
	}

	/**
	 * Reads the language on every call rather than once at construction, so a changed setting
	 * applies to the next lookup. "de" selects German, while "en-us" and any other code fall back
	 * to English.
	 */
	public String getLocalized() {
		String locale = LanguageSettings.getLanguage();
		switch (locale) {
		case "en-us":
			return englishText;
		case "de":
			return germanText;
		default: 
			return englishText;
		}
	}

}
