package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that sizes itself from the aspect ratio of its drawable.
 */
public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            // drawing errors are ignored
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        // Image original width and height
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();

        // A zero side would divide by zero below, so default measuring is used.
        if (intrinsicHeight == 0 || intrinsicWidth == 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        // View bounds
        int maxViewHeight = MeasureSpec.getSize(heightSpec);
        int maxViewWidth = MeasureSpec.getSize(widthSpec);

        int hSpecMode = MeasureSpec.getMode(heightSpec);
        int wSpecMode = MeasureSpec.getMode(widthSpec);

        // Only width exact: e.g. a 200x100 drawable in width 400 gives height ceil(100*400/200) =
        // 200, within the 400 cap.
        if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode != MeasureSpec.EXACTLY) {
            // Fit width to view width, the height follows the drawable's aspect ratio but is capped at the width
            int height = (int) Math.ceil((float) intrinsicHeight * (float) maxViewWidth / (float) intrinsicWidth);
            setMeasuredDimension(maxViewWidth, Math.min(height, maxViewWidth));
        } else if (wSpecMode != MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
            // Fit height to view height, the width follows the drawable's aspect ratio but is capped at the height
            int width = (int) Math.ceil((float) intrinsicWidth * (float) maxViewHeight / (float) intrinsicHeight);
            setMeasuredDimension(Math.min(width, maxViewHeight), maxViewHeight);
        } else if (wSpecMode == MeasureSpec.UNSPECIFIED && hSpecMode == MeasureSpec.UNSPECIFIED) {
            // Square of the drawable's smaller intrinsic side
            int size = Math.min(intrinsicHeight, intrinsicWidth);
            // Height equals size, since size is already at most intrinsicHeight.
            setMeasuredDimension(size, Math.min(intrinsicHeight, size));
        } else {
            // Scale along the drawable's longer side, the other side is capped as above
            int viewHeight = maxViewHeight;
            int viewWidth = maxViewWidth;

            // E.g. a 300x100 drawable in 600x500 bounds keeps width 600 and gets height
            // min(ceil(600*100/300), 600) = 200.
            if (intrinsicWidth >= intrinsicHeight) {
                viewHeight = Math.min((int) Math.ceil((float) maxViewWidth * intrinsicHeight / intrinsicWidth), maxViewWidth);
            } else {
                viewWidth = Math.min(maxViewHeight, (int) Math.ceil((float) maxViewHeight * intrinsicWidth / intrinsicHeight));
            }

            setMeasuredDimension(viewWidth, viewHeight);
        }
    }
}
