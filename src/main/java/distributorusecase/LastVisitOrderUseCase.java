package distributorusecase;

import android.content.Context;

import com.dalveno.generic.dto.DistributorLastVisitOrderDto;
import com.dalveno.generic.dto.DistributorLastVisitOrderRequest;

import java.util.List;

import api.DistributorService;
import network.ServerCall;
import network.UseCaseListener;

/**
 * Distributor last visits from the details: last visit and order per distributor of the market
 * (List of DistributorLastVisitOrderDto).
 */
public class LastVisitOrderUseCase extends ServerCall<List<DistributorLastVisitOrderDto>> {
	public static final String TAG = "LastVisitOrderUseCase";

	public LastVisitOrderUseCase(Context context, UseCaseListener listener) {
		super(context, TAG, listener);
	}

	public void execute(DistributorLastVisitOrderRequest request) {
		send(DistributorService.class, service -> service.getLastVisitOrders(request));
	}
}
