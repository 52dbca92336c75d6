// Stand-in for androidx.viewbinding:viewbinding (the Android Gradle plugin's library, not served
// by the registry): the interface every view binding class implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
