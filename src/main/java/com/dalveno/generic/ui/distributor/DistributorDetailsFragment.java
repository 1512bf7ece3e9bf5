/*
 * Shows one distributor's details screen and runs the field-visit workflow for that distributor,
 * driven by a distributor id read from the fragment arguments. Distributor data arrives through
 * DistributorViewModel LiveData and is bound to the view. A manual sync reloads it from the server
 * and then refreshes last-visit and last-order figures. A Google location client streams the
 * current position, which feeds the distance label and the check-in and check-out checks. A visit
 * is tracked in the "PREF_ENGAGEMENT" preference string and ends by check-out through a use case,
 * by a visit-summary screen, or by an engagement sent online or queued offline for a periodic
 * worker. Use-case results come back through onResult and are routed by tag.
 */
package com.dalveno.generic.ui.distributor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import helper.ActionPermissions;
import helper.ApiClient;
import helper.EngagementPreferences;
import helper.FeatureFlags;
import helper.UserHelper;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorLastVisitOrderDto;
import com.dalveno.generic.dto.DistributorLastVisitOrderRequest;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.DistributorBalanceResponseData;
import com.dalveno.generic.response.DistributorDetailsResponse;
import com.dalveno.generic.response.DistributorDetailsResponseData;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.customer.UpdateLocationAndImageActivity;
import com.dalveno.generic.ui.engagement.EngagementListActivity;
import com.dalveno.generic.ui.order.OrderListActivity;
import com.dalveno.generic.ui.payment.PaymentAddActivity;
import com.dalveno.generic.ui.payment.PaymentListActivity;
import com.dalveno.generic.ui.productReturn.ReturnAddActivity;
import com.dalveno.generic.ui.productReturn.ReturnListActivity;
import com.dalveno.generic.ui.productReturn.SerialWiseReturnAddActivity;
import com.dalveno.generic.ui.requisition.SampleRequisitionAddActivity;
import com.dalveno.generic.ui.requisition.SampleRequisitionListActivity;
import com.dalveno.generic.ui.stock.ProductSerialBasedStockListActivity;
import com.dalveno.generic.ui.stock.StockAdjustActivity;
import com.dalveno.generic.ui.stock.StockListActivity;
import com.dalveno.generic.ui.stock.StockSetActivity;
import com.dalveno.generic.ui.transaction.AccountTransactionListActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.generic.workmanager.VisitWorker;
import com.dalveno.navanaWelding.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import repository.DistributorRepository;

import api.DistributorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import network.ErrorData;
import network.TokenManager;
import network.UseCaseListener;
import network.UseCaseResult;

import enums.ActionKey;
import enums.FeatureKey;
import enums.VisitFor;

import model.DashboardMenuItem;
import model.MenuItem2;
import model.SpanText;

import adapter.MenuGridAdapter;

import util.PreferenceUtil;
import util.CommonUtil;
import util.NumberFormatUtil;
import util.DateUtil;
import util.SpinnerUtils;

import databinding.DistributorDetailsBinding;

import entity.Distributor;
import mapper.DistributorMapper;

import checkin.CheckInViewModel;
import offline.OfflineEngagement;
import storage.CustomerRepository;
import storage.OfflineStore;
import engagementusecase.EngagementAddUseCase;
import distributorusecase.DistributorBalanceUseCase;
import distributorusecase.LastVisitOrderUseCase;
import checkinusecase.CheckInUseCase;
import checkinusecase.CheckOutUseCase;
import exception.NullResponseException;
import exception.ServerErrorException;
import exception.TokenRefreshedException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own location client callback, location listener and use-case listener, so every
 * async result lands on methods of this same instance.
 */
public class DistributorDetailsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, UseCaseListener {

  /**
   * Repository shared by the detail reload, last-visit updates and check-in stamping; obtained
   * once the activity's database is available.
   */
  private DistributorRepository dataRepository;

  /**
   * Created and connected in initLocationClient; onConnected then subscribes this fragment to
   * location updates through it.
   */
  private GoogleApiClient googleApiClient;
  private LocationRequest locationRequest;
  /**
   * Current device position, starting at 0.0 and overwritten on every location update; check-in,
   * check-out and distance all read these values.
   */
  private Double currentLongitude = 0.0, currentLatitude = 0.0;
  /**
   * Position captured when a visit timer starts, or restored from fields 3 and 4 of the stored
   * visit string; later copied into the engagement's check-in location.
   */
  private double checkInLongitude, checkInLatitude;
  /**
   * Position captured when an engagement is built for submission.
   */
  private double checkOutLongitude, checkOutLatitude;
  /**
   * Stays null until updateDistanceLabel computes a distance; while null, the check-in and
   * check-out distance limits are not applied.
   */
  private Double distanceToDistributor;
  private Context context;
  private DistributorViewModel viewModel;
  private CheckInViewModel checkInViewModel;
  private DistributorDetailsBinding binding;
  private long distributorId;
  /**
   * Latest distributor delivered by the view model; many actions return early while it or its id
   * is null.
   */
  private Distributor distributorModel;
  /**
   * DTO form of distributorModel, built in bindDistributor; the menu, intents and last-visit
   * request all need it, so they do nothing until a distributor has been bound.
   */
  private DistributorDTO distributorDto;
  /**
   * Reused across submissions; created lazily in buildAndSubmitEngagement.
   */
  private EngagementDTO engagement;
  /**
   * Kept in a field so onDestroyView can remove the exact listener instance added in onCreateView.
   */
  private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
  private LocationDTO checkInLocation;
  private LocationDTO checkOutLocation;
  /**
   * Visit length in seconds, derived from two stored millisecond values when the engagement is
   * built.
   */
  private long visitDurationSeconds;
  /**
   * Mirrors the view model's actions-visible flag; when false, the record-creating menu items are
   * built as disabled.
   */
  private boolean actionsVisible = true;
  /**
   * Generated id lets onOptionsItemSelected recognise the sync item added in onCreateOptionsMenu.
   */
  private final int syncMenuId = View.generateViewId();
  /**
   * Ensures only one location settings check runs at a time; reset on success and when the window
   * regains focus.
   */
  private boolean isLocationRequestPending = false;
  /**
   * Request code handed to the location settings resolution dialog.
   */
  private final int locationRequestCode = 104;
  /**
   * Feature flag read in onAttach; when true, the add-payment menu item is left out.
   */
  private boolean paymentFromInvoiceEnabled;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Relies on binding already existing from onCreateView; setViewModel and the click listeners
    // below would fail otherwise.
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // A missing argument falls back to id 0, which is still passed to the view model factory.
      distributorId = args.getLong("DISTRIBUTOR_ID_KEY", 0);
    } else {
      distributorId = 0;
    }
    dataRepository = DistributorRepository.getInstance(
        ((DalveNoApplication) requireActivity().getApplication()).getDatabase());
    DistributorViewModel.ViewModelFactory viewModelFactory =
        new DistributorViewModel.ViewModelFactory(requireActivity().getApplication(), distributorId,
            dataRepository);
    // Scoped to this fragment, while the check-in view model below is scoped to the activity so a
    // check-in screen in the same activity can hand its request back here.
    viewModel = new ViewModelProvider(this, viewModelFactory).get(DistributorViewModel.class);
    checkInViewModel = new ViewModelProvider(requireActivity()).get(CheckInViewModel.class);
    binding.setViewModel(viewModel);
    viewModel.loadEngagements();
    bindClickListeners();
    initLocationClient();
    // Observers are registered after the click listeners and location client are set up, so the
    // first distributor emission can already compute a distance.
    observeViewModel(distributorId);
    // Tied to the view lifecycle so the callback is dropped with the view.
    requireActivity().getOnBackPressedDispatcher().
        addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            // When isEngagedHere is true, the nav controller pops this screen. Otherwise this
            // callback disables itself and re-dispatches the back press so the next handler in the
            // dispatcher gets it.
            if (isEngagedHere()) {
              Navigation.findNavController(binding.getRoot())
                  .popBackStack();
            } else {
              setEnabled(false);
              requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Two request codes are handled: 2004 comes from the visit-summary screen started in
    // startVisitAdd, and 1111 from the update-location menu item built in buildMenuItems.
    super.onActivityResult(requestCode, resultCode, data);
    // Check which request we're responding to
    if (requestCode == 2004) {
      // Make sure the request was successful
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          // A successful visit summary that returns data closes this details screen.
          Navigation.findNavController(requireView()).popBackStack();
        }
      }
    }
    if (requestCode == 1111) {
      // After the location and image update screen returns, the distributor is reloaded from the
      // server whatever the result code.
      fetchDistributorDetails();
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Stored for all later toasts, dialogs, use cases and intents, so those calls assume the
    // fragment is attached.
    this.context = context;
    paymentFromInvoiceEnabled =
        FeatureFlags.isEnabled(context, FeatureKey.CREATE_DISTRIBUTOR_PAYMENT_FROM_INVOICE);
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {

    // Either fine or coarse permission is enough. Without both, no updates are requested and the
    // current position stays at 0.0.
    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED)) {
      // Updates then arrive at onLocationChanged at the interval set in initLocationClient.
      LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
          this);
    }
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    // Added with order 0 and always shown as an action; the icon is tinted black below.
    menu.add(0, syncMenuId, 0, getResources().getString(R.string.common_sync))
        .setIcon(R.drawable.baseline_sync_white_36)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    // Tints the icon of the first menu item, taken to be the sync item just added.
    Drawable drawable = menu.getItem(0).getIcon();
    if (drawable != null) {
      drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack),
          PorterDuff.Mode.SRC_IN);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState
  ) {
    // The binding must be created here, before onActivityCreated, because that method and
    // everything it starts use it.
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_distributor_details, container, false);
    binding.setLifecycleOwner(this);
    // Without this flag, onCreateOptionsMenu is not called and the sync action does not appear.
    setHasOptionsMenu(true);
    // Each window focus change runs onWindowFocusGained, which may start a location settings
    // check.
    windowFocusListener = this::onWindowFocusGained;
    binding.getRoot().getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    if (getActivity() != null) {
      // set back arrow button to toolbar
      Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
          .setHomeAsUpIndicator(R.drawable.ic_back_black);
    }
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    // Both checks guard against teardown when creation stopped before the binding or listener
    // existed.
    if (binding != null && windowFocusListener != null) {
      binding.getRoot().getViewTreeObserver()
          .removeOnWindowFocusChangeListener(windowFocusListener);
    }
    // The next onActivityCreated builds a new location client, so this view's one is released.
    if (googleApiClient != null) {
      if (googleApiClient.isConnected()) {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
      }
      googleApiClient.disconnect();
    }
    super.onDestroyView();
  }

  @Override
  public void onLocationChanged(Location location) {
    // updateDistanceLabel touches the binding and resources, so exceptions from a late update are
    // caught and only printed.
    try {
      currentLatitude = location.getLatitude();
      currentLongitude = location.getLongitude();
      updateDistanceLabel();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == syncMenuId) {
      // The sync action re-downloads the distributor; it does nothing until a distributor with an
      // id has been bound.
      fetchDistributorDetails();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // With a stored engagement id and isEngagedHere true, the submit prompt is shown; in every
    // other case, including a stored id field of "null", the timer is restored from preferences.
    try {
      // check for pending visit
      if (getStoredEngagementId() != null && isEngagedHere()) {
        showSubmitVisitSnackbar();
      } else {
        restoreEngagementTimer();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The flag is true when the bound distributor has no coordinates, and it
    // triggers a server reload each time the screen resumes in that state.
    boolean coordinatesMissing =
        distributorModel != null && CommonUtil.isInvalidLocation(distributorModel.getLatitude(),
            distributorModel.getLongitude());
    if (coordinatesMissing) {
      fetchDistributorDetails();
    }
  }

  @Override
  public void onResult(UseCaseResult result) {
    if (result == null) {
      return;
    }
    // Results are routed by the tag of the use case that produced them. In each branch, an
    // ErrorData payload is turned into an exception so the catch block skips the success handling.
    if (CommonUtil.isEqual(result.getTag(), EngagementAddUseCase.TAG)) {
      try {
        if (result.getData() instanceof ErrorData) {
          throw new Exception();
        }
        // Ending the visit removes the visit string, re-evaluates which actions are visible and
        // stops the timer.
        clearEngagementState();
        SpinnerUtils.showSuccessDialog(context,
            binding.getRoot(),
            R.string.dialog_title_success,
            R.string.submit_successful);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (CommonUtil.isEqual(result.getTag(), DistributorBalanceUseCase.TAG)) {
      try {
        if (result.getData() instanceof ErrorData) {
          throw new Exception();
        }
        DistributorBalanceResponseData data = (DistributorBalanceResponseData) result.getData();
        showBalance(data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (CommonUtil.isEqual(result.getTag(), LastVisitOrderUseCase.TAG)) {
      try {
        if (result.getData() instanceof ErrorData) {
          throw new Exception();
        }
        // The last-visit use case is expected to deliver a list; a payload of another type fails
        // the cast and is caught below.
        @SuppressWarnings("unchecked")
        List<DistributorLastVisitOrderDto> dtoList =
            (List<DistributorLastVisitOrderDto>) result.getData();
        handleLastVisitOrders(dtoList);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (CommonUtil.isEqual(result.getTag(), CheckInUseCase.TAG)) {
      // The check-in succeeds only when the response carries a non-null, non-zero engagement id;
      // anything else, including an ErrorData payload, shows the check-in-failed dialog.
      Long engagementId = null;
      try {
        if (!(result.getData() instanceof ErrorData)
            && result.getData() instanceof BaseMicroServiceAddResponse) {
          BaseMicroServiceAddResponse response =
              (BaseMicroServiceAddResponse) result.getData();
          if (response.getData() != null) {
            engagementId = response.getData().getId();
          }
        }
        if (engagementId != null && engagementId != 0) {
          // The saved id is what sendCheckOutRequest later reads to close this engagement on the
          // server.
          EngagementPreferences.saveEngagementId(context, engagementId);
          startVisitTimer();
          return;
        }
        SpinnerUtils.showDialog(context,
            R.string.dialog_title_error,
            R.string.engagement_check_in_failed);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (CommonUtil.isEqual(result.getTag(), CheckOutUseCase.TAG)) {
      try {
        if (result.getData() instanceof ErrorData) {
          throw new Exception();
        }
        // Check-out clears both the visit string and the stored engagement id, so a later
        // check-out attempt shows the invalid-id dialog.
        clearEngagementState();
        EngagementPreferences.clearEngagementId(context);
        SpinnerUtils.showSuccessDialog(context,
            binding.getRoot(),
            R.string.dialog_title_success,
            R.string.submit_successful);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * handles focus change event of view.
   */
  private void onWindowFocusGained(boolean hasFocus) {
    // Regaining focus, for example after the settings dialog closes, clears the pending flag so
    // the call below can check settings again. On focus loss with a check still pending, that call
    // returns at once.
    if (hasFocus && isLocationRequestPending) {
      isLocationRequestPending = false;
    }
    requestLocationSettings();
  }

  /**
   * handles confirm click event of DISCARD button.
   */
  private void onDiscardConfirmed(DialogInterface dialog, int which) {
    // Discarding drops the stored visit without sending anything to the server.
    clearEngagementState();
  }

  private void stampCheckInTime() {
    // Updates the last-visit date on screen and in the repository at check-in time, keeping the
    // stored last-order date and amount unchanged.
    if (distributorModel == null || distributorModel.getId() == null) {
      return;
    }
    String checkInTime = DateUtil.formatDateTime(Calendar.getInstance());
    distributorModel.setLastVisitDate(checkInTime);
    bindDistributorInfo(distributorModel);
    dataRepository.updateLastVisitAndOrder(
            distributorModel.getId(),
            checkInTime,
            distributorModel.getLastOrderDate(),
            distributorModel.getLastOrderAmount()
    );
  }

  /**
   * update Distributor object.
   */
  private void bindDistributor(Distributor distributorModel) {
    if (distributorModel == null) {
      return;
    }
    // Order matters: the DTO must exist before bindMarketInfo and refreshMenu, because
    // buildMenuItems returns an empty list while the DTO is null.
    this.distributorModel = distributorModel;
    distributorDto = DistributorMapper.toDto(distributorModel);
    binding.setDistributor(distributorModel);
    viewModel.updateDistributor(distributorModel);
    loadDistributorImage(distributorModel);
    if (distributorDto != null) {
      bindMarketInfo(distributorDto);
    }
    bindDistributorInfo(distributorModel);
    updateBalanceVisibility();
    // Any stored visit string, even one for another distributor or customer, triggers the
    // remaining-visit snackbar, which itself checks isEngagedHere first.
    if (CommonUtil.isNotEmpty(readEngagementPrefs())) {
      showVisitRemainingSnackbar();
    }
    refreshMenu();
    // Restoring the timer after binding makes the check-in or check-out layout match the stored
    // visit state each time the distributor is re-emitted.
    restoreEngagementTimer();
    updateDistanceLabel();

  }

  /**
   * handle engagement changes event.
   */
  private void onEngagementsChanged(long distributorId, List engagements) {
    // Hands the raw engagement list and this screen's distributor id to the view model, which owns
    // the recalculation.
    viewModel.updateDistances(engagements, distributorId);
  }

  private void onLayoutVisibilityChanged(Boolean isVisible) {
    // The null check allows a layout in which engagementLayout is absent.
    if (binding.engagementLayout != null) {
      // A null visibility value counts as hidden.
      binding.engagementLayout.setVisibility(Boolean.TRUE.equals(isVisible) ? View.VISIBLE : View.GONE);
    }
    // Re-applies the timer state, since restoreEngagementTimer and stopTimer switch the check-in
    // and check-out layouts inside the engagement section.
    restoreEngagementTimer();
  }

  private void onActionsVisibilityChanged(Boolean isVisible) {
    // The menu is rebuilt so record-creating items pick up the new enabled or disabled state.
    actionsVisible = Boolean.TRUE.equals(isVisible);
    refreshMenu();
  }

  private void onCheckInResult(EngagementCheckInRequestDto request) {
    // Null is also what this method writes back after sending, so that emission is ignored.
    if (request == null) {
      return;
    }
    // The request is sent first and then cleared in the shared view model, so a re-observed,
    // still-stored request is not sent a second time.
    sendCheckInRequest(request);
    checkInViewModel.setCheckInRequest(null);
  }

  private void onCheckInClick(View v) {
    checkInWithValidation();
  }

  private void onCheckOutClick(View v) {
    checkOutWithValidation();
  }

  private void onBalanceClick(View v) {
    requestDistributorBalance();
  }

  private void onDialClick(View v) {
    dialDistributor();
  }

  private void onNoOpConfirm(DialogInterface dialog, int which) {
  }


  private void bindDistributorInfo(Distributor distributor) {
    if (distributor == null) {
      return;
    }

    // Dates pass through formatOrNotAvailable, so a missing or unparseable value shows the
    // not-available text instead of a blank.
    String lastVisit = formatOrNotAvailable(distributor.getLastVisitDate());
    binding.lastVisitText.setText(lastVisit);
    String lastOrder = formatOrNotAvailable(distributor.getLastOrderDate());

    // With an amount, the line reads as a bold black amount followed by a grey " • date" part;
    // without one, only the date text is shown.
    if (distributor.getLastOrderAmount() != null) {
      String amount =
              SpinnerUtils.getString(context, R.string.common_taka_tv,
                      NumberFormatUtil.formatAmount(distributor.getLastOrderAmount()));

      binding.lastOrderText.setText(
              SpinnerUtils.buildSpannable(
                      context,
                      new SpanText(amount, R.color.colorBlack, true),
                      new SpanText(" • " + lastOrder, R.color.colorTextGray, false)
              )
      );
    } else {
      binding.lastOrderText.setText(lastOrder);
    }
  }

  private void loadDistributorImage(Distributor distributor) {
    // The same distributor drawable is used while loading and on failure, so the image view is
    // never left empty.
    Picasso.get()
        .load(CommonUtil.getImageUrl(distributor.getImage()))
        .placeholder(getResources().getDrawable(R.drawable.ic_distributor_v4))
        .error(getResources().getDrawable(R.drawable.ic_distributor_v4))
        .into(binding.distributorImage);
  }

  private void updateBalanceVisibility() {
    // Balance controls show only with the check-balance permission; the extra-info section follows
    // the view model flag.
    binding.balanceLayout.setVisibility(
        ActionPermissions.hasPermission(context, ActionKey.CHECK_DISTRIBUTOR_BALANCE)
            ? View.VISIBLE : View.GONE);
    binding.extraInfoLayout.setVisibility(!viewModel.isCanCreatePrimaryOrder() ? View.GONE : View.VISIBLE);
  }

  /**
   * initializes location client to get location.
   */
  private void initLocationClient() {
    // High-accuracy updates are requested every 10 seconds, with 10 seconds also as the fastest
    // accepted rate.
    locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(10 * 1000);
    locationRequest.setFastestInterval(10 * 1000);
    googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    // Connecting is asynchronous; location updates begin only after onConnected runs.
    googleApiClient.connect();
  }

  private void checkInWithValidation() {
    // The position check runs here and again in validateCheckIn, so a missing fix stops before any
    // distance check.
    if (CommonUtil.isInvalidLocation(currentLatitude, currentLongitude)) {
      SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
      return;
    }
    if (validateCheckIn()) {
      // When the view model requires a check-in image, the request goes to the image-capture
      // screen first; otherwise it is sent at once.
      if (viewModel.isCheckInImageRequired()) {
        navigateToCheckIn();
      } else {
        submitCheckInRequest();
      }
    }
  }

  /**
   * validates check-in process.
   */
  private boolean validateCheckIn() {
    if (CommonUtil.isInvalidLocation(currentLatitude, currentLongitude)) {
      SpinnerUtils.showToast(context,
          getResources().getString(R.string.user_attendance_location_validation));
      return false;
    }
    // The limit applies only when a distance has been computed, a minimum distance is configured
    // and visit summary is enabled. For example, a distance of 150 m against a limit of 100 fails
    // with a toast naming 100.
    if (distanceToDistributor != null && viewModel.getMinDistance() != null) {
      int maxDistanceAllowed = viewModel.getMinDistance().intValue();
      // Both values are truncated to int before comparing, so 100.9 m against a limit of 100 still
      // passes.
      if (distanceToDistributor.intValue() > maxDistanceAllowed && viewModel.isVisitSummaryEnabled()) {
        SpinnerUtils.showToast(context, String.format(
            getResources().getString(R.string.max_allowed_distance_validation),
            viewModel.getMinDistance().intValue())
        );
        return false;
      }
    }
    return true;
  }

  /**
   * validates checkout process.
   */
  private void checkOutWithValidation() {
    if (CommonUtil.isInvalidLocation(currentLatitude, currentLongitude)) {
      SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
      return;
    }
    if (validateCheckOut()) {
      // A passing check-out stores the closing values into the visit string and then starts the
      // summary or confirmation step.
      submitVisit();
    }
  }

  /**
   * validates checkout process.
   */
  private boolean validateCheckOut() {
    if (CommonUtil.isInvalidLocation(currentLatitude, currentLongitude)) {
      SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
      return false;
    }
    if (distanceToDistributor != null && viewModel.getMinDistance() != null) {
      int maxDistanceAllowed = viewModel.getMinDistance().intValue();
      // Out of range at check-out does not just block: a dialog offers to discard the visit, and
      // confirming runs clearEngagementState.
      if (distanceToDistributor.intValue() > maxDistanceAllowed && viewModel.isVisitSummaryEnabled()) {
        SpinnerUtils.showConfirmDialog(context, R.string.dialog_title_warning,
            getString(R.string.visit_discard_confirm),
            this::onDiscardConfirmed, null);
        return false;
      }
    }
    return true;
  }

  /**
   * Dials to distributor.
   */
  private void dialDistributor() {
    if (distributorModel == null || distributorModel.getPhone() == null) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_DIAL);
    // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
    // user still places the call.
    intent.setData(Uri.parse("tel:" + distributorModel.getPhone()));
    startActivity(intent);
  }

  private void bindClickListeners() {
    binding.checkInButton.setOnClickListener(this::onCheckInClick);
    binding.checkOutButton.setOnClickListener(this::onCheckOutClick);
    binding.balanceButton.setOnClickListener(this::onBalanceClick);
    binding.phoneButton.setOnClickListener(
        this::onDialClick);
  }

  /**
   * observes distributor, engagement and check-in data.
   */
  private void observeViewModel(long distributorId) {
    // Each distributor emission runs bindDistributor, which rebinds the whole screen and the menu.
    viewModel.getDistributor()
        .observe(getViewLifecycleOwner(), this::bindDistributor);
    viewModel.getEngagements()
        .observe(getViewLifecycleOwner(),
            engagements -> onEngagementsChanged(distributorId, engagements));
    viewModel.getEngagementEnabled()
        .observe(getViewLifecycleOwner(),
            this::onLayoutVisibilityChanged);
    viewModel.getActionsVisible()
        .observe(getViewLifecycleOwner(),
            this::onActionsVisibilityChanged);
    // Observes the activity-scoped check-in view model, where a request handed back by the
    // image-capture screen arrives.
    observeCheckIn(checkInViewModel.getCheckInRequest());
  }

  private void observeCheckIn(LiveData<EngagementCheckInRequestDto> data) {
    data.observe(getViewLifecycleOwner(), this::onCheckInResult);
  }

  /**
   * Launches check-in on image capture screen.
   */
  private void navigateToCheckIn() {
    EngagementCheckInRequestDto request = buildCheckInRequest();
    if (request == null) {
      return;
    }
    Bundle bundle = new Bundle();
    // The request, carrying its guid and position, is passed to the check-in screen, which is
    // expected to hand it back through CheckInViewModel.
    bundle.putSerializable("ENGAGEMENT_CHECK_IN_REQUEST", request);
    Navigation.findNavController(binding.getRoot())
        .navigate(R.id.dest_engagement_check_in, bundle);
  }

  /**
   * Creates and dispatches check-in request.
   */
  private void submitCheckInRequest() {
    EngagementCheckInRequestDto request = buildCheckInRequest();
    if (request == null) {
      return;
    }
    sendCheckInRequest(request);
  }

  /**
   * Creates check-in request model for current distributor.
   */
  private EngagementCheckInRequestDto buildCheckInRequest() {
    // Returns null before a distributor with an id is bound; both callers then do nothing.
    if (distributorModel == null || distributorModel.getId() == null) {
      return null;
    }
    EngagementCheckInRequestDto request = new EngagementCheckInRequestDto();
    // Every check-in attempt gets a fresh random guid.
    request.setGuid(UUID.randomUUID().toString());
    request.setDistributorId(distributorModel.getId());
    // Captures the position at the moment of building; the request does not follow later location
    // updates.
    request.setLatitude(currentLatitude);
    request.setLongitude(currentLongitude);
    return request;
  }

  private void requestDistributorBalance() {
    if (distributorModel == null || distributorModel.getId() == null) {
      return;
    }
    // The use case reports back to onResult under its own tag, which then calls showBalance.
    new DistributorBalanceUseCase(context, this).execute(distributorModel.getId());
  }

  private String formatOrNotAvailable(String value) {
    if (CommonUtil.isBlank(value)) {
      return getString(R.string.common_not_available);
    }
    // Parses the stored date string and reformats it for display; if formatting yields blank, the
    // not-available text is returned instead.
    String formatted = DateUtil.formatDate(DateUtil.parseCalendar(value));
    if (!CommonUtil.isNotBlank(formatted)) {
      return getString(R.string.common_not_available);
    }
    return formatted;
  }

  /**
   * Shows balance for the distributor.
   */
  private void showBalance(DistributorBalanceResponseData data) {
    if (data == null) {
      return;
    }
    // The balance is shown as an absolute value, so a balance of -2500 and one of 2500 look the
    // same.
    if (data.getBalance() != null) {
      binding.balancePlaceholder.setVisibility(View.GONE);
      binding.balanceText.setVisibility(View.VISIBLE);
      binding.balanceText.setText(
          SpinnerUtils.getString(
              context,
              R.string.common_taka_tv,
              NumberFormatUtil.formatAmount(Math.abs(data.getBalance()))
          ));
    }
    // The credit limit appears only when the response says credit is checked and a limit is
    // present; otherwise that section keeps its earlier visibility.
    if (data.getCreditLimit() != null && data.getCheckCredit() != null && data.getCheckCredit()) {
      binding.creditLimitLayout.setVisibility(View.VISIBLE);
      binding.creditLimitPlaceholder.setVisibility(View.GONE);
      binding.creditLimitText.setVisibility(View.VISIBLE);
      binding.creditLimitText.setText(
          SpinnerUtils.getString(
              context,
              R.string.common_taka_tv,
              NumberFormatUtil.formatAmount(data.getCreditLimit())
          ));
    }
  }

  /**
   * Dispatches check-in request.
   */
  private void sendCheckInRequest(EngagementCheckInRequestDto request) {
    // The result arrives in onResult under CheckInUseCase.TAG, where a valid engagement id starts
    // the visit timer.
    new CheckInUseCase(context, this).execute(request);
  }

  private void fetchDistributorDetails() {
    if (distributorModel == null || distributorModel.getId() == null) {
      return;
    }
    // Downloads the full distributor record; success runs handleDistributorDetails, which saves it
    // and then fetches last-visit data.
    ApiClient.getRetrofit(context).create(DistributorService.class)
        .getDistributorDetails(distributorModel.getId())
        .enqueue(new Callback<DistributorDetailsResponse>() {
          @Override
          public void onFailure(Call<DistributorDetailsResponse> call, Throwable throwable) {
            // Any transport failure shows a generic network error dialog whose button does
            // nothing.
            SpinnerUtils.showErrorDialog(context,
                R.string.dialog_title_error,
                context.getString(R.string.common_network_error_message),
                (dialog, which) -> {
                });
          }

          @Override
          public void onResponse(Call<DistributorDetailsResponse> call,
              Response<DistributorDetailsResponse> response) {
            // On 401 the token is refreshed and the user is told; the request itself is not
            // retried.
            if (response.code() == 401) {
              try {
                TokenManager.refreshToken(context);
                SpinnerUtils.showErrorDialog(context,
                    R.string.dialog_title_error,
                    context.getString(R.string.common_refresh_token_updated),
                    (dialog, which) -> {
                    });
              } catch (Exception e) {
                e.printStackTrace();
              }
              return;
            }
            // A response with a body is handed on even when its status is not successful, and
            // validateResponse then checks the status carried in the body.
            if (response.isSuccessful() || response.body() != null) {
              handleDistributorDetails(response.body());
              return;
            }
            // parse the error body into a response to show its message
            try {
              // A failed response without a body is parsed from its error body with Jackson so its
              // status message can still reach the error dialog; parse failures are only printed.
              String errorBody = response.errorBody().string();
              DistributorDetailsResponse errorResponse = new ObjectMapper()
                  .readValue(errorBody, DistributorDetailsResponse.class);
              handleDistributorDetails(errorResponse);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  /**
   * Turns a response into exceptions in a fixed order: null, then the "invalid_token" error after
   * refreshing the token, then any status code other than 200. The exception messages become the
   * text of the error dialog.
   */
  private void validateResponse(BaseResponse response)
      throws TokenRefreshedException, ServerErrorException {
    if (response == null) {
      throw new NullResponseException();
    }
    if (CommonUtil.isEqual(response.getError(), "invalid_token")) {
      TokenManager.refreshToken(context);
      throw new TokenRefreshedException(
          context.getResources().getString(R.string.common_refresh_token_updated));
    }
    if (response.getStatusCode() != 200) {
      String statusMessage = response.getStatusMessage();
      // A blank server message falls back to the generic internal-server-error text.
      String message = CommonUtil.isBlank(statusMessage)
          ? context.getResources().getString(R.string.common_internal_server_error)
          : statusMessage;
      throw new ServerErrorException(message);
    }
  }

  private void handleDistributorDetails(DistributorDetailsResponse response) {
    try {
      // Every failure, from validation or missing data, ends in the catch below as an error dialog
      // showing the exception message.
      validateResponse(response);
      DistributorDetailsResponseData data = response.getData();
      if (data == null) {
        throw new NullResponseException("Data");
      }
      DistributorDTO distributor = data.getDistributor();
      if (distributor == null) {
        throw new NullResponseException("Distributor");
      }
      // Saves the fresh distributor; this method does not rebind the view itself.
      dataRepository.saveDistributor(distributor);
      // Runs after saving but reads distributorDto, which is still the one from the last bind, so
      // its market id comes from the previously bound data.
      fetchLastVisitOrders();
    } catch (Exception e) {
      SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, e.getMessage(),
          this::onNoOpConfirm);
    }
  }

  private void fetchLastVisitOrders() {
    if (distributorDto == null) {
      return;
    }
    DistributorLastVisitOrderRequest request = new DistributorLastVisitOrderRequest();
    request.setGuid(UUID.randomUUID().toString());
    // Only the first market's id is sent; with no markets, or a null first market, the request
    // goes out without one.
    List<MarketDTO> marketList = distributorDto.getMarketList();
    if (CommonUtil.isNotEmpty(marketList)) {
      MarketDTO market = marketList.get(0);
      if (market != null) {
        request.setMarketId(market.getId());
      }
    }
    LastVisitOrderUseCase useCase = new LastVisitOrderUseCase(context, this);
    // Runs without a progress indicator, so this follow-up refresh is silent.
    useCase.setShowProgress(false);
    useCase.execute(request);
  }

  private void handleLastVisitOrders(List<DistributorLastVisitOrderDto> list) {
    // An empty list, or no bound distributor id, leaves the stored values untouched.
    if (CommonUtil.isEmpty(list) ||
        distributorModel == null ||
        distributorModel.getId() == null) {
      return;
    }
    for (DistributorLastVisitOrderDto dto : list) {
      // Only the first entry whose party id matches this distributor is applied; later matches are
      // ignored.
      if (dto == null || !CommonUtil.isEqual(dto.getPartyId(), distributorModel.getId())) {
        continue;
      }

      dataRepository.updateLastVisitAndOrder(
              distributorModel.getId(),
              dto.getVisitDate(),
              dto.getOrderDate(),
              dto.getOrderAmount()
      );

      break;
    }
  }

  private void bindMarketInfo(DistributorDTO distributorDto) {
    if (distributorDto == null) {
      return;
    }
    List<MarketDTO> marketList = distributorDto.getMarketList();
    // Bind market names
    binding.marketText.setText(joinMarketNames(marketList));
    // Bind market level (only first market)
    if (CommonUtil.isNotEmpty(marketList)) {
      MarketDTO market = marketList.get(0);
      if (market != null && market.getMarketLevel() != null) {
        binding.marketLevelText.setText(
            SpinnerUtils.format(
                context,
                "%s",
                market.getMarketLevel().getMarketLevelName()
            ));
      }
    }
  }

  /**
   * Skips null markets and puts ", " only between names. For example, markets A, null and B give
   * "A, B", and an empty or null list gives "".
   */
  private String joinMarketNames(List<MarketDTO> marketList) {
    StringBuilder builder = new StringBuilder();
    if (CommonUtil.isNotEmpty(marketList)) {
      for (MarketDTO market : marketList) {
        if (market != null) {
          String marketName =
              String.format("%s", SpinnerUtils.getDisplayName(context, market.getMarketName()));
          if (builder.length() > 0) {
            builder.append(", ");
          }
          builder.append(marketName);
        }
      }
    }
    return builder.toString();
  }

  /**
   * Builds the grid in a fixed order: customer, order, location, payment, return, stock,
   * engagement, transactions, sample requisition, QR, service income, follow-up. Each item appears
   * only with its permission, and a null DTO gives an empty menu.
   */
  private List<DashboardMenuItem> buildMenuItems() {
    List<DashboardMenuItem> itemList = new ArrayList<>();
    if (distributorDto == null) {
      return itemList;
    }
    // customer
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_CUSTOMER)) {
      Intent customerIntent = buildCustomerListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.dashboard_menu_customer),
          R.drawable.ic_customer, customerIntent)
      );
    }
    // order
    if (ActionPermissions.hasPermission(context, ActionKey.CREATE_PRIMARY_ORDER)) {
      Intent orderAddIntent = buildAddOrderIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.distributor_menu_add_order),
          R.drawable.ic_order_add_icon_new, orderAddIntent);
      // Adding an order is disabled while actionsVisible is false; viewing lists stays enabled.
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_PRIMARY_ORDER)) {
      Intent orderListIntent = buildOrderListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_order_list),
          R.drawable.ic_order_cart, orderListIntent));
    }
    // location
    if (!CommonUtil.isInvalidLocation(distributorDto.getLatitude(), distributorDto.getLongitude())) {
      Intent mapIntent = buildViewLocationIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_view_location),
          R.drawable.ic_location, mapIntent));
    }
    if (CommonUtil.isInvalidLocation(distributorDto.getLatitude(), distributorDto.getLongitude()) &&
        (ActionPermissions.hasPermission(context, ActionKey.EDIT_DISTRIBUTOR)
            || ActionPermissions.hasPermission(context, ActionKey.UPDATE_DISTRIBUTOR_LOCATION))) {
      Intent locationImageIntent = buildUpdateLocationIntent(distributorDto);
      // The update item carries request code 1111, which onActivityResult matches to reload the
      // distributor.
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_update_location),
          R.drawable.ic_update_image, locationImageIntent, 1111));
    }
    // payment
    if (ActionPermissions.hasPermission(context, ActionKey.ADD_DISTRIBUTOR_PAYMENT) && !paymentFromInvoiceEnabled) {
      Intent paymentAddIntent = buildPaymentIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.distributor_menu_add_payment),
          R.drawable.ic_payment, paymentAddIntent);
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_DISTRIBUTOR_PAYMENT)) {
      Intent paymentListIntent = buildPaymentListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_payment_list),
          R.drawable.ic_payment_list_new_icon, paymentListIntent));
    }
    // return
    if (ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_RETURN)) {
      Intent returnAddIntent = buildReturnAddIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.common_menu_return),
          R.drawable.ic_return, returnAddIntent);
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    // return by serial number
    if (ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL)) {
      Intent returnAddIntent = buildSerialReturnIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.common_menu_return),
          R.drawable.ic_return, returnAddIntent);
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    // Either return-list permission is enough, and this list item is also disabled while actions
    // are hidden.
    if (ActionPermissions.hasAnyPermission(
        context,
        ActionKey.VIEW_DISTRIBUTOR_RETURN,
        ActionKey.VIEW_DISTRIBUTOR_RETURN_BY_SERIAL
    )) {
      Intent returnListIntent = buildReturnListIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.title_activity_return_list),
          R.drawable.ic_return, returnListIntent);
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    // stock
    if (ActionPermissions.hasPermission(context, ActionKey.SET_DISTRIBUTOR_STOCK)) {
      Intent stockSetIntent = buildStockSetIntent(distributorDto);
      DashboardMenuItem menuItem = new DashboardMenuItem(
          getString(R.string.distributor_menu_stock_set),
          R.drawable.ic_stock_new_icon, stockSetIntent);
      menuItem.setDisabled(!actionsVisible);
      itemList.add(menuItem);
    }
    if (ActionPermissions.hasPermission(context, ActionKey.ADJUST_DISTRIBUTOR_STOCK)) {
      Intent stockAdjustIntent = buildStockAdjustIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_stock_adjustment),
          R.drawable.ic_stock_list, stockAdjustIntent));
    }
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_DISTRIBUTOR_STOCK)) {
      Intent stockListIntent = buildStockListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_stock_list),
          R.drawable.ic_stock_list, stockListIntent));
    }
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_PRODUCT_SERIAL_INFO_OF_DISTRIBUTOR_MAIN_STOCK)) {
      Intent serialStockIntent = buildSerialStockIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.distributor_menu_stock_product_info),
          R.drawable.ic_stock_list, serialStockIntent));
    }
    // engagement
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_DISTRIBUTOR_ENGAGEMENT)) {
      Intent engagementListIntent = buildEngagementListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.menu_engagement_list),
          R.drawable.ic_visit, engagementListIntent));
    }
    // account transaction
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_DISTRIBUTOR_ACCOUNT_TRANSACTIONS)) {
      Intent accountTransactionListIntent = buildAccountTransactionIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.menu_account_transaction_list),
          R.drawable.ic_payment_list_new_icon, accountTransactionListIntent));
    }
    if (ActionPermissions.hasPermission(context, ActionKey.CREATE_SAMPLE_REQUISITION_FOR_DISTRIBUTOR)) {
      Intent sampleAddIntent = buildSampleRequisitionAddIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.menu_sample_requisition_add),
          R.drawable.ic_stock_list, sampleAddIntent));
    }
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_SAMPLE_REQUISITIONS_FOR_DISTRIBUTOR)) {
      Intent sampleListIntent = buildSampleRequisitionListIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.menu_sample_requisition_list),
          R.drawable.ic_stock_list, sampleListIntent));
    }
    // QR code
    if (ActionPermissions.hasPermission(context, ActionKey.GENERATE_DISTRIBUTOR_VISIT_QR_CODE)) {
      Intent customerQrPreviewIntent = buildQrPreviewIntent(distributorDto);
      DashboardMenuItem item = new DashboardMenuItem(
          getString(R.string.customer_menu_generate_qr),
          R.drawable.ic_qr, customerQrPreviewIntent);
      // Highlighted items are styled differently by the grid adapter.
      item.setHighlighted(true);
      itemList.add(item);
    }
    // --- Service income
    if (ActionPermissions.hasPermission(context, ActionKey.VIEW_SERVICE_INCOME)) {
      Intent serviceIncomeIntent = buildServiceIncomeIntent(distributorDto);
      DashboardMenuItem item = new DashboardMenuItem(
          getString(R.string.service_income),
          R.drawable.ic_service, serviceIncomeIntent);
      item.setHighlighted(true);
      itemList.add(item);
    }

    // --- Follow-up
    if (ActionPermissions.hasPermission(context, ActionKey.FOLLOW_UP_VIEW_NEXT_FOLLOW_UPS_FOR_DISTRIBUTOR)) {
      Intent followUpListIntent = buildFollowUpIntent(distributorDto);
      itemList.add(new DashboardMenuItem(
          getString(R.string.menu_follow_up),
          R.drawable.ic_calendar, followUpListIntent));
    }
    return itemList;
  }

  /**
   * Builds and dispatches engagement request for distributor context.
   */
  private void sendEngagementRequest(EngagementDTO engagement) {
    // Marks the engagement as sent at age 0 and tags it as a distributor visit before the add use
    // case sends it; its result arrives in onResult.
    engagement.setAgeBeforeRequest(0L);
    engagement.setVisitFor(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
    new EngagementAddUseCase(context, this).execute(engagement);
  }

  /**
   * Switches the visit panel to the running state: check-in hidden, check-out shown.
   */
  private void showTimerRunning() {
    binding.checkInLayout.setVisibility(View.GONE);
    binding.checkOutLayout.setVisibility(View.VISIBLE);
  }

  private void stopTimer() {
    // Stops the chronometer and switches the panel back to the check-in state.
    binding.visitTimer.stop();
    binding.checkInLayout.setVisibility(View.VISIBLE);
    binding.checkOutLayout.setVisibility(View.GONE);
  }

  private void startTimer() {
    // The "%s" format shows the chronometer's elapsed time without extra text.
    binding.visitTimer.setFormat("%s");
    binding.visitTimer.start();
  }

  private void submitVisit() {
    // Rewrites the visit string before leaving: the timer base and xid are kept from the stored
    // fields. Field 6 becomes the stored engagement id when it parses, or the current time in
    // milliseconds otherwise.
    Long timerBase = null;
    Long engagementId = null;
    String xid = "";
    try {
      List<String> engagementPrefs = readEngagementPrefs();
      if (CommonUtil.isNotEmpty(engagementPrefs)) {
        // Fields are parsed in order, so when field 6 holds "null" the parse fails after the timer
        // base and xid are already read, and the current time is stored.
        timerBase = Long.parseLong(engagementPrefs.get(2));
        xid = engagementPrefs.get(5);
        engagementId = Long.parseLong(engagementPrefs.get(6));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    saveEngagementPrefs(timerBase, xid,
        engagementId == null ? Long.valueOf(System.currentTimeMillis()) : engagementId);
    // The current position is also written into fields 3 and 4 by saveEngagementPrefs before the
    // summary or confirmation step starts.
    startVisitAdd();
  }

  private void startVisitTimer() {
    showTimerRunning();
    // The timer base is the current wall-clock time, and that same value is stored as field 2. The
    // chronometer counts on elapsedRealtime, so its base is that moment on that clock.
    long checkInTime = System.currentTimeMillis();
    binding.visitTimer.setBase(SystemClock.elapsedRealtime());
    // A fresh random xid is stored, and the null engagement id becomes the text "null" in field 6,
    // which getStoredEngagementId cannot parse.
    saveEngagementPrefs(checkInTime, UUID.randomUUID().toString(), null);
    viewModel.refreshActionsVisibility();
    startTimer();
    // The check-in position is captured here from the latest location update.
    checkInLongitude = currentLongitude;
    checkInLatitude = currentLatitude;
    refreshMenu();
    // Also marks the last-visit date locally, so the screen shows today's visit at once.
    stampCheckInTime();
  }

  // stored as: visit type, distributor id, timer base, longitude, latitude, xid, last value
  private void saveEngagementPrefs(Long timerBase, String engagementXid, Long engagementId) {
    // Nothing is stored before a distributor is bound.
    if (distributorModel == null) {
      return;
    }
    final String separator = ",";
    // Values are joined with commas and each is converted with string concatenation, so a null
    // becomes "null". A value containing a comma would shift the later field positions that the
    // readers depend on.
    String engagementPrefs =
        VisitFor.VISIT_FOR_DISTRIBUTOR.getName() + separator +
            distributorModel.getId() + separator +
            timerBase + separator +
            currentLongitude + separator +
            currentLatitude + separator +
            engagementXid + separator +
            engagementId;
    PreferenceUtil.putString(context, "PREF_ENGAGEMENT", engagementPrefs);
  }

  private List<String> readEngagementPrefs() {
    // Returns null when no visit string is stored and otherwise all fields in order; the readers
    // index fields 0 to 6 by position.
    String engagementData = PreferenceUtil.getString(context, "PREF_ENGAGEMENT", null);
    List<String> engagementList = null;
    if (engagementData != null) {
      engagementList = Arrays.asList(engagementData.split(","));
    }
    return engagementList;
  }

  private Long getStoredEngagementId() {
    List<String> engagementPrefs = readEngagementPrefs();
    Long engagementId = null;
    try {
      if (CommonUtil.isNotEmpty(engagementPrefs)) {
        // Field 6 holds the server engagement id or a millisecond stamp; unparseable text such as
        // "null" gives a null result.
        engagementId = Long.parseLong(engagementPrefs.get(6));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return engagementId;
  }

  private void restoreEngagementTimer() {
    try {
      List<String> engagementPrefs = readEngagementPrefs();
      // With a stored visit, the timer resumes from its stored base and the check-in position is
      // reloaded; without one, the panel returns to check-in. A malformed field stops the restore
      // part way, and the exception is only printed.
      if (CommonUtil.isNotEmpty(engagementPrefs)) {
        showTimerRunning();
        Long timerBase = Long.valueOf(engagementPrefs.get(2));
        binding.visitTimer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - timerBase));
        startTimer();
        checkInLongitude = Double.parseDouble(engagementPrefs.get(3));
        checkInLatitude = Double.parseDouble(engagementPrefs.get(4));
        refreshMenu();
      } else {
        // no engagement timer
        stopTimer();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void refreshMenu() {
    if (distributorModel == null) {
      return;
    }
    // The adapter and a 4-column grid layout are recreated on every call, so the menu always
    // reflects the current permissions, location and actionsVisible.
    binding.menuRecyclerView.setHasFixedSize(true);
    binding.menuRecyclerView.setLayoutManager(
        new GridLayoutManager(context, 4));
    MenuGridAdapter adapter =
        new MenuGridAdapter(context, requireActivity(), buildMenuItems());
    binding.menuRecyclerView.setAdapter(adapter);
  }

  private void updateDistanceLabel() {
    Double distributorLatitude = null;
    Double distributorLongitude = null;
    // The distributor's coordinates are used only when both are non-null; otherwise nulls are
    // handed to getDistance.
    if (distributorModel != null && distributorModel.getLatitude() != null &&
        distributorModel.getLongitude() != null) {
      distributorLongitude = distributorModel.getLongitude();
      distributorLatitude = distributorModel.getLatitude();
    }
    Double distance = CommonUtil.calculateDistance(
        distributorLatitude,
        currentLatitude,
        distributorLongitude,
        currentLongitude
    );
    // Without a distance, the label and the stored distanceToDistributor both stay as they were.
    if (distance == null) {
      return;
    }
    distanceToDistributor = distance;
    Boolean isOutOfRange = null;
    boolean highlightDistance;
    // A configured limit other than Double.MAX_VALUE decides the range without highlighting.
    // Without one, a fixed 100 m is used with highlighting: 120 m is out of range in white, 80 m
    // is in range.
    if (viewModel.getMinDistance() != null
        && viewModel.getMinDistance().doubleValue() != Double.MAX_VALUE) {
      // configured distance limit
      if (!CommonUtil.isInvalidLocation(distributorLatitude, distributorLongitude)) {
        isOutOfRange = distance >= viewModel.getMinDistance();
      }
      highlightDistance = false;
    } else if (!CommonUtil.isInvalidLocation(distributorLatitude, distributorLongitude)) {
      // default limit of 100 meters
      isOutOfRange = distance >= 100.0;
      highlightDistance = isOutOfRange;
    } else {
      // distributor coordinates not available
      isOutOfRange = Boolean.FALSE;
      highlightDistance = false;
    }
    // In range shows the check-in actions and hides the distance. Out of range hides the actions
    // and shows the distance in white when highlighted, or in the fixed parsed colour otherwise.
    if (CommonUtil.isFalse(isOutOfRange)) {
      binding.distanceText.setVisibility(View.GONE);
      binding.checkInActionLayout.setVisibility(View.VISIBLE);
      binding.checkInActionHint.setVisibility(View.VISIBLE);
    } else {
      binding.distanceText.setVisibility(View.VISIBLE);
      binding.checkInActionLayout.setVisibility(View.GONE);
      binding.checkInActionHint.setVisibility(View.GONE);
      binding.distanceText.setTextColor(highlightDistance ?
          ContextCompat.getColor(context, R.color.colorWhite) : Color.parseColor("#FFF9C4"));
    }
    String labelValue;
    // Above 1000 m the value is truncated to whole kilometres, so 2750 m shows as 2. Otherwise it
    // is rounded metres, so 432.6 shows as 433.
    if (distance > 1000) {
      labelValue = String.valueOf((int) (distance / 1000));
      binding.distanceText.setText(SpinnerUtils.getString(context,
          R.string.details_distance_label_km, labelValue));
    } else {
      labelValue = String.valueOf(Math.round(distance));
      binding.distanceText.setText(SpinnerUtils.getString(context,
          R.string.details_distance_label_meter, labelValue));
    }
  }

  /**
   * List screens get the distributor DTO under "DISTRIBUTOR_DETAILS_KEY" together with flags that
   * the target activity reads.
   */
  private Intent buildEngagementListIntent(DistributorDTO distributorDetails) {
    Intent engagementListIntent = new Intent(context, EngagementListActivity.class);
    engagementListIntent.putExtra("IS_PRIMARY", true);
    engagementListIntent.putExtra("VISIT_TYPE", "VISIT_HISTORY_FROM_DISTRIBUTOR");
    engagementListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return engagementListIntent;
  }

  private Intent buildAccountTransactionIntent(DistributorDTO distributorDetails) {
    Intent accountTransactionListIntent = new Intent(context, AccountTransactionListActivity.class);
    accountTransactionListIntent.putExtra("IS_PRIMARY", true);
    accountTransactionListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return accountTransactionListIntent;
  }

  private Intent buildSampleRequisitionAddIntent(DistributorDTO distributorDetails) {
    Intent sampleAddIntent = new Intent(context, SampleRequisitionAddActivity.class);
    sampleAddIntent.putExtra("IS_PRIMARY_ORDER", true);
    sampleAddIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return sampleAddIntent;
  }

  private Intent buildCustomerListIntent(DistributorDTO distributorDetails) {
    Intent customerListIntent = new Intent(context, CustomerListActivity.class);
    customerListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return customerListIntent;
  }

  private Intent buildUpdateLocationIntent(DistributorDTO distributorDetails) {
    Intent locationImageIntent = new Intent(context, UpdateLocationAndImageActivity.class);
    locationImageIntent.putExtra("COMMAND", "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE");
    locationImageIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return locationImageIntent;
  }

  private Intent buildViewLocationIntent(DistributorDTO distributorDetails) {
    // HomeActivity targets are opened as a middleware hop: the destination id and its arguments
    // are wrapped in a MenuItem2, passed under "MIDDLEWARE_BUNDLE" with AS_MIDDLEWARE set to true.
    Intent mapIntent = new Intent(context, HomeActivity.class);
    Bundle bundle = new Bundle();
    // Coordinates and the direction flag are added only when both values exist; otherwise the map
    // destination gets an empty bundle.
    if (distributorDetails.getLatitude() != null && distributorDetails.getLongitude() != null) {
      bundle.putDouble("LATITUDE", distributorDetails.getLatitude());
      bundle.putDouble("LONGITUDE", distributorDetails.getLongitude());
      bundle.putBoolean("SHOW_DIRECTION_AT_MAP", true);
    }
    MenuItem2 item = new MenuItem2(
        R.string.navigation_view_location,
        R.drawable.ic_location,
        R.id.dest_map,
        bundle
    );
    // The first bundle now belongs to the MenuItem2, so a new bundle is built for the intent
    // extras.
    bundle = new Bundle();
    bundle.putBoolean("AS_MIDDLEWARE", true);
    bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
    mapIntent.putExtras(bundle);
    return mapIntent;
  }

  private Intent buildAddOrderIntent(DistributorDTO distributorDetails) {
    Intent orderIntent = new Intent(context, HomeActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    bundle.putBoolean("IS_PRIMARY", true);
    MenuItem2 item = new MenuItem2(
        R.string.customer_menu_add_order,
        R.drawable.ic_create_order_icon,
        R.id.dest_order_product_list_grid_view_tp_discount,
        bundle
    );
    bundle = new Bundle();
    bundle.putBoolean("AS_MIDDLEWARE", true);
    bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
    orderIntent.putExtras(bundle);
    return orderIntent;
  }

  private Intent buildOrderListIntent(DistributorDTO distributorDetails) {
    Intent orderListIntent = new Intent(context, OrderListActivity.class);
    orderListIntent.putExtra("IS_PRIMARY_ORDER", true);
    orderListIntent.putExtra("ORDER_TYPE", "ORDER_HISTORY_FROM_DISTRIBUTOR");
    orderListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return orderListIntent;
  }

  private Intent buildSampleRequisitionListIntent(DistributorDTO distributorDetails) {
    Intent orderListIntent = new Intent(context, SampleRequisitionListActivity.class);
    orderListIntent.putExtra("IS_PRIMARY_ORDER", true);
    orderListIntent.putExtra("ORDER_TYPE", "ORDER_HISTORY_FROM_DISTRIBUTOR");
    orderListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return orderListIntent;
  }

  private Intent buildPaymentIntent(DistributorDTO distributorDetails) {
    Intent paymentIntent = new Intent(context, PaymentAddActivity.class);
    paymentIntent.putExtra("IS_PRIMARY_ORDER", true);
    paymentIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return paymentIntent;
  }

  private Intent buildPaymentListIntent(DistributorDTO distributorDetails) {
    Intent listIntent = new Intent(context, PaymentListActivity.class);
    listIntent.putExtra("PAYMENT_TYPE", "PAYMENT_HISTORY_FROM_DISTRIBUTOR");
    listIntent.putExtra("IS_PRIMARY", true);
    listIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return listIntent;
  }

  private Intent buildQrPreviewIntent(DistributorDTO distributorDetails) {
    Intent qrIntent = new Intent(context, HomeActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    MenuItem2 item = new MenuItem2(
        R.string.customer_menu_generate_qr,
        R.drawable.ic_qr,
        R.id.dest_distributor_qr_preview,
        bundle
    );
    bundle = new Bundle();
    bundle.putBoolean("AS_MIDDLEWARE", true);
    bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
    qrIntent.putExtras(bundle);
    return qrIntent;
  }

  private Intent buildReturnAddIntent(DistributorDTO distributorDetailsDto) {
    Intent returnAddIntent = new Intent(context, ReturnAddActivity.class);
    returnAddIntent.putExtra("IS_PRIMARY", true);
    returnAddIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetailsDto);
    return returnAddIntent;
  }

  private Intent buildSerialReturnIntent(DistributorDTO distributorDetailsDto) {
    Intent returnAddIntent = new Intent(context, SerialWiseReturnAddActivity.class);
    returnAddIntent.putExtra("IS_PRIMARY", true);
    returnAddIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetailsDto);
    return returnAddIntent;
  }

  private Intent buildReturnListIntent(DistributorDTO distributorDetailsDto) {
    Intent returnListIntent = new Intent(context, ReturnListActivity.class);
    returnListIntent.putExtra("IS_PRIMARY", true);
    returnListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetailsDto);
    return returnListIntent;
  }

  private Intent buildSerialStockIntent(DistributorDTO distributorDetails) {
    Intent stockIntent = new Intent(context, ProductSerialBasedStockListActivity.class);
    stockIntent.putExtra("TYPE", "DISTRIBUTOR_STOCK_LIST");
    stockIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return stockIntent;
  }

  private Intent buildStockListIntent(DistributorDTO distributorDetails) {
    Intent stockListIntent = new Intent(context, StockListActivity.class);
    stockListIntent.putExtra("TYPE", "DISTRIBUTOR_STOCK_LIST");
    stockListIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return stockListIntent;
  }

  private Intent buildStockAdjustIntent(DistributorDTO distributorDetails) {
    Intent stockAdjustIntent = new Intent(context, StockAdjustActivity.class);
    stockAdjustIntent.putExtra("TYPE", "STOCK_ADJUST");
    stockAdjustIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return stockAdjustIntent;
  }

  private Intent buildStockSetIntent(DistributorDTO distributorDetails) {
    Intent stockSetIntent = new Intent(context, StockSetActivity.class);
    stockSetIntent.putExtra("TYPE", "STOCK_SET");
    stockSetIntent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDetails);
    return stockSetIntent;
  }

  private Intent buildServiceIncomeIntent(DistributorDTO distributorDetails) {
    Intent intent = new Intent(context, HomeActivity.class);
    Bundle bundle = new Bundle();
    // Unlike the other builders, only the distributor id is passed, stored as a long under
    // "DISTRIBUTOR_DETAILS_KEY".
    bundle.putLong("DISTRIBUTOR_DETAILS_KEY", distributorDetails.getId());
    bundle.putBoolean("FROM_DISTRIBUTOR_DETAILS", true);
    MenuItem2 item = new MenuItem2(
        R.string.service_income,
        R.drawable.ic_service,
        R.id.dest_service_income_list,
        bundle
    );
    bundle = new Bundle();
    bundle.putBoolean("AS_MIDDLEWARE", true);
    bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
    intent.putExtras(bundle);
    return intent;
  }

  private Intent buildFollowUpIntent(DistributorDTO distributorDetails) {
    Intent followUpIntent = new Intent(context, HomeActivity.class);
    Bundle bundle = new Bundle();
    // The follow-up destination receives the id under "DETAILS_ID_KEY".
    bundle.putLong("DETAILS_ID_KEY", distributorDetails.getId());
    MenuItem2 menuItem = new MenuItem2(
        R.string.navigation_follow_up,
        R.drawable.ic_calendar,
        R.id.dest_follow_up, bundle
    );
    bundle = new Bundle();
    bundle.putBoolean("AS_MIDDLEWARE", true);
    bundle.putSerializable("MIDDLEWARE_BUNDLE", menuItem);
    followUpIntent.putExtras(bundle);
    return followUpIntent;
  }

  private void startVisitAdd() {
    // With visit summary enabled, check-out continues in VisitAddActivity, whose result code 2004
    // closes this screen. Otherwise a confirmation dialog leads to onCheckOutConfirmed.
    if (viewModel.isVisitSummaryEnabled()) {
      Intent intent = new Intent(context, VisitAddActivity.class);
      intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDto);
      intent.putExtra("VISIT_FOR", VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
      startActivityForResult(intent, 2004);
    } else {
      SpinnerUtils.showConfirmDialog(
          context,
          R.string.dialog_title_warning,
          getString(R.string.engagement_add_submit_confirm),
          this::onCheckOutConfirmed,
          null
      );
    }
  }

  private void onCheckOutConfirmed(DialogInterface dialog, int which) {
    // When the view model allows opening engagements, the visit is closed on the server with the
    // stored engagement id; otherwise a full engagement is built locally and sent or saved.
    if (viewModel.isCanOpenEngagement()) {
      sendCheckOutRequest();
    } else {
      buildAndSubmitEngagement();
    }
  }

  private void sendCheckOutRequest() {
    Long engagementId = EngagementPreferences.getEngagementId(context);
    // Both a missing and a zero id stop here with an error dialog, with nothing sent.
    if (engagementId == null || engagementId == 0) {
      SpinnerUtils.showDialog(
          context,
          R.string.dialog_title_error,
          R.string.engagement_check_out_invalid_id
      );
      return;
    }
    // The check-out request carries a new guid, the stored engagement id and the current position;
    // its result returns to onResult under CheckOutUseCase.TAG.
    EngagementCheckOutRequestDto request = new EngagementCheckOutRequestDto();
    request.setGuid(UUID.randomUUID().toString());
    request.setEngagementId(engagementId);
    request.setLatitude(currentLatitude);
    request.setLongitude(currentLongitude);
    new CheckOutUseCase(context, this).execute(request);
  }

  private void buildAndSubmitEngagement() {
    // Defaults of 0 remain if the visit string is missing or malformed, which gives a duration of
    // 0.
    Long timerBase = 0L;
    Long storedSystemMillis = 0L;
    String xid = null;
    try {
      List<String> engagementPrefs = readEngagementPrefs();
      xid = engagementPrefs.get(5);
      timerBase = Long.parseLong(engagementPrefs.get(2));
      storedSystemMillis = Long.parseLong(engagementPrefs.get(6));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The duration is field 6 minus field 2, in seconds. For example, a base of 1,000,000 and a
    // stored stamp of 1,600,000 give 600 seconds.
    visitDurationSeconds = (storedSystemMillis - timerBase) / 1000;
    binding.visitTimer.stop();
    checkOutLongitude = currentLongitude;
    checkOutLatitude = currentLatitude;
    if (engagement == null) {
      engagement = new EngagementDTO();
    }
    engagement.setDistributor(distributorDto);
    engagement.setDuration(visitDurationSeconds);
    engagement.setUser(UserHelper.getUser(context));
    Calendar calendar = Calendar.getInstance();
    // The check-in time is derived back from now minus the duration, so with 600 seconds it is ten
    // minutes before the check-out time.
    calendar.setTimeInMillis(System.currentTimeMillis() - (visitDurationSeconds * 1000));
    engagement.setCheckInTime(DateUtil.formatDateTime(calendar));
    calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    engagement.setCheckOutTime(DateUtil.formatDateTime(calendar));
    // The xid from check-in is kept only when it is non-blank.
    if (CommonUtil.isNotBlank(xid)) {
      engagement.setXid(xid);
    }
    // Location DTOs are created once and reused, with their values overwritten on each submission.
    if (checkInLocation == null) {
      checkInLocation = new LocationDTO();
    }
    checkInLocation.setLatitude(checkInLatitude);
    checkInLocation.setLongitude(checkInLongitude);
    engagement.setCheckInLocation(checkInLocation);
    if (checkOutLocation == null) {
      checkOutLocation = new LocationDTO();
    }
    checkOutLocation.setLatitude(checkOutLatitude);
    checkOutLocation.setLongitude(checkOutLongitude);
    engagement.setCheckOutLocation(checkOutLocation);
    // The view model decides whether the engagement is queued offline for the worker or sent at
    // once.
    if (viewModel.isSaveEngagement()) {
      saveEngagementOffline(engagement);
    } else {
      sendEngagementRequest(engagement);
    }
  }

  private void clearEngagementState() {
    // Only the visit string is removed here; the id kept by EngagementPreferences is left in
    // place.
    PreferenceUtil.remove(context, "PREF_ENGAGEMENT");
    viewModel.refreshActionsVisibility();
    stopTimer();
  }

  private void saveEngagementOffline(EngagementDTO dto) {
    Gson gson = new Gson();
    // The whole engagement is stored as Gson JSON for the worker to send later.
    String jsonString = gson.toJson(dto);
    OfflineEngagement offlineEngagement = new OfflineEngagement();
    offlineEngagement.setJson(jsonString);
    offlineEngagement.setVisitFor(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
    // The stored id or stamp from field 6 becomes the record's engagement id when it parses; otherwise
    // none is set.
    if (getStoredEngagementId() != null) {
      offlineEngagement.setEngagementId(getStoredEngagementId());
    }
    // nextInt(31) gives a delay value from 0 to 30, and Math.abs leaves it unchanged.
    offlineEngagement.setRequestCode((long) Math.abs(new Random().nextInt(31)));
    OfflineStore offlineStore = new OfflineStore(context);
    // After inserting, the visit is ended and success is shown without waiting for any network
    // call.
    offlineStore.save(offlineEngagement);
    clearEngagementState();
    SpinnerUtils.showSuccessDialog(
        context,
        binding.getRoot(),
        R.string.dialog_title_success,
        R.string.submit_successful
    );
    scheduleVisitWorker(context);
  }

  private void scheduleVisitWorker(Context context) {
    // Runs VisitWorker every 15 minutes, only while a network connection is available.
    PeriodicWorkRequest workRequest =
        new PeriodicWorkRequest.Builder(VisitWorker.class, 15L, TimeUnit.MINUTES)
            .setConstraints(
                new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build();
    // The unique name with REPLACE means each offline save replaces any earlier schedule instead
    // of adding a second one.
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork("visit_add_worker", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
  }

  private boolean isEngagedHere() {
    // Returns the view model's isEngagedAt answer for this screen's distributor id; back handling,
    // the resume prompt and the remaining-visit snackbar all branch on it.
    return viewModel.isEngagedAt(distributorId);
  }

  private void showVisitRemainingSnackbar() {
    // When isEngagedHere is true, the snackbar is not shown.
    if (isEngagedHere()) {
      return;
    }
    Snackbar.make(
        binding.getRoot(),
        getResources().getText(R.string.snackbar_visit_remaining),
        Snackbar.LENGTH_INDEFINITE
    ).setAction("VIEW", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The VIEW action reads the visit type from field 0 and the reference id from field 1, so
        // it can open whichever customer, distributor or project holds the visit.
        List<String> engagementPrefs = readEngagementPrefs();
        if (CommonUtil.isEmpty(engagementPrefs) || engagementPrefs.size() < 2) {
          return;
        }
        String visitFor = engagementPrefs.get(0);
        Long referenceId = null;
        try {
          referenceId = Long.valueOf(engagementPrefs.get(1));
        } catch (NumberFormatException e) {
          return;
        }
        Intent intent = null;
        if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_CUSTOMER.getName())) {
          CustomerRepository customerRepository = new CustomerRepository(context);
          // A customer missing from the local database leaves the snackbar action with nothing to
          // open.
          CustomerDTO dto = customerRepository.findById(referenceId);
          if (dto == null) {
            return;
          }
          intent = new Intent(context, CustomerDetailsActivity.class);
          intent.putExtra("CUSTOMER_DETAILS_KEY", dto);
        } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
          DistributorRepository distributorRepository = new DistributorRepository(context);
          if (distributorRepository.findById(referenceId) != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("DISTRIBUTOR_ID_KEY", referenceId);
            // A distributor visit is opened inside this navigation graph rather than through an
            // activity, so the method returns without calling startActivity.
            Navigation.findNavController(requireView())
                .navigate(
                    R.id.dest_distributor_details,
                    bundle);
          }
          return;
        } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_PROJECT.getName())) {
          intent = new Intent(context, HomeActivity.class);
          intent.putExtra("site_id", referenceId);
          Bundle bundle = new Bundle();
          bundle.putLong("site_id", referenceId);
          MenuItem2 item = new MenuItem2(
              R.string.navigation_site_details,
              R.drawable.ic_project,
              R.id.dest_site_details,
              bundle
          );
          bundle = new Bundle();
          bundle.putBoolean("AS_MIDDLEWARE", true);
          bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
          intent.putExtras(bundle);
        } else {
          return;
        }
        startActivity(intent);
      }
    }).show();
  }

  private void showSubmitVisitSnackbar() {
    // The check-out panel is hidden so that submitting goes only through the snackbar's SUBMIT
    // action.
    binding.checkOutLayout.setVisibility(View.GONE);
    Snackbar.make(
        binding.getRoot(),
        getResources().getString(R.string.snackbar_submit_visit),
        Snackbar.LENGTH_INDEFINITE
    ).setAction("SUBMIT", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The action repeats the check-out position and distance checks before starting the
        // summary or confirmation step.
        if (validateCheckOut()) {
          startVisitAdd();
        }
      }
    }).show();
  }

  private void requestLocationSettings() {
    if (googleApiClient != null && locationRequest != null) {
      // The first call sets the pending flag and proceeds; later calls return until the flag is
      // cleared by success or by regaining window focus.
      if (!isLocationRequestPending) {
        isLocationRequestPending = true;
      } else {
        return;
      }
      LocationSettingsRequest.Builder builder =
          new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
      // Asks for the enable-location dialog to be shown without a "never" option.
      builder.setAlwaysShow(true);
      LocationServices.SettingsApi.checkLocationSettings(
              googleApiClient,
              builder.build()
          ).setResultCallback(new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult result) {
          final Status status = result.getStatus();
          switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
              // Any other status code leaves the pending flag set, so no new check starts until
              // the window regains focus.
              isLocationRequestPending = false;
              // all location settings are satisfied
              break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
              // Location settings are not satisfied, but this can be fixed by showing the user
              // a dialog to enable location from settings
              try {
                // Shows the system dialog for enabling location, under request code 104; its
                // answer changes window focus, which re-arms the check through
                // onWindowFocusGained.
                status.startResolutionForResult(
                    requireActivity(),
                    locationRequestCode
                );
              } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
              }
              break;
          }
        }
      });
    }
  }
}
