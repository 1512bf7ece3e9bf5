package network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalveno.generic.response.BaseResponse;
import com.dalveno.navanaWelding.R;
import com.google.gson.Gson;

import helper.ApiClient;
import k2.UpdateError;
import k2.UpdateListener;
import k2.UpdateResult;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import task.TaskCallback;
import task.TaskError;
import task.TaskResult;
import util.CommonUtil;

/**
 * One server call (Retrofit, through ApiClient), the base of every task, request and use case.
 * A subclass picks its call and its TAG/ACTION; this class shows a progress dialog while the call
 * runs (unless turned off), and hands the listener the result data, or, when the server can't be
 * reached, answers with an HTTP error or an error status in its body, the listener family's error
 * type. Listeners are called on the main thread.
 */
public abstract class ServerCall<T> {

	/**
	 * Makes the call from a Retrofit service.
	 */
	protected interface Request<S, T> {
		Call<T> call(S service);
	}

	/**
	 * Hands an outcome to the listener of one family.
	 */
	private interface Reply {
		void success(Object data);

		void failure(String message, int code);
	}

	private final Context context;
	private final Reply reply;
	private boolean showProgress = true;
	private ProgressDialog progressDialog;

	protected ServerCall(Context context, String tag, ResponseListener listener) {
		this(context, new Reply() {
			@Override
			public void success(Object data) {
				if (listener != null) listener.onResponse(new ApiResponse(tag, data));
			}

			@Override
			public void failure(String message, int code) {
				success(new ApiError(message, code));
			}
		});
	}

	protected ServerCall(Context context, String action, TaskCallback callback) {
		this(context, new Reply() {
			@Override
			public void success(Object data) {
				if (callback != null) callback.onTaskResult(new TaskResult(action, data));
			}

			@Override
			public void failure(String message, int code) {
				success(new TaskError(message, code));
			}
		});
	}

	protected ServerCall(Context context, String tag, UseCaseListener listener) {
		this(context, new Reply() {
			@Override
			public void success(Object data) {
				if (listener != null) listener.onResult(new UseCaseResult(tag, data));
			}

			@Override
			public void failure(String message, int code) {
				success(new ErrorData(message, code));
			}
		});
	}

	protected ServerCall(Context context, String successStatus, String failedStatus,
			UpdateListener listener) {
		this(context, new Reply() {
			@Override
			public void success(Object data) {
				if (listener != null) listener.onUpdateResult(new UpdateResult(successStatus, data));
			}

			@Override
			public void failure(String message, int code) {
				if (listener != null) {
					listener.onUpdateResult(new UpdateResult(failedStatus, new UpdateError(message, code)));
				}
			}
		});
	}

	private ServerCall(Context context, Reply reply) {
		this.context = context;
		this.reply = reply;
	}

	public void setShowLoading(boolean showLoading) {
		this.showProgress = showLoading;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * The data handed to the listener for a successful reply; the reply itself unless a subclass
	 * says otherwise. Runs on the main thread.
	 */
	protected Object toData(T body) {
		return body;
	}

	/**
	 * Sends the call made from the given service.
	 */
	protected <S> void send(Class<S> serviceType, Request<S, T> request) {
		Call<T> call;
		try {
			call = request.call(ApiClient.getRetrofit(context).create(serviceType));
		} catch (RuntimeException e) {
			String message = e.getMessage();
			new Handler(Looper.getMainLooper()).post(() -> reply.failure(message, 0));
			return;
		}
		showProgress();
		call.enqueue(new Callback<T>() {
			@Override
			public void onResponse(Call<T> call, Response<T> response) {
				hideProgress();
				T body = response.body();
				if (!response.isSuccessful() || body == null) {
					onHttpError(response);
				} else if (body instanceof BaseResponse && isErrorStatus((BaseResponse) body)) {
					onErrorStatus((BaseResponse) body);
				} else {
					reply.success(toData(body));
				}
			}

			@Override
			public void onFailure(Call<T> call, Throwable throwable) {
				hideProgress();
				reply.failure(context.getString(R.string.common_network_error_message), 0);
			}
		});
	}

	/**
	 * A reply without a status counts as fine.
	 */
	private static boolean isErrorStatus(BaseResponse body) {
		return (body.getStatusCode() != 0 && body.getStatusCode() != 200)
				|| CommonUtil.isEqual(body.getError(), "invalid_token");
	}

	private void onHttpError(Response<T> response) {
		BaseResponse error = null;
		try {
			error = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
		} catch (Exception e) {
			// no readable error body
		}
		if (error == null) {
			error = new BaseResponse();
		}
		error.setStatusCode(response.code());
		onErrorStatus(error);
	}

	/**
	 * An expired token is renewed (the caller may try again); otherwise the server's message, or
	 * the generic one, is handed on.
	 */
	private void onErrorStatus(BaseResponse error) {
		if (error.getStatusCode() == 401 || CommonUtil.isEqual(error.getError(), "invalid_token")) {
			TokenManager.refreshToken(context);
			reply.failure(context.getString(R.string.common_refresh_token_updated), error.getStatusCode());
			return;
		}
		String message = CommonUtil.isBlank(error.getStatusMessage())
				? context.getString(R.string.common_internal_server_error)
				: error.getStatusMessage();
		reply.failure(message, error.getStatusCode());
	}

	private void showProgress() {
		if (!showProgress || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string.progress_dialog_message), true, false);
	}

	private void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// the window is already gone
		}
		progressDialog = null;
	}
}
