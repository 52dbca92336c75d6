// Stand-in for Google Sign-In (play-services-auth): reads the answer of the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** The sign-in API: the account the sign-in screen answered with, or why none. */
public class GoogleSignInApi {
  public GoogleSignInResult getSignInResultFromIntent(Intent data) {
    GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra("account");
    return account == null
        ? new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account"))
        : new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS, null));
  }
}
