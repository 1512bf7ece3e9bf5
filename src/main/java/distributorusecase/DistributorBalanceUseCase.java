/*
 * Asks DistributorService.getBalance for one distributor's balance through ServerCall, expecting
 * DistributorBalanceResponseData; the listener given at construction goes to ServerCall with the
 * tag.
 */
package distributorusecase;

import android.content.Context;

import com.dalveno.generic.response.DistributorBalanceResponseData;

import api.DistributorService;
import network.ServerCall;
import network.UseCaseListener;

/**
 * Balance: a distributor's balance and credit limit.
 */
public class DistributorBalanceUseCase extends ServerCall<DistributorBalanceResponseData> {
	public static final String TAG = "DistributorBalanceUseCase";

	public DistributorBalanceUseCase(Context context, UseCaseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * The id is captured as given, so null reaches the service call unchanged.
	 */
	public void execute(Long distributorId) {
		send(DistributorService.class, service -> service.getBalance(distributorId));
	}
}
