/*
 * Fetches text over plain HTTP through one static Apache HttpClient built once in the static
 * initializer, so every instance shares its connections. getMagazine and getIssueXml both go
 * through makeRequest. makeRequest adds the token query parameter and sends a GET with a fixed
 * mobile User-Agent. It returns the response body as a string, or throws IOException on any status
 * other than 200. generateIssueUrl only builds an issue URL and does not fetch it.
 */
package com.minenia.MentalFitness.api.network;

import android.util.Log;

import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.utils.IOUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TEClient {
	public static final String TAG = "TEClient";
	
	// The identity of the API consumer to remote servers
	protected static String USERAGENT_IPHONE = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";

	// Shared HTTP client for all requests
	protected static DefaultHttpClient httpClient;

	// Connection and socket timeouts in milliseconds
	protected static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Both timeouts are in milliseconds: 5 s to connect and 20 s of silence while reading.
	 */
	protected static final int SOCKET_TIMEOUT = 20000;

	static {

		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(httpParams, true);

		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

		SchemeRegistry schReg = new SchemeRegistry();
		// Only the "http" scheme is registered, on port 80.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// The thread-safe connection manager lets several threads use the shared httpClient at the
		// same time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParams, schReg);
		httpClient = new DefaultHttpClient(conMgr, httpParams);
	}
	
    /**
     * Callback that receives the amount completed out of the total.
     */
    public interface DownloadListener{
    	
    	public void progress(long complete, long total);
    }
	

	public TEClient() {
		super();
	}
	
	public String getMagazine() throws IOException {
		// The app id is appended straight after the base URL with no separator.
		String url = TEApplication.WEBSERVICE_BASE_URL + TEApplication.APP_ID;
		return makeRequest(url);
	}
	
	public String getIssueXml(String url) throws IOException {
		return makeRequest(url);
	}	
	
	public String generateIssueUrl(int issueId){
	
		// Issue 15 gives ".../issues/xml/15", which can then be passed to getIssueXml.
		String url = "http://publisher.example/issues/xml/" + issueId;

		return url;
	}

	/**
	 * Appends "?token=", so the given url must not already carry a query string.
	 */
	protected static String makeRequest(String url) throws IOException {
		
		// the token is kept out of the logged url
		String requestUrl = url + "?token=" + TEApplication.TOKEN;

		Log.v(TAG, "make request to url " + url);

		HttpGet httpRequest = new HttpGet(requestUrl);
		httpRequest.setHeader("User-Agent", USERAGENT_IPHONE);
		HttpResponse httpResponse = httpClient.execute(httpRequest);

		int httpResponseStatus = httpResponse.getStatusLine().getStatusCode();

		if (httpResponseStatus != HttpStatus.SC_OK) {
			Log.d(TAG, "response with bad status code " + httpResponseStatus
					+ " for request to url " + url);
			
			// The error body is read and logged before throwing, and the IOException carries only
			// the status code.
			String responseData = IOUtils.inputToString(httpResponse.getEntity().getContent());
			Log.d(TAG, "response data " + responseData);
			throw new IOException("bad status " + httpResponse.getStatusLine().getStatusCode());
		} else {
			// A 200 response is returned as the whole body converted to a String by IOUtils.
			String responseData = IOUtils.inputToString(httpResponse.getEntity().getContent());
			return responseData;
		}
	}


}
