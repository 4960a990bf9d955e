/*
 * Stand-in for Firebase Authentication's user, a cloud sign-in service that cannot be had here.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
