// Stand-in for Google Sign-In (play-services-auth): the client that signs the account in and out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Signs the app in (through the sign-in screen) and out of a Google account. */
public class GoogleSignInClient {
  private final Context context;

  GoogleSignInClient(Context context) {
    this.context = context;
  }

  /** Opens the sign-in screen, which answers with the account chosen. */
  public Intent getSignInIntent() {
    return new Intent(context, SignInHubActivity.class);
  }

  public void signOut() {
    GoogleSignIn.lastSignedIn = null;
  }
}
