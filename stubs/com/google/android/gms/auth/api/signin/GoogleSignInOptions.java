// Stand-in for Google Sign-In (play-services-auth): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

/** The options of a sign-in; the stand-in asks for nothing beyond the account. */
public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
