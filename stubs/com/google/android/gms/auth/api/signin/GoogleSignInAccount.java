// Stand-in for Google Sign-In (play-services-auth): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * A Google account by its e-mail address. Its server auth code, which the app trades for an access
 * token at Google's token endpoint, names the account: "code:" and the address.
 */
public class GoogleSignInAccount implements Serializable {
  private final String email;

  public GoogleSignInAccount(String email) {
    this.email = email;
  }

  public String getEmail() {
    return email;
  }

  public String getId() {
    return email == null ? null : Integer.toHexString(email.hashCode());
  }

  public String getServerAuthCode() {
    return email == null ? null : "code:" + email;
  }
}
