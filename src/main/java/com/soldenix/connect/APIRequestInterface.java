package com.soldenix.connect;

// Exposes the APIResult back to the caller...
public interface APIRequestInterface {

    /**
     * Called from onStart, before the response arrives.
     */
    void apiResultPreExecute();
    void apiResultPostExecute();
    void apiResultCallback(APIResult apiResult);

}
