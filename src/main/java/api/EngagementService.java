/*
 * Declares the engagement endpoints. All three POST a body and share one reply type,
 * BaseMicroServiceAddResponse. Only building the Call sends nothing.
 */
package api;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's engagement (visit) calls (Retrofit).
 */
public interface EngagementService {
	/**
	 * Opens a visit. CheckInUseCase sends it.
	 */
	@POST("api/engagements/check-in")
	Call<BaseMicroServiceAddResponse> checkIn(@Body EngagementCheckInRequestDto request);

	/**
	 * Closes a visit. CheckOutUseCase sends it.
	 */
	@POST("api/engagements/check-out")
	Call<BaseMicroServiceAddResponse> checkOut(@Body EngagementCheckOutRequestDto request);

	@POST("api/engagements")
	Call<BaseMicroServiceAddResponse> addEngagement(@Body EngagementDTO engagement);
}
