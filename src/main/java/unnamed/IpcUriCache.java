package unnamed;

import android.net.Uri;
import android.os.Bundle;

import androidx.collection.MutableScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

public class IpcUriCache {
   public static final MutableScatterMap<String, Uri> uriCache = new MutableScatterMap<>();

   public static Uri getUri(String packageName) {
      MutableScatterMap<String, Uri> cache = uriCache;
      Uri uri;
      synchronized(cache) {
         uri = cache.get(packageName);
         if (uri == null) {
            int defaultValue = ConstantsBase.DEFAULT_VALUE;
            uri = Uri.parse("content://" + packageName + ".MpIpcProvider");
            cache.set(packageName, uri);
         }
      }

      return uri;
   }

   public static Bundle buildBundle() {
      Bundle bundle = new Bundle();
      Random random = CoreApp.random;
      CoreApp app = (CoreApp)BaseApp.getInstance();
      bundle.putString("pkg_name", app.getPackageName());
      bundle.putString("app_name", app.getDisplayName());
      return bundle;
   }
}
