// Stand-in for Firebase Authentication (a sign-in service): a signed-in user.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
