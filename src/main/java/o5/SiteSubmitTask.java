/*
 * Sends a project's new coordinates and image through ServerCall's update form: the listener gets
 * an UpdateResult with STATUS_SUCCESS and the BaseResponse, or STATUS_FAILED with an UpdateError.
 */
package o5;

import android.content.Context;

import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.response.BaseResponse;

import api.ProjectService;
import k2.UpdateListener;
import network.ServerCall;

/**
 * Site location and image update: sends a project's new coordinates and image.
 */
public class SiteSubmitTask extends ServerCall<BaseResponse> {
	public static final String STATUS_SUCCESS = "SUCCESS";
	public static final String STATUS_FAILED = "FAILED";

	public SiteSubmitTask(Context context, UpdateListener listener) {
		super(context, STATUS_SUCCESS, STATUS_FAILED, listener);
	}

	/**
	 * The project id is read from the DTO itself, so site must not be null.
	 */
	public void submit(ProjectDTO site) {
		send(ProjectService.class, service -> service.updateLocationAndImage(site.getId(), site));
	}
}
