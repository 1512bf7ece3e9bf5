/*
 * Lets the user set a new location and photo for an existing site and submit them. When the
 * activity is created, the "site" argument goes into the fragment-scoped view model, a
 * GoogleApiClient connects to location services, and the buttons are wired. Once it is connected
 * and a location permission is held, the fused client delivers fixes; each non-zero fix is stored
 * in the view model and redraws the map. A picked or captured image reaches the view model through
 * pickerCallback. Submit validates the data, sends a ProjectDTO through SiteSubmitTask, and gets
 * the outcome back in onUpdateResult.
 */
package com.dalveno.generic.ui.project;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import c2.ImagePickerCallback;
import c2.ImagePickerHelper;

import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.navanaWelding.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import k2.UpdateError;
import k2.UpdateListener;
import k2.UpdateResult;

import o5.SiteSubmitTask;

import ui.filter.SharedViewModel;
import ui.filter.SiteUpdateViewModel;

import util.CommonUtil;
import t9.ImageTransformation;
import util.SpinnerUtils;

import entity.Visit;

import y1.FragmentSiteUpdateLocationBinding;

public class SiteUpdateLocationFragment extends Fragment implements UpdateListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Holds the site, the coordinates and the serialized image that validation and submission
	 * read.
	 */
	private SiteUpdateViewModel viewModel;
	private FragmentSiteUpdateLocationBinding binding;
	private ImagePickerHelper imagePicker;
	private SharedViewModel sharedViewModel;
	/**
	 * Set in onAttach; it stays null before attach, and setupLocationClient then builds no client.
	 */
	private Context context;

	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback locationCallback;

	/**
	 * Shared by the camera and gallery pickers. Only the serialized string stored here is checked
	 * by isSiteValid and sent by submitSite; the bitmap only updates the preview.
	 */
	private ImagePickerCallback pickerCallback = new ImagePickerCallback() {
		@Override
		public void onImageSelected(String serializedImage, String userVisibleImageUrl,
					  String remoteImageId) {
			viewModel.setImage(serializedImage);
		}

		@Override
		public void onBitmapReady(Bitmap bitmap) {
			binding.imageLayout.image.setImageBitmap(bitmap);
		}
	};

	private void validateAndSubmit() {
		if (isSiteValid()) {
			submitSite();
		}
	}

	private void bindClickListeners() {
		binding.imageLayout.cameraButton.setOnClickListener(this::onCameraClicked);
		binding.imageLayout.galleryButton.setOnClickListener(this::onGalleryClicked);
		binding.submitButton.setOnClickListener(this::onSubmitClicked);
	}

	private void setupLocationClient() {
		// Both intervals are 10000 ms, so fixes arrive at most every ten seconds. The request must
		// exist before connecting, because onConnected passes it to requestLocationUpdates.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000L);
		locationRequest.setFastestInterval(10000L);

		// Without a context no client is built, so no fix ever arrives and validation stops at the
		// location message.
		if (context != null) {
			googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	private void onCameraClicked(View view) {
		openCamera();
	}

	private void onGalleryClicked(View view) {
		openGallery();
	}

	private void onSubmitClicked(View view) {
		validateAndSubmit();
	}

	/**
	 * Shows the site's existing image from its server URL. A null site or an empty image leaves
	 * the layout's default preview.
	 */
	private void loadSiteImage(Visit site) {
		if (site != null && CommonUtil.isNotEmpty(site.getImage())) {
			Picasso.get().load(CommonUtil.getImageUrl(site.getImage()))
					.error(R.drawable.baseline_sync_problem_24).transform(new ImageTransformation())
					.into(binding.imageLayout.image);
		}
	}

	// show map
	private void showMap() {
		// Called on every valid fix, so the map container gets a new MapFragment centred on the
		// latest view model coordinates each time.
		MapFragment fragment = MapFragment.newInstance(viewModel.getLatitude(), viewModel.getLongitude());
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(binding.mapContainer.getId(), fragment);
		transaction.commitAllowingStateLoss();
	}

	// submit site
	private void submitSite() {
		// Reached only after isSiteValid, so the site and its id are non-null here. The reply
		// arrives later in onUpdateResult, because this fragment is passed as the listener.
		ProjectDTO site = new ProjectDTO();
		if (viewModel.getSite() != null) {
			site.setId(viewModel.getSite().getId());
		}
		site.setLatitude(viewModel.getLatitude());
		site.setLongitude(viewModel.getLongitude());
		String image = CommonUtil.getImageUrl(viewModel.getImage().getValue());
		site.setImage(image);
		new SiteSubmitTask(context, this).submit(site);
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. Example: a site with an id,
	 * latitude 23.8 and longitude null gives location_validation and returns false. errorResId is
	 * always set before it is shown.
	 */
	private boolean isSiteValid() {
		int errorResId = 0;
		if (viewModel.getSite() == null || viewModel.getSite().getId() == null) {
			errorResId = R.string.id_validation;
		} else if (CommonUtil.isAnyNull(viewModel.getLatitude(), viewModel.getLongitude())) {
			errorResId = R.string.location_validation;
		} else if (CommonUtil.isEmpty(viewModel.getImage().getValue())) {
			errorResId = R.string.image_validation;
		} else {
			return true;
		}
		SpinnerUtils.showToast(context, errorResId);
		return false;
	}

	/**
	 * Opens gallery
	 */
	private void openGallery() {
		// A new helper is made per request and kept in the field so that onActivityResult hands
		// the result to the helper that started it.
		imagePicker = new ImagePickerHelper(context, this, pickerCallback);
		imagePicker.pickFromGallery();
	}

	/**
	 * Opens camera
	 */
	private void openCamera() {
		imagePicker = new ImagePickerHelper(context, this, pickerCallback);
		imagePicker.captureFromCamera();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The shared model is scoped to the activity, so the setRefreshRequested flag set in
		// onUpdateResult is visible to sibling fragments. The site must be set before
		// setupLocationClient, because the location callback writes into viewModel.
		viewModel = new ViewModelProvider(this).get(SiteUpdateViewModel.class);
		sharedViewModel = new ViewModelProvider(requireActivity())
				.get(SharedViewModel.class);
		Bundle bundle = getArguments();
		if (bundle != null) {
			Visit site = (Visit) bundle.getSerializable("site");
			viewModel.setSite(site);
		}
		setupLocationClient();
		bindClickListeners();
		loadSiteImage(viewModel.getSite());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera capture needs no intent data; a gallery pick needs data. A null imagePicker (for example after recreation) drops the result.
		if (requestCode == ImagePickerHelper.REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				if (imagePicker != null) {
					imagePicker.processCapturedImage();
				}
			}
		} else if (requestCode == ImagePickerHelper.REQUEST_GALLERY) {
			if (resultCode == Activity.RESULT_OK && imagePicker != null && data != null) {
				imagePicker.processSelectedImage(data);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Either fine or coarse permission is enough. Without both, no updates are requested and
		// the coordinates stay null.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
			// A batch may hold several fixes; each valid one overwrites the last and redraws the
			// map. A fix where latitude or longitude equals 0.0 is skipped; for example, (23.8,
			// 0.0) is ignored.
			locationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					if (locationResult == null) {
						return;
					}
					for (Location location : locationResult.getLocations()) {
						if (location != null) {
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
							boolean valid = CommonUtil.isDifferent(latitude, 0.0)
									&& CommonUtil.isDifferent(longitude, 0.0);
							if (valid) {
								viewModel.setLatitude(latitude);
								viewModel.setLongitude(longitude);
								showMap();
							}
						}
					}
				}
			};
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
		}
	}

	/**
	 * A failed connection never reaches onConnected, so fusedLocationClient stays null and
	 * onStop and onDestroy have no updates to remove.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// do nothing
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// do nothing
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.site_update_location_fragment, container,
				false);
		// Lets LiveData-backed binding expressions refresh while the view is alive.
		binding.setLifecycleOwner(this);
		if (getActivity() != null) {
			// Casts to AppCompatActivity, and throws if that activity has no support action bar.
			Objects.requireNonNull(
					((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
		}
		return binding.getRoot();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are removed before disconnecting. fusedLocationClient is non-null only if
		// onConnected found a permission.
		if (fusedLocationClient != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting again restarts the updates that onStop ended; onConnected asks for them anew.
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		// No fix is taken while the screen is hidden, so none redraws the map after its state is
		// saved.
		if (fusedLocationClient != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void onUpdateResult(UpdateResult result) {
		// Only a success status is acted on; other statuses show nothing. A success whose data is
		// an UpdateError goes to the catch block, so neither the flag nor the dialog appears.
		if (result == null) {
			return;
		}
		if (CommonUtil.isEqual(result.getStatus(), SiteSubmitTask.STATUS_SUCCESS)) {
			try {
				Object error = result.getData();
				if (error instanceof UpdateError) {
					throw new Exception();
				} else {
					sharedViewModel.setRefreshRequested(true);
					SpinnerUtils.showDialog(context, binding.getRoot(), R.string.dialog_title_success,
							R.string.update_successful);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
