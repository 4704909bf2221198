/*
 * Binds a house ad's icon and name into an inflated ad row and, once bound, opens the ad's link
 * when the row is tapped. The constructor looks up the child views once. bind must run before a
 * tap does anything, because onClick reads the handle that bind stores.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.lorsaza.gphone.aprofile.R;

public final class NativeAdViewHolder implements View.OnClickListener {
   public final String adPlacement;
   public final String adSource;
   /**
    * Null until bind runs; onClick checks it, so a tap on an unbound row is ignored.
    */
   public HouseAdManager.AdHandle adHandle;
   public final View root;
   public final ImageView icon;
   public final TextView title;

   public NativeAdViewHolder(View root, String adPlacement, String adSource) {
      this.adPlacement = adPlacement;
      this.adSource = adSource;
      this.root = root;
      this.icon = ViewFinder.findView(root, R.id.icon);
      this.title = ViewFinder.findView(root, R.id.title);
      ViewFinder.findView(root, R.id.panel_inner);
      this.adHandle = null;
   }

   public void bind(HouseAdManager.AdHandle handle, HouseAdManager manager) {
      HouseAdManager.HouseAd ad = handle.ad;
      this.adHandle = handle;
      Context context = manager.context;
      context.getResources().getColor(R.color.had_native_action_normal_bg_light);
      android.graphics.drawable.Drawable drawable;
      // A missing or undecodable icon resource surfaces as an Error here and leaves the drawable
      // null rather than failing the bind.
      try {
         drawable = AppCompatResources.getDrawable(context, ad.iconRes);
      } catch (Error e) {
         drawable = null;
      }

      if (drawable instanceof BitmapDrawable) {
         try {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Palette palette = new Palette.Builder(bitmap).generate();
            Target target = Target.LIGHT_VIBRANT;
            Palette.Swatch swatch = (Palette.Swatch) palette.getSwatchForTarget(target);
         } catch (Throwable e) {
         }
      }

      context.getResources().getColor(R.color.had_native_title_light);
      ImageView iconView = this.icon;
      Context iconContext = iconView.getContext();
      // The icon is loaded again through the image view's own context, so it resolves against that
      // view's theme. On failure, setImageDrawable(null) clears any icon left from an earlier
      // bind.
      try {
         drawable = AppCompatResources.getDrawable(iconContext, ad.iconRes);
      } catch (Error e) {
         drawable = null;
      }

      iconView.setImageDrawable(drawable);
      this.title.setText(ad.name);
      // Registering the holder itself as the listener routes taps to onClick with the handle
      // stored above.
      this.root.setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      HouseAdManager.AdHandle handle = this.adHandle;
      if (handle != null) {
         Context context = view.getContext();
         String packageName = handle.ad.packageName;
         // Placement and source come from the constructor, "cta" labels the tap, and the ad's
         // package name is passed along.
         HouseAdManager.openAdLink(context, this.adPlacement, this.adSource, "cta", packageName);
      }

   }
}
