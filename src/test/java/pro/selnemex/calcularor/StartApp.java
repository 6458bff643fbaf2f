/*
 * Finds the launcher activity by asking the package manager for this package's launch intent,
 * loads that class by name and builds it through its full lifecycle with the same intent. Nothing
 * is asserted, so the test fails only if startup or the printing throws.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: starts the manifest's launcher activity under Robolectric and prints what its
 * screen shows. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher =
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getName() + ": " + activity.getTitle());
		// Both casts require the launcher's layout to hold editText1 and etOtvet; a missing id
		// gives null and a NullPointerException.
		System.out.println("editText1: \"" + ((TextView) activity.findViewById(R.id.editText1)).getText() + "\"");
		System.out.println("etOtvet: \"" + ((TextView) activity.findViewById(R.id.etOtvet)).getText() + "\"");
	}
}
