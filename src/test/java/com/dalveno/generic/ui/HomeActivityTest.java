/*
 * Checks that HomeActivity opens on the distributor list with the bottom navigation visible, and
 * that selecting the site list item there swaps the hosted screen. The current screen is read from
 * the nav host's child fragment manager. A fresh AppHarness per test supplies the server, session
 * and position, and is stopped after each test.
 */
package com.dalveno.generic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.dalveno.generic.ui.distributor.DistributorListFragment;
import com.dalveno.generic.ui.project.SiteListFragment;
import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server and signed-in
	 * session.
	 */
	private final AppHarness harness = new AppHarness();

	@After
	public void tearDown() {
		// Stops this test's server so the next test can start its own.
		harness.stop();
	}

	@Test
	public void startsOnTheDistributorListAndSwitchesToSitesFromTheBottomNavigation() {
		// setup drives the activity through create, start and resume before the first navigation
		// check.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Runs the main looper so the nav host has committed its start destination before it is
		// read.
		AppHarness.idle();
		assertEquals(R.id.dest_distributor_list, Navigation.findNavController(activity, R.id.my_nav_host_fragment)
				.getCurrentDestination().getId());
		assertTrue(current(activity) instanceof DistributorListFragment);
		BottomNavigationView nav = activity.findViewById(R.id.bottom_nav_view);
		assertEquals(View.VISIBLE, nav.getVisibility());

		// Selecting the item is what a user tap does. The idle below lets the fragment swap
		// complete.
		nav.setSelectedItemId(R.id.dest_site_list);
		AppHarness.idle();
		assertTrue(current(activity) instanceof SiteListFragment);
	}

	/**
	 * The nav host's primary navigation fragment is the screen currently shown. This throws if the
	 * host fragment is missing.
	 */
	private static Fragment current(HomeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment();
	}
}
