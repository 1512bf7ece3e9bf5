/*
 * Declares the project endpoints. Three read data and two change a project; the two changes reply
 * with a BaseResponse. Each {id} in a path is filled from the Long argument.
 */
package api;

import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.dto.ProjectLastVisitOrderRequest;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.ProjectLastVisitOrderResponseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's project (site) calls (Retrofit).
 */
public interface ProjectService {
	@GET("api/projects")
	Call<List<ProjectDTO>> getProjects();

	@GET("api/projects/{id}")
	Call<ProjectDTO> getProject(@Path("id") Long id);

	@POST("api/projects/last-visit-orders")
	Call<ProjectLastVisitOrderResponseData> getLastVisitOrders(@Body ProjectLastVisitOrderRequest request);

	/**
	 * approved travels as a query parameter, not in the body. Retrofit leaves a null Boolean out
	 * of the URL.
	 */
	@POST("api/projects/{id}/approval")
	Call<BaseResponse> setApproval(@Path("id") Long id, @Query("approved") Boolean approved);

	/**
	 * The whole ProjectDTO is sent as the body, with the new location and image set on it.
	 */
	@POST("api/projects/{id}/location-image")
	Call<BaseResponse> updateLocationAndImage(@Path("id") Long id, @Body ProjectDTO project);
}
