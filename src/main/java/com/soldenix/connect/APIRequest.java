/*
 * Sends an API call as an HTTP POST to the XML resource root URL, parses the XML reply with SAX
 * into the configured APIHandler, and reports back through APIRequestInterface. The handler,
 * method and params are set through the setters before execute is called. The listener gets
 * apiResultPreExecute when the request starts, then apiResultPostExecute followed by
 * apiResultCallback on both success and failure. execute itself returns at once with the shared
 * apiResult field. On success the callback receives a separate APIResult built from the parse, not
 * that returned object.
 */
package com.soldenix.connect;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class APIRequest {

    private APIHandler apiHandler;

    private String apiMethod;
    private HashMap<String, String> apiParams;

    /**
     * Returned by execute and reused by onFailure. Its code stays at the APIResult default until a
     * path sets it.
     */
    final APIResult apiResult = new APIResult();
    private final APIRequestInterface apiResponse;
    /**
     * Held weakly so a pending request does not keep the Context alive; a cleared reference is
     * treated like being offline.
     */
    private final WeakReference<Context> contextWeakReference;

    APIRequest(final WeakReference<Context> contextWeakReference, final APIRequestInterface apiResponse) {
        this.contextWeakReference = contextWeakReference;
        this.apiResponse = apiResponse;
    }

    public void setApiHandler(final APIHandler apiHandler) { this.apiHandler = apiHandler; }
    public void setApiMethod(final String apiMethod) { this.apiMethod = apiMethod; }
    public void setApiParams(final HashMap<String, String> apiParams) { this.apiParams = apiParams; }

    /**
     * The HTTP call completes asynchronously, so the returned object only reflects the offline
     * check; parse results arrive later through apiResultCallback.
     */
    public APIResult execute() {
        
        final Context mContext = this.contextWeakReference.get();
        // Covers a missing Context and no connectivity. This branch invokes no listener callback,
        // so the caller has to check the returned code.
        if (mContext == null || NetworkStatus.getInstance(mContext.getApplicationContext()).isOnline(mContext.getApplicationContext()) == false) {
            apiResult.setApiResultCode(AppConstants.STATUS_NETWORK);
        } else {

            final RequestParams params = new RequestParams(this.apiParams);
            // Put after the map is copied, so it replaces any "apiMethod" entry already present in
            // apiParams.
            params.put("apiMethod", apiMethod);

            final AsyncHttpClient client = new AsyncHttpClient();
            // 30000 ms is the limit for both connecting and waiting for the response.
            client.setConnectTimeout(30000); // After 30 seconds, time out!
            client.setResponseTimeout(30000);
            client.post(AppConstants.XMLResourceRootUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                    // Execute PreExecute Process...
                    APIRequest.this.apiResponse.apiResultPreExecute();
                    // Runs after params were already built from apiParams, so this empty map only
                    // affects later reads of the field.
                    if (APIRequest.this.apiParams == null) { APIRequest.this.apiParams = new HashMap<>(); }

                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Starts with the default STATUS_NETWORK code until the parse outcome sets it.
                    final APIResult result = new APIResult();

                    // API Handler
                    try {
                        final SAXParserFactory factory = SAXParserFactory.newInstance();
                        final SAXParser mySAXParser = factory.newSAXParser();
                        final XMLReader xmlReader = mySAXParser.getXMLReader();
                        // Never resolve external entities
                        xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        // The parse fills this handler, which must be set before execute or
                        // parsing fails.
                        xmlReader.setContentHandler(APIRequest.this.apiHandler);
                        // The body is always decoded as UTF-8, whatever charset the response
                        // headers declare.
                        final StringReader stringReader = new StringReader(new String(response, StandardCharsets.UTF_8));
                        xmlReader.parse(new InputSource(stringReader));
                        // Set Callback Response Data
                        if(apiHandler.getResultObject() != null) {
                            result.setApiResultData(apiHandler.getResultObject());
                            result.setApiResultCode(AppConstants.STATUS_SUCCESS);
                        }
                    } catch (Exception ignored) { }

                    // Execute PostExecute Process...
                    APIRequest.this.apiResponse.apiResultPostExecute();

                    // Callback to Listener
                    if(result.getApiResultData() == null) { result.setApiResultCode(AppConstants.STATUS_ERROR); }
                    // The code becomes STATUS_ERROR just before this call whenever data is null,
                    // for example after a parse exception. PostExecute always runs first.
                    APIRequest.this.apiResponse.apiResultCallback(result);

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    // Any HTTP failure, including timeouts and error status codes, is reported as
                    // STATUS_NETWORK on the shared result.
                    APIRequest.this.apiResult.setApiResultCode(AppConstants.STATUS_NETWORK); // Offline or some other exception
                    APIRequest.this.apiResponse.apiResultPostExecute();
                    APIRequest.this.apiResponse.apiResultCallback(apiResult);
                }
            });

        }

        return apiResult;

    }

}
