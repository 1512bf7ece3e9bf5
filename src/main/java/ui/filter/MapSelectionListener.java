package ui.filter;

import com.dalveno.generic.ui.map.MapFragment;

import entity.VisitStatusOption;

/**
 * Hands the project picked on the site filter sheet's map to the sheet's filter copy.
 */
public class MapSelectionListener implements MapFragment.Listener {
	private final SiteListFilterDialog dialog;

	public MapSelectionListener(SiteListFilterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProjectSelected(VisitStatusOption project) {
		SiteListFilterDialog.pushFilter(dialog, project);
	}
}
