package j3;

import android.content.Context;

import com.dalveno.generic.dto.DistributorLastVisitOrderDto;
import com.dalveno.generic.dto.DistributorLastVisitOrderRequest;

import java.util.List;

import api.DistributorService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Distributor last visits from the list: last visit and order per distributor of the market
 * (List of DistributorLastVisitOrderDto).
 */
public class LastVisitOrderRequest extends ServerCall<List<DistributorLastVisitOrderDto>> {
	public static final String TAG = "LastVisitOrderRequest";

	public LastVisitOrderRequest(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void submit(DistributorLastVisitOrderRequest request) {
		send(DistributorService.class, service -> service.getLastVisitOrders(request));
	}
}
