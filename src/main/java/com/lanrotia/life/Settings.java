package com.lanrotia.life;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, opened by the wallpaper picker and by a triple tap. It keeps the values in
 * the "preferences" file that Life reads and listens to.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the preferences are added, so they read and write the file Life
		// listens to and not the default one.
		getPreferenceManager().setSharedPreferencesName("preferences");
		addPreferencesFromResource(R.xml.preferences);
	}
}
