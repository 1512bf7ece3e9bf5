package com.dalveno.generic.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppHarness;
import model.MenuItem2;
import sync.SiteSyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SiteDetailsScratchTest {
	@Test
	public void scratch() throws Exception {
		AppHarness h = new AppHarness();
		final boolean[] done = {false};
		new SiteSyncTask(h.app, r -> done[0] = true).execute(((DalveNoApplication) h.app).getDatabase());
		AppHarness.waitFor(() -> done[0]);
		h.setLocation(23.7812, 90.4012);
		Bundle args = new Bundle();
		args.putLong("site_id", 1L);
		Intent intent = new Intent(h.app, HomeActivity.class).putExtra("AS_MIDDLEWARE", true)
				.putExtra("MIDDLEWARE_BUNDLE", new MenuItem2("Site", 0, R.id.dest_site_details, args));
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		AppHarness.settle(1500);
		System.out.println("status " + ((TextView) a.findViewById(R.id.status_text)).getText());
		RecyclerView rv = a.findViewById(R.id.products_recycler);
		System.out.println("products " + (rv == null ? null : rv.getAdapter().getItemCount()));
		System.out.println("requests " + h.server.requests());
		AppHarness.screenshot(a, "sitedetails");
		h.stop();
	}
}
