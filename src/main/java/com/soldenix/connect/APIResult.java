/*
 * Carries one API call's result data and status code. The code starts as STATUS_NETWORK, so an
 * unset result reads as a network failure.
 */
package com.soldenix.connect;

public class APIResult {

    private Object apiResultData = null;
    private int apiResultCode = AppConstants.STATUS_NETWORK;

    public Object getApiResultData() { return apiResultData; }
    public void setApiResultData(Object resultObj) { apiResultData = resultObj; }

    public int getApiResultCode() { return apiResultCode; }
    public void setApiResultCode(int resultCode) { apiResultCode = resultCode; }

}
