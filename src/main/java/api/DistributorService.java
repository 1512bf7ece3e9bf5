/*
 * Declares the distributor endpoints. Each method only builds a Retrofit Call, and nothing is sent
 * until the caller executes or enqueues it. Each {id} in a path is filled from the Long argument.
 */
package api;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorLastVisitOrderDto;
import com.dalveno.generic.dto.DistributorLastVisitOrderRequest;
import com.dalveno.generic.response.DistributorBalanceResponseData;
import com.dalveno.generic.response.DistributorDetailsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The server's distributor calls (Retrofit).
 */
public interface DistributorService {
	@GET("api/distributors")
	Call<List<DistributorDTO>> getDistributors();

	@GET("api/distributors/{id}")
	Call<DistributorDetailsResponse> getDistributorDetails(@Path("id") Long id);

	@GET("api/distributors/{id}/balance")
	Call<DistributorBalanceResponseData> getBalance(@Path("id") Long id);

	/**
	 * A POST because the query goes in the request body. The reply is a plain list rather than a
	 * wrapped response.
	 */
	@POST("api/distributors/last-visit-orders")
	Call<List<DistributorLastVisitOrderDto>> getLastVisitOrders(@Body DistributorLastVisitOrderRequest request);
}
