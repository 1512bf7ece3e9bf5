package com.dalveno.generic.ui.project;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import app.AppHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SiteListScratchTest {
	@Test
	public void scratch() throws Exception {
		AppHarness h = new AppHarness();
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.idle();
		BottomNavigationView nav = a.findViewById(R.id.bottom_nav_view);
		nav.setSelectedItemId(R.id.dest_site_list);
		AppHarness.settle(500);
		Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
		SiteListFragment f = (SiteListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
		System.out.println("frag " + f);
		f.onOptionsItemSelected(new RoboMenuItem(R.id.iv_refresh));
		AppHarness.settle(2000);
		RecyclerView rv = a.findViewById(R.id.rv_sites);
		System.out.println("count " + rv.getAdapter().getItemCount() + " requests " + h.server.requests());
		System.out.println("progress " + ((TextView) a.findViewById(R.id.tv_progress)).getText());
		AppHarness.screenshot(a, "sitelist");
		h.stop();
	}
}
