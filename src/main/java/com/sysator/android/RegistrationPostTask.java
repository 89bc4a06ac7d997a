/*
 * Posts a JSON string to a URL on a background thread and shows the server's reply as HTML in the
 * sign-in activity's web view. The task is executed with the URL first and the body second.
 * doInBackground passes both to postJson, which returns the URL and the reply as a pair.
 * onPostExecute then loads that reply on the main thread, using the URL as its base.
 */
package com.sysator.android;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class RegistrationPostTask extends AsyncTask<String, Void, String[]> {
	final SignInWebViewActivity activity;
	
	RegistrationPostTask(SignInWebViewActivity activity) {
		this.activity = activity;
		
	}
	
	/**
	 * Returns null on any IOException, including the HttpResponseException that
	 * BasicResponseHandler throws for a status of 300 or more.
	 */
	private static String[] postJson(String ... params) {
		String jsonResp = null;

		try { 
			String urlStr = params[0];
			String data = params[1];

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(urlStr); 
			httpPost.setEntity(new StringEntity(data));
			httpPost.setHeader("Content-type", "application/json");

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			HttpResponse response = httpClient.execute( httpPost );

			jsonResp = responseHandler.handleResponse(response);
		}
		catch (IOException e) {
			return null;

		}
		String[] result = {params[0], jsonResp};	
		return result;
	}

	@Override
	protected String[] doInBackground(String... params) {
		return postJson(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		// A failed post or a missing web view leaves the current page unchanged.
		if (result != null && activity.webView != null) {
			activity.webView.loadDataWithBaseURL(result[0], result[1], "text/html", "utf-8", null);	
		}
	}
}
