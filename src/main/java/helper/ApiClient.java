package helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import util.CommonUtil;
import util.PreferenceUtil;

/**
 * Builds the Retrofit client for the server whose address sign-in stored (PreferenceUtil.KEY_BASE_URL).
 * Every request carries the stored access token; callbacks run on the main thread.
 */
public class ApiClient {
	private static Context appContext;
	private static Retrofit retrofit;
	private static String retrofitBaseUrl;

	/**
	 * Throws IllegalStateException when no server address is stored.
	 */
	public static synchronized Retrofit getRetrofit(Context context) {
		appContext = context.getApplicationContext();
		String baseUrl = PreferenceUtil.getString(appContext, PreferenceUtil.KEY_BASE_URL, null);
		if (CommonUtil.isBlank(baseUrl)) {
			throw new IllegalStateException("No server address stored");
		}
		if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
			OkHttpClient client = new OkHttpClient.Builder()
					.addInterceptor(chain -> chain.proceed(withToken(chain.request())))
					.build();
			retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.callbackExecutor(new Handler(Looper.getMainLooper())::post)
					.build();
			retrofitBaseUrl = baseUrl;
		}
		return retrofit;
	}

	private static Request withToken(Request request) {
		String token = PreferenceUtil.getString(appContext, PreferenceUtil.KEY_ACCESS_TOKEN, null);
		if (token == null) {
			return request;
		}
		return request.newBuilder().header("Authorization", "Bearer " + token).build();
	}
}
