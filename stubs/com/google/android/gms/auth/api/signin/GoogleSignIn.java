// Stand-in for Google Sign-In (play-services-auth), a sign-in service that can't be had here: the
// device's Google account that signed in to this app, if any (none until a sign-in sets it).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * The entry point: the account signed in last, and a client to sign in and out with. The device
 * has no Google account (a sign-in is cancelled) unless a test's own call puts one on it
 * (deviceAccount) or signs one in (setLastSignedInAccount).
 */
public final class GoogleSignIn {
  static GoogleSignInAccount lastSignedIn;

  /** The Google account on the device, which the sign-in screen offers; none by default. */
  public static GoogleSignInAccount deviceAccount;

  private GoogleSignIn() {}

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    return lastSignedIn;
  }

  public static void setLastSignedInAccount(GoogleSignInAccount account) {
    lastSignedIn = account;
  }

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(context);
  }
}
