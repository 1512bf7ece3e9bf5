/*
 * Posts a refresh-token grant as form fields to oauth/token. The caller runs the returned Call to
 * get a TokenResponse.
 */
package api;

import com.dalveno.generic.response.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's token call (Retrofit).
 */
public interface AuthService {
	@FormUrlEncoded
	@POST("oauth/token")
	Call<TokenResponse> refreshToken(@Field("grant_type") String grantType,
			@Field("refresh_token") String refreshToken);
}
