// Stand-in for the xUtils library class com.lidroid.xutils.http.client.HttpRequest (its HttpMethod).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public static enum HttpMethod {
        GET, POST
    }
}
