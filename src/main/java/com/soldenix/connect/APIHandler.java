/*
 * SAX content handler holding one result object that callers read after a parse.
 */
package com.soldenix.connect;

import org.xml.sax.helpers.DefaultHandler;

public class APIHandler extends DefaultHandler {

    private Object resultObject;

    public APIHandler () { }

    public Object getResultObject() {
        return resultObject;
    }

}
