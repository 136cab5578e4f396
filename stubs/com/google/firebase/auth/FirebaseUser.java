// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * An interface here, though the library's FirebaseUser is an abstract class.
 */
public interface FirebaseUser {
    String getUid();
}
