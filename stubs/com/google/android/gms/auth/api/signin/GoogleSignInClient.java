// Stand-in for Google Sign-In (play-services-auth): the client that signs the account out.
package com.google.android.gms.auth.api.signin;

/** Signs the app out of the Google account it signed in with. */
public class GoogleSignInClient {
  public void signOut() {
    GoogleSignIn.lastSignedIn = null;
  }
}
