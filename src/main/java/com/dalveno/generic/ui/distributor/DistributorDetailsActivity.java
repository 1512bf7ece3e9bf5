package com.dalveno.generic.ui.distributor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.navanaWelding.R;

/**
 * Shows the details of the distributor in the "DISTRIBUTOR_DETAILS_KEY" DistributorDTO, for the
 * screens that open a distributor outside HomeActivity. DistributorDetailsFragment sits in a nav
 * host of the app's graph, started at dest_distributor_details, so its own navigation works; up
 * goes back, and from the first screen closes the activity.
 */
public class DistributorDetailsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distributor_details_host);
		setSupportActionBar(findViewById(R.id.toolbar));
		DistributorDTO distributor = (DistributorDTO) getIntent().getSerializableExtra("DISTRIBUTOR_DETAILS_KEY");
		Bundle args = new Bundle();
		if (distributor != null && distributor.getId() != null) {
			args.putLong("DISTRIBUTOR_ID_KEY", distributor.getId());
		}
		NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
		NavController navController = host.getNavController();
		NavGraph graph = navController.getNavInflater().inflate(R.navigation.nav_graph);
		graph.setStartDestination(R.id.dest_distributor_details);
		navController.setGraph(graph, args);
		NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder().build());
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
