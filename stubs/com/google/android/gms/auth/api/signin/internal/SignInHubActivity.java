// Stand-in for Google Sign-In (play-services-auth): the screen where the user picks an account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Picks the device's Google account: answers RESULT_OK with it ("account"), signed in, or
 * RESULT_CANCELED when the device has none.
 */
public class SignInHubActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (GoogleSignIn.deviceAccount == null) {
      setResult(RESULT_CANCELED);
    } else {
      GoogleSignIn.setLastSignedInAccount(GoogleSignIn.deviceAccount);
      setResult(RESULT_OK, new Intent().putExtra("account", GoogleSignIn.deviceAccount));
    }
    finish();
  }
}
