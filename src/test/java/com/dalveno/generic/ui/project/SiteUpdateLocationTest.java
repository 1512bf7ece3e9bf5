/*
 * Drives the site location and image update screen inside HomeActivity through the shared
 * AppHarness, which supplies the device fix, a fake server and looper helpers. The first test
 * opens the screen with the project view model's current site and feeds one fix. It answers the
 * camera and gallery requests with generated single-colour images, then submits. It checks the
 * JSON the server received and the details screen after going back. The second test checks the
 * order of the submit checks (id, then location, then image) and that fixes are ignored while the
 * activity is stopped.
 */
package com.dalveno.generic.ui.project;

import static com.dalveno.generic.ui.project.SiteDetailsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import app.AppHarness;
import entity.Visit;

/** The site location and image update screen, as HomeActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteUpdateLocationTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so every test gets its own harness,
	 * server state and location feed.
	 */
	final AppHarness h = new AppHarness();

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void sendsTheFixAndPickedImageThenTheDetailsShowTheNewLocation() throws Exception {
		// open, current, text, toast and the dialog helpers come from the static import of
		// SiteDetailsTest; the site handed to the update screen is the Visit the project view
		// model already holds.
		HomeActivity a = open(h, 1);
		Visit site = new ViewModelProvider(current(a)).get(ProjectViewModel.class).getSiteLiveData().getValue();
		Bundle args = new Bundle();
		// The update screen reads its site from the "site" argument; in the second test an empty
		// Bundle leads to the id check.
		args.putSerializable("site", site);
		Navigation.findNavController(a, R.id.my_nav_host_fragment).navigate(R.id.dest_site_update_location, args);
		// Lets the navigation finish so the update screen's views exist before the fix is sent.
		AppHarness.idle();
		h.setLocation(23.79, 90.41);
		// The position text shows six decimals, so 23.79 reads as 23.790000.
		assertEquals("Position: 23.790000, 90.410000", text(a, R.id.map_position_text));

		a.findViewById(R.id.camera_button).performClick();
		// The camera click must start an activity for result; the test answers that same intent so
		// the screen's result handler runs.
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The red image is written to images/capture.jpg in the cache dir before the result
		// arrives, and the result carries no data Intent, so the red preview shows the screen read
		// the capture from that file.
		image(new File(a.getCacheDir(), "images/capture.jpg"), Color.RED);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(Color.RED, previewColor(a));

		a.findViewById(R.id.gallery_button).performClick();
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		File picked = image(new File(a.getCacheDir(), "picked.png"), Color.BLUE);
		// The gallery result passes the picked file as the Intent's data Uri; a blue preview shows
		// it replaced the camera image.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Color.BLUE, previewColor(a));

		a.findViewById(R.id.submit_button).performClick();
		// Submitting is asynchronous; waitFor polls until the success dialog shows, and only then
		// are the server's recorded updates read.
		AppHarness.waitFor(() -> dialogMessage().equals(a.getString(R.string.update_successful)));
		JsonObject update = h.server.locationUpdates().get(0);
		assertEquals(1L, update.get("projectId").getAsLong());
		assertEquals(23.79, update.get("latitude").getAsDouble(), 0);
		assertEquals(90.41, update.get("longitude").getAsDouble(), 0);
		// The image goes up as a JPEG data URI although the picked file is a PNG.
		assertTrue(update.get("image").getAsString().startsWith("data:image/jpeg;base64,"));
		// The stored project's image becomes a path under images/ on the server side.
		assertTrue(h.server.project(1).get("image").getAsString().startsWith("images/"));

		confirmDialog();
		a.onBackPressed();
		AppHarness.idle();
		// After closing the dialog and going back, the details screen must show the new
		// coordinates joined by a comma; waitFor covers its reload.
		AppHarness.waitFor(() -> text(a, R.id.location_text).equals("23.79, 90.41"));
	}

	@Test
	public void submitAsksForTheIdThenTheLocationThenTheImage() {
		// With no site argument, submit stops at the id check before looking at location or image.
		HomeActivity a = hop(h, R.id.dest_site_update_location, new Bundle()).get();
		a.findViewById(R.id.submit_button).performClick();
		assertEquals(a.getString(R.string.id_validation), toast());

		Visit site = new Visit();
		site.setId(1L);
		Bundle args = new Bundle();
		args.putSerializable("site", site);
		// This second activity holds a site with id 1 but has no fix yet, so submit stops at the
		// location check; the controller is kept to move it through pause, stop, start and resume.
		ActivityController<HomeActivity> controller = hop(h, R.id.dest_site_update_location, args);
		HomeActivity b = controller.get();
		b.findViewById(R.id.submit_button).performClick();
		assertEquals(b.getString(R.string.location_validation), toast());
		h.setLocation(23.79, 90.41);
		// No fix is taken while the screen is stopped; back on screen the fixes come again.
		controller.pause().stop();
		// This fix arrives while the activity is stopped and must not reach the screen, so the
		// text still shows the earlier 23.79 fix.
		h.setLocation(23.70, 90.30);
		assertEquals("Position: 23.790000, 90.410000", text(b, R.id.map_position_text));
		controller.start().resume();
		AppHarness.idle();
		// After start and resume the same coordinates are sent again and now show.
		h.setLocation(23.70, 90.30);
		assertEquals("Position: 23.700000, 90.300000", text(b, R.id.map_position_text));
		// Restores a fix before the last submit; with id and location present, only the image is
		// missing.
		h.setLocation(23.79, 90.41);
		b.findViewById(R.id.submit_button).performClick();
		assertEquals(b.getString(R.string.image_validation), toast());
		// Nothing reaches the server while any of the three checks fails.
		assertTrue(h.server.locationUpdates().isEmpty());
	}

	/**
	 * Writes a 40 by 30 PNG of one colour, creating parent folders such as images/ first; PNG is
	 * lossless, so every pixel keeps the exact colour.
	 */
	private static File image(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int previewColor(HomeActivity a) {
		// Pixel (20, 15) is the middle of the 40 by 30 bitmaps that image writes; the cast expects
		// the preview to hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(20, 15);
	}
}
