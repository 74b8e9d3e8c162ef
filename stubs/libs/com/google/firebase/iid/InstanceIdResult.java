package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result: the token the app sends to its web service.
 */
public interface InstanceIdResult {
    String getToken();
}
