/*
 * Stand-in for Firebase Instance ID's result type (see FirebaseInstanceId): the device token that
 * NotificationRegistration reads with getToken().
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    /**
     * Unlike Firebase, where InstanceIdResult is an interface that also has getId().
     */
    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
