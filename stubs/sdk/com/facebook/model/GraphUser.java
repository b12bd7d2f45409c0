// Stand-in for the Facebook SDK 3.x GraphUser. No Facebook service is behind it: no user exists.
package com.facebook.model;

public interface GraphUser {
}
