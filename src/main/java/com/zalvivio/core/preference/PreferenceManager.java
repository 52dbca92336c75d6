package com.zalvivio.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvivio.core.app.MocoApp;

/**
 * The app's stored settings and session (token, user id, role...), in one SharedPreferences file.
 * basePreference is that file; MocoApp opens it when the application starts. The one instance is
 * read as PreferenceManager.instance or PreferenceManager.getInstance().
 */
public class PreferenceManager {
  public static final String NAME = "moco_preference";

  public static SharedPreferences basePreference;

  public static final PreferenceManager instance = new PreferenceManager();

  private PreferenceManager() {
  }

  public static PreferenceManager getInstance() {
    return instance;
  }

  public static SharedPreferences getBasePreference() {
    if (basePreference == null) {
      open(MocoApp.getAppContext());
    }
    return basePreference;
  }

  public static void open(Context context) {
    basePreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  public String getString(String key, String defaultValue) {
    return getBasePreference().getString(key, defaultValue);
  }

  public int getInt(String key, int defaultValue) {
    return getBasePreference().getInt(key, defaultValue);
  }

  public boolean getBool(String key, boolean defaultValue) {
    return getBasePreference().getBoolean(key, defaultValue);
  }

  public void putString(String key, String value) {
    getBasePreference().edit().putString(key, value).apply();
  }

  public void putInt(String key, int value) {
    getBasePreference().edit().putInt(key, value).apply();
  }

  public void putBool(String key, boolean value) {
    getBasePreference().edit().putBoolean(key, value).apply();
  }

  public void putBoolean(String key, boolean value) {
    putBool(key, value);
  }
}
