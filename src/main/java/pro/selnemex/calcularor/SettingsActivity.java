/*
 * Shows the calculator's preference screen, filling it from an XML resource after the activity
 * finishes creating.
 */
package pro.selnemex.calcularor;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.calc_preferences);

		// The cast requires the resource to declare the "plot_color" key as a ListPreference.
		ListPreference colorView = (ListPreference) findPreference("plot_color");
	}
}
