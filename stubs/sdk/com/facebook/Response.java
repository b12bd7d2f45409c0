// Stand-in for the Facebook SDK 3.x Response. No Facebook service is behind it: it carries nothing.
package com.facebook;

public class Response {

    Response() {
    }
}
