package com.dalveno.generic.ui.distributor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppHarness;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DistributorListTest {

	AppHarness harness;
	HomeActivity activity;
	RecyclerView list;

	@Before
	public void setUp() {
		harness = new AppHarness();
		harness.setLocation(23.7800, 90.4000);
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	void start() {
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		list = activity.findViewById(R.id.rv_distributors);
	}

	String dump() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.name_text)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.code_text)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.distance_text)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.last_order_date_text)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.last_order_amount_text)).getText()).append("\n");
		}
		return sb.toString();
	}

	@Test
	public void refresh() {
		start();
		shadowOf(activity).clickMenuItem(R.id.iv_refresh);
		AppHarness.settle(3000);
		System.out.println("ROWS:\n" + dump() + " count=" + list.getAdapter().getItemCount());
		System.out.println("REQ " + harness.server.requests());
	}
}
