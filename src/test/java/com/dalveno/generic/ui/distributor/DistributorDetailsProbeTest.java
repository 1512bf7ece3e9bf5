package com.dalveno.generic.ui.distributor;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DistributorDetailsProbeTest {
	@Test
	public void probe() throws Exception {
		AppHarness h = new AppHarness();
		h.setLocation(23.7806, 90.4005);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		a.findViewById(R.id.btn_refresh).performClick();
		RecyclerView rv = a.findViewById(R.id.rv_distributors);
		AppHarness.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5 && rv.getChildCount() > 0);
		AppHarness.settle(500);
		for (int i = 0; i < rv.getChildCount(); i++) System.out.println("ROW " + i + " " + ((TextView) rv.getChildAt(i).findViewById(R.id.name_text)).getText());
		rv.getChildAt(0).performClick();
		AppHarness.settle(1500);
		System.out.println("DEST " + a.getResources().getResourceEntryName(Navigation.findNavController(a, R.id.my_nav_host_fragment).getCurrentDestination().getId()));
		System.out.println("Screenshot: " + AppHarness.screenshot(a, "ddetails"));
		for (int id : new int[]{R.id.name_text, R.id.code_text, R.id.address_text, R.id.market_text, R.id.market_level_text, R.id.last_visit_text, R.id.last_order_text, R.id.distance_text}) {
			TextView t = a.findViewById(id);
			System.out.println(a.getResources().getResourceEntryName(id) + " = " + (t == null ? "MISSING" : t.getText() + " vis=" + t.getVisibility()));
		}
		System.out.println("REQ " + h.server.requests());
		h.stop();
	}
}
