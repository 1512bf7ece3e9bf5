/*
 * Stand-in for Firebase Analytics (not our code): logEvent records each event in memory, for
 * tests to read, and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private final Context applicationContext;
	private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

	private FirebaseAnalytics(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/** One instance per application (a new test's application starts with no events). */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (instance == null || instance.applicationContext != applicationContext) {
			instance = new FirebaseAnalytics(applicationContext);
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
	}

	/** The events logged so far, oldest first: name and parameters. */
	public List<Pair<String, Bundle>> getLoggedEvents() {
		return loggedEvents;
	}

	public static class Param {
		public static final String SCREEN_CLASS = "screen_class";
	}

	public static class Event {
		public static final String SCREEN_VIEW = "screen_view";
	}
}
