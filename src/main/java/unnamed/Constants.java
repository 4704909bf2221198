/*
 * Holds shared constant objects: boxed Float values, separate empty PointF instances, and single
 * ColorFilter, Integer array, Typeface and Bitmap objects.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;

public interface Constants {
   /**
    * Each new PointF here is a separate object at (0, 0), so these fields differ by identity, not
    * by coordinates.
    */
   PointF FIRST_POINT_KEY = new PointF();
   PointF SECOND_POINT_KEY = new PointF();
   Float FLOAT_KEY_15 = 15.0F;
   Float FLOAT_KEY_16 = 16.0F;
   Float FLOAT_KEY_17 = 17.0F;
   PointF THIRD_POINT_KEY = new PointF();
   PointF FOURTH_POINT_KEY = new PointF();
   Float FLOAT_KEY_0 = 0.0F;
   PointF FIFTH_POINT_KEY = new PointF();
   ValueKey OBJECT_KEY = new ValueKey();
   Float FLOAT_KEY_1 = 1.0F;
   /**
    * Alias fields hold the very Float object of the field they copy, so FLOAT_KEY_0,
    * FLOAT_KEY_0_ALIAS and FLOAT_KEY_0_SECOND_ALIAS are one reference.
    */
   Float FLOAT_KEY_0_ALIAS = Constants.FLOAT_KEY_0;
   Float FLOAT_KEY_0_SECOND_ALIAS = Constants.FLOAT_KEY_0_ALIAS;
   Float FLOAT_KEY_2 = 2.0F;
   Float FLOAT_KEY_3 = 3.0F;
   Float FLOAT_KEY_4 = 4.0F;
   Float FLOAT_KEY_5 = 5.0F;
   Float FLOAT_KEY_6 = 6.0F;
   Float FLOAT_KEY_7 = 7.0F;
   Float FLOAT_KEY_8 = 8.0F;
   Float FLOAT_KEY_9 = 9.0F;
   Float FLOAT_KEY_10 = 10.0F;
   Float FLOAT_KEY_11 = 11.0F;
   Float FLOAT_KEY_12 = 12.0F;
   Float FLOAT_KEY_12_1 = 12.1F;
   Float FLOAT_KEY_13 = 13.0F;
   Float FLOAT_KEY_14 = 14.0F;
   Float FLOAT_KEY_15_ALIAS = Constants.FLOAT_KEY_15;
   Float FLOAT_KEY_16_ALIAS = Constants.FLOAT_KEY_16;
   Float FLOAT_KEY_17_ALIAS = Constants.FLOAT_KEY_17;
   Float FLOAT_KEY_18 = 18.0F;
   ColorFilter COLOR_FILTER_KEY = new ColorFilter();
   Integer[] INTEGER_ARRAY_KEY = new Integer[0];
   Typeface TYPEFACE_KEY = Typeface.DEFAULT;
   /**
    * A 1x1 ALPHA_8 bitmap is allocated when the interface is first initialized.
    */
   Bitmap BITMAP_KEY = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
}
