// Stand-in for Google Sign-In (play-services-auth), a sign-in service that can't be had here: the
// device's Google account that signed in to this app, if any (none until a sign-in sets it).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/** The entry point: the account signed in last, and a client to sign out with. */
public final class GoogleSignIn {
  static GoogleSignInAccount lastSignedIn;

  private GoogleSignIn() {}

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    return lastSignedIn;
  }

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }
}
