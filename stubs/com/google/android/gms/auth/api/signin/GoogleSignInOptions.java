// Stand-in for Google Sign-In (play-services-auth): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

/** The options of a sign-in; the stand-in asks for nothing beyond the account. */
public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

  /** Builds the options; what is asked for is taken as given. */
  public static final class Builder {
    public Builder(GoogleSignInOptions options) {}

    public Builder requestServerAuthCode(String clientId) {
      return this;
    }

    public Builder requestIdToken(String clientId) {
      return this;
    }

    public Builder requestEmail() {
      return this;
    }

    public Builder requestProfile() {
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions();
    }
  }
}
