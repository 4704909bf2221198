/*
 * Builds the font and image asset caches and takes the AssetManager from the callback's view
 * context when the callback is a View.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;

public final class AssetFontLoader {
    public final String fontExtension;
    public final RuleContext fontCache;
    public final HashMap imageAssets;
    public final HashMap fontFamilies;
    public final AssetManager assetManager;

    public AssetFontLoader(Drawable.Callback callback) {
        String fontDirectory = ".ttf";
        AssetManager assetManager = null;
        String fontsFolder;
        
        this.fontExtension = fontDirectory;
        this.fontCache = new RuleContext(2);
        this.imageAssets = new HashMap<>();
        this.fontFamilies = new HashMap<>();
        if (callback instanceof View) {
            assetManager = ((View) callback).getContext().getAssets();
        } else {
            fontsFolder = "LottieDrawable must be inside of a view for images to work.";
            SeenTagRegistry.markSeen(fontsFolder);
        }

        // Stays null when the callback is not a View; in that case the message is only passed to
        // SeenTagRegistry.markSeen and no exception is thrown.
        this.assetManager = assetManager;
    }
}
