package com.dalveno.generic.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveno.navanaWelding.R;

import entity.VisitStatusOption;

/**
 * A stand-in for the map (map tiles need a renderer this build does not have): it shows as text
 * the position it would centre on. Opened with a position (LATITUDE/LONGITUDE arguments: the site
 * update screen's fix, a distributor's location) or with the site filter's project, whose name
 * and position it shows. selectProject does what tapping a project's marker does: the listener
 * gets the project.
 */
public class MapFragment extends Fragment {
	private static final String LATITUDE = "LATITUDE";
	private static final String LONGITUDE = "LONGITUDE";
	private static final String PROJECT = "PROJECT";

	private Listener listener;
	private TextView positionText;

	public interface Listener {
		void onProjectSelected(VisitStatusOption project);
	}

	public static MapFragment newInstance(Double latitude, Double longitude) {
		Bundle args = new Bundle();
		if (latitude != null && longitude != null) {
			args.putDouble(LATITUDE, latitude);
			args.putDouble(LONGITUDE, longitude);
		}
		MapFragment fragment = new MapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static MapFragment newInstance(VisitStatusOption project) {
		Bundle args = new Bundle();
		args.putSerializable(PROJECT, project);
		MapFragment fragment = new MapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void selectProject(VisitStatusOption project) {
		requireArguments().putSerializable(PROJECT, project);
		showPosition();
		if (listener != null) {
			listener.onProjectSelected(project);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_host, container, false);
		positionText = view.findViewById(R.id.map_position_text);
		showPosition();
		return view;
	}

	private void showPosition() {
		if (positionText == null) {
			return;
		}
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		VisitStatusOption project = (VisitStatusOption) args.getSerializable(PROJECT);
		Double latitude = args.containsKey(LATITUDE) ? args.getDouble(LATITUDE) : null;
		Double longitude = args.containsKey(LONGITUDE) ? args.getDouble(LONGITUDE) : null;
		if (project != null) {
			latitude = project.getLatitude();
			longitude = project.getLongitude();
		}
		String text = latitude != null && longitude != null
				? getString(R.string.host_map_position, latitude, longitude)
				: getString(R.string.host_map_no_position);
		if (project != null) {
			text = getString(R.string.host_map_project, project.getName()) + "\n" + text;
		}
		positionText.setText(text);
	}
}
