// Stand-in for Google Sign-In (play-services-auth): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

/** A Google account by its e-mail address. */
public class GoogleSignInAccount {
  private final String email;

  public GoogleSignInAccount(String email) {
    this.email = email;
  }

  public String getEmail() {
    return email;
  }
}
