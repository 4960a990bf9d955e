/*
 * Stand-in for Firebase Authentication, a cloud sign-in service that cannot be had here.
 * Who is signed in is a setting: the system property auth.uid names the agent; unset means signed out.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out, as the real client. */
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("auth.uid");
        return uid == null ? null : new FirebaseUser(uid);
    }
}
