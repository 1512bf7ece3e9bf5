package com.dalveno.generic.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.google.gson.Gson;

import java.util.Calendar;

import api.EngagementService;
import helper.ApiClient;
import network.TokenManager;
import offline.OfflineEngagement;
import retrofit2.Response;
import storage.OfflineStore;
import util.DateUtil;

/**
 * Sends the engagements saved offline through the engagement-add call, one at a time, and deletes
 * each one the server took. When any call fails the rest stay stored and the work asks to be
 * retried.
 */
public class VisitWorker extends Worker {

	public VisitWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		OfflineStore store = new OfflineStore(context);
		Gson gson = new Gson();
		boolean failed = false;
		for (OfflineEngagement item : store.getAll()) {
			try {
				EngagementDTO engagement = gson.fromJson(item.getJson(), EngagementDTO.class);
				if (engagement.getVisitFor() == null) {
					engagement.setVisitFor(item.getVisitFor());
				}
				// Seconds the engagement waited since its check-out.
				Calendar checkOut = DateUtil.parseCalendar(engagement.getCheckOutTime());
				if (checkOut != null) {
					engagement.setAgeBeforeRequest((System.currentTimeMillis() - checkOut.getTimeInMillis()) / 1000);
				}
				Response<BaseMicroServiceAddResponse> response = ApiClient.getRetrofit(context)
						.create(EngagementService.class).addEngagement(engagement).execute();
				BaseMicroServiceAddResponse body = response.body();
				if (response.isSuccessful() && body != null
						&& (body.getStatusCode() == 0 || body.getStatusCode() == 200)) {
					store.delete(item);
				} else {
					if (response.code() == 401) {
						TokenManager.refreshToken(context);
					}
					failed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
		return failed ? Result.retry() : Result.success();
	}
}
