package com.selnelor.dv.net;

/**
 * Status and body of one HTTP request; statusCode -1 when the request failed.
 */
public class HttpResult {
    public int statusCode = -1;
    public String content = "";
}
