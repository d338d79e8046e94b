// Stand-in for Firebase phone sign-in (not served here, and a sign-in service), plain and local.
// The result of a successful sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
