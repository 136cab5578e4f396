// Stand-in for Firebase Auth's sign-in: the signed-in uid is the system property stub.auth.uid, unset when signed out.
package com.google.firebase.auth;

public class FirebaseAuth {
    public static FirebaseAuth getInstance() {
        // A new object on each call, where the library returns one shared instance.
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("stub.auth.uid");
        return uid == null ? null : () -> uid;
    }
}
