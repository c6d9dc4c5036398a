package com.uservoice.uservoicesdk.ekm;

/**
 * Callback with response status information for asynchronous EKM API call.
 * 
 */
public abstract class EKMApiCallback<T> {

	/**
	 * Need to be overridden for onSuccess callback, contains result
	 * object.
	 */
	public abstract void onSuccess(T result);
	
	/**
	 * By default isCache is ignored. A callback that does not override this cannot tell a cached
	 * result from a fresh one, and may receive onSuccess twice for one call.
	 */
	public void onSuccess(T result, boolean isCache){
		onSuccess(result);
	}

	/**
	 * Need to be overridden for onFail callback, respond response code
	 * and response message when EKM API call failed.
	 */
	public abstract void onFail(Response response);
	
	/**
	 * Inner class, so an instance needs an enclosing callback (callback.new Response()). Codes 1
	 * to 4 are local failures, 0 means unset, and any other value is the server's HTTP status.
	 */
	public class Response {
		public static final int NA_RESPONSE_CODE = 0;
		public static final int HTTP_CONNECTION_ERROR_RESPONSE_CODE = 1;
		public static final int MALFORMED_URL_RESPONSE_CODE = 2;
		public static final int PARSE_JSON_ERROR_RESPONSE_CODE = 3;
		public static final int INVALID_JSON_DATA_RESPONSE_CODE = 4;

		public static final String NA_RESPONSE_MESSAGE = "";
		public static final String HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE = "HTTP connection failed!";
		public static final String MALFORMED_URL_RESPONSE_MESSAGE = "Malformed URL!";
		public static final String PARSE_JSON_ERROR_RESPONSE_MESSAGE = "Parse JSON error!";
		public static final String INVALID_JSON_DATA_RESPONSE_MESSAGE = "Invalid JSON data!";

		private int mResponseCode = NA_RESPONSE_CODE;
		private String mResponseMessage = NA_RESPONSE_MESSAGE;

		public Response() {
		}

		public Response(int responseCode, String responseMessage) {
			mResponseCode = responseCode;
			mResponseMessage = responseMessage;
		}

		public void setResponseCode(int responseCode) {
			mResponseCode = responseCode;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public void setResponseMessage(String responseMessage) {
			mResponseMessage = responseMessage;
		}

		public String getResponseMessage() {
			return mResponseMessage;
		}
	}
}
