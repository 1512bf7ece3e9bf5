package com.dalveno.generic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import model.MenuItem2;

/**
 * The start screen and the host of the app's screens: a toolbar as the support action bar, the
 * nav host of the graph and a bottom navigation switching the distributor list (start) and the
 * site list. Each destination change hides the bottom navigation; the screens that show it call
 * showBottomNavigation() when they resume. Other screens reopen this activity as a hop:
 * AS_MIDDLEWARE=true with MIDDLEWARE_BUNDLE (a MenuItem2) opens the item's destination with its
 * arguments in place of the list, so back returns to the screen that sent it.
 */
public class HomeActivity extends AppCompatActivity {
	public static final String AS_MIDDLEWARE = "AS_MIDDLEWARE";
	public static final String MIDDLEWARE_BUNDLE = "MIDDLEWARE_BUNDLE";

	private NavController navController;
	private BottomNavigationView bottomNavigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setSupportActionBar(findViewById(R.id.toolbar));
		bottomNavigationView = findViewById(R.id.bottom_nav_view);
		NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
		navController = host.getNavController();
		NavigationUI.setupWithNavController(bottomNavigationView, navController);
		NavigationUI.setupActionBarWithNavController(this, navController,
				new AppBarConfiguration.Builder(R.id.dest_distributor_list, R.id.dest_site_list).build());
		navController.addOnDestinationChangedListener(
				(controller, destination, arguments) -> bottomNavigationView.setVisibility(View.GONE));
		if (savedInstanceState == null) {
			openMiddlewareDestination(getIntent());
		}
	}

	private void openMiddlewareDestination(Intent intent) {
		MenuItem2 item = (MenuItem2) intent.getSerializableExtra(MIDDLEWARE_BUNDLE);
		if (!intent.getBooleanExtra(AS_MIDDLEWARE, false) || item == null) {
			return;
		}
		NavOptions options = new NavOptions.Builder()
				.setPopUpTo(navController.getGraph().getStartDestination(), true).build();
		navController.navigate(item.getDestinationId(), item.getArguments(), options);
	}

	public void showBottomNavigation() {
		bottomNavigationView.setVisibility(View.VISIBLE);
	}

	/**
	 * Up goes where back goes; after a hop that is the screen that sent it.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
