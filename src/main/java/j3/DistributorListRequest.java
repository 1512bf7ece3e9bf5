/*
 * Fetches the distributor list through ServerCall: fetch sends DistributorService.getDistributors,
 * and the listener receives an ApiResponse tagged with TAG that holds the list, or an ApiError
 * when the call fails.
 */
package j3;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;

import java.util.List;

import api.DistributorService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Distributor list: the user's distributors (List of DistributorDTO).
 */
public class DistributorListRequest extends ServerCall<List<DistributorDTO>> {
	public static final String TAG = "DistributorListRequest";

	public DistributorListRequest(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void fetch() {
		send(DistributorService.class, DistributorService::getDistributors);
	}
}
