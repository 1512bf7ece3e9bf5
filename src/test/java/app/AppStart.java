package app;

import android.view.View;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stub server, the signed-in session, HomeActivity in Robolectric, a
 * screenshot of its first screen under target/. Not part of the test suite; run it with
 * `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHarness harness = new AppHarness();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = controller.get();
		AppHarness.waitFor(() -> {
			View list = activity.findViewById(R.id.rv_distributors);
			return list != null && list.getHeight() > 0;
		});
		AppHarness.settle(1000);
		System.out.println("Screenshot: " + AppHarness.screenshot(activity, "start"));
		harness.stop();
	}
}
