/*
 * Holds references to a header layout, images, text fields, a rating bar, an action layout, a
 * divider and a thumbnail. Callers look these child views up once and reuse them through the
 * fields. The class has no methods.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class ViewHolder2 {
  public ViewGroup headerLayout;
  public ImageView iconView;
  public ImageView avatarView;

  public TextView titleView;
  public RatingBar ratingBar;
  public TextView statusView;
  public TextView subtitleView;
  public ViewGroup actionLayout;
  public TextView countView;
  public TextView timeView;
  public TextView dateView;
  public TextView priceView;
  public View divider;
  public ImageView thumbView;
}
