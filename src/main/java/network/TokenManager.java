package network;

import android.content.Context;

import com.dalveno.generic.response.TokenResponse;

import api.AuthService;
import helper.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.PreferenceUtil;

/**
 * Renews the access token with the stored refresh token and stores the new pair.
 */
public class TokenManager {

	/**
	 * Asynchronous: the new token is stored when the server answers; a failure leaves the stored
	 * tokens as they were.
	 */
	public static void refreshToken(Context context) {
		Context appContext = context.getApplicationContext();
		String refreshToken = PreferenceUtil.getString(appContext, PreferenceUtil.KEY_REFRESH_TOKEN, null);
		ApiClient.getRetrofit(appContext).create(AuthService.class)
				.refreshToken("refresh_token", refreshToken)
				.enqueue(new Callback<TokenResponse>() {
					@Override
					public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
						TokenResponse token = response.body();
						if (!response.isSuccessful() || token == null || token.getAccessToken() == null) {
							return;
						}
						PreferenceUtil.putString(appContext, PreferenceUtil.KEY_ACCESS_TOKEN, token.getAccessToken());
						if (token.getRefreshToken() != null) {
							PreferenceUtil.putString(appContext, PreferenceUtil.KEY_REFRESH_TOKEN, token.getRefreshToken());
						}
					}

					@Override
					public void onFailure(Call<TokenResponse> call, Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}
}
