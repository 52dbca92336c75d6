package com.zalvivio.core.app;

import android.app.Application;
import android.content.Context;

import com.zalvivio.core.preference.PreferenceManager;

/**
 * The application base of the core library: it keeps the application context where code without
 * a context of its own reads it, as MocoApp.appContext or MocoApp.getAppContext().
 */
public class MocoApp extends Application {
  public static Context appContext;

  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    PreferenceManager.open(this);
  }
}
