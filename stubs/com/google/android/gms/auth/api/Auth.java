// Stand-in for Google Sign-In (play-services-auth): the sign-in API's entry point.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** The sign-in API's entry point. */
public final class Auth {
  public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

  private Auth() {}
}
