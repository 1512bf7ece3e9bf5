package com.dalveno.generic.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the token refresh: the new access token and the refresh token to use next time.
 */
public class TokenResponse {
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("refresh_token")
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
