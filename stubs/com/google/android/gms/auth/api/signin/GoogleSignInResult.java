// Stand-in for Google Sign-In (play-services-auth): how a sign-in ended.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/** The account signed in, or the status of a sign-in that failed. */
public class GoogleSignInResult {
  private final GoogleSignInAccount account;
  private final Status status;

  public GoogleSignInResult(GoogleSignInAccount account, Status status) {
    this.account = account;
    this.status = status;
  }

  public boolean isSuccess() {
    return status.isSuccess();
  }

  public GoogleSignInAccount getSignInAccount() {
    return account;
  }

  public Status getStatus() {
    return status;
  }
}
