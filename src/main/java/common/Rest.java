/*
 * Sends requests to a server over HTTP with the Apache client. Post turns a map into JSON with
 * Gson and posts it with basic auth and optional retries. UploadFile streams a file as the body
 * and carries the JSON map in a DataItem header. Both public methods treat a body whose unquoted
 * text starts with "E:" as a server error and throw CustomServerException with the rest of that
 * text. Each call builds its own client and shuts its connection manager down when done, so calls
 * share no connection state.
 */
package common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import server.CountingInputStreamEntity;

public class Rest {
	public static final String AUTH_USER = "<AUTH_USER>";
	public static final String AUTH_PASS = "<AUTH_PASS>";

	/**
	 * Returns the raw response body. The content length comes from reqFile.length() and chunking
	 * is off, so the request declares a fixed length. The listener is handed to the entity that
	 * streams the file.
	 */
	public static String UploadFile(String url, HashMap<String, Object> reqParams, File reqFile,
								CountingInputStreamEntity.IUploadListener listener) throws Exception {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String reqJson = gson.toJson(reqParams);

		HttpClient httpclient = null;
		FileInputStream fileStream = null;
		try {
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("DataItem", reqJson);
			fileStream = new FileInputStream(reqFile);
			CountingInputStreamEntity reqEntity = new CountingInputStreamEntity(fileStream, reqFile.length());
			reqEntity.setUploadListener(listener);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(false);
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			String jsonrtn = EntityUtils.toString(response.getEntity());
			// The error test counts "[]", or a body of at most one character after removing
			// quotes, as success; this also keeps substring(0, 2) in range. For example, "\"E:Bad
			// id\"" becomes E:Bad id and throws with the message Bad id.
			boolean error = jsonrtn.equals("[]") || jsonrtn.replace("\"", "").length() <= 1 ? false : jsonrtn.replace("\"", "").substring(0, 2).equals("E:");
			if (error) {
				throw new CustomServerException(jsonrtn.replace("\"", "").substring(2));
			} else {
				return jsonrtn;
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The file is closed here so its handle is released even when execute or the error
			// check throws.
			if (fileStream != null) fileStream.close();
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

    public static String Post(String url, HashMap<String, Object> reqParams, boolean useHeavyTimeout, boolean retryIfFailed) throws Exception {
	    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String reqJson = gson.toJson(reqParams);

		// failedCounts rises before each try. With retries on, there are at most three attempts
		// with 5-second pauses between them, so about 10 seconds of waiting pass before the third
		// failure is rethrown. With retries off, the first failure is rethrown.
		int failedCounts = 0;
		String jsonrtn = "";
		while (true) {
			failedCounts++;
			try {
				jsonrtn = Post(url, reqJson, useHeavyTimeout);
				break;
			} catch (Exception ex) {
				if (retryIfFailed == false) throw ex;
				if (failedCounts == 3) throw ex;
				else {
                    Thread.sleep(5000);
                }
			}
		}
		// This runs only after an HTTP call succeeded, and uses the same unquoted "E:" rule as
		// UploadFile.
		boolean error = jsonrtn.equals("[]") || jsonrtn.replace("\"", "").length() <= 1 ? false : jsonrtn.replace("\"", "").substring(0, 2).equals("E:");
        if (error) {
            throw new CustomServerException(jsonrtn.replace("\"", "").substring(2));
        } else {
            return jsonrtn;
        }
    }

    private static String Post(String url, String reqJson, boolean useHeavyTimeout) throws Exception {
        HttpClient httpclient = null;
        try {
			// The connect and read timeouts are both 60 s for heavy requests and 25 s otherwise.
			int timeoutConnection = useHeavyTimeout ? 60 * 1000 : 25 * 1000;
			int timeoutSocket = useHeavyTimeout ? 60 * 1000 : 25 * 1000;
            HttpPost httpPost = new HttpPost(new URI(url));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            httpclient = new DefaultHttpClient(httpParameters);
			StringEntity se = new StringEntity(reqJson, "UTF-8");
            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);

            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(AUTH_USER, AUTH_PASS);
            // The Basic Authorization header is computed and attached up front, so the first
            // request already carries credentials without waiting for a 401 challenge.
            Header authorizationHeader = new BasicScheme().authenticate(credentials, httpPost);
            httpPost.addHeader(authorizationHeader);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream == null) {
                throw new Exception("Unexpected Error!");
            }
            // The body is read before the status is checked, so a non-200 response can carry it as
            // the HttpResponseException message. A missing status line is treated as success.
            String result = convertInputStreamToString(inputStream);
            StatusLine sl = httpResponse.getStatusLine();
            if (sl == null || sl.getStatusCode() == 200) {
                return result;
            } else {
                throw new HttpResponseException(sl.getStatusCode(), result);
            }
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped. The reader uses the default
     * charset, and the stream is closed afterwards.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }
}
