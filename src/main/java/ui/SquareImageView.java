/*
 * An image view whose height follows its width by the ratio in R.string.ratio, which is read again
 * on every measure.
 */
package ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.doublenineapps.mahakal.wallpapers.R;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        double ratio = Double.parseDouble(getContext().getString(R.string.ratio));

        // Width 400 and ratio 1.5 give a height of 600; the int cast drops any fraction.
        setMeasuredDimension(getMeasuredWidth(), (int) (ratio * getMeasuredWidth()));
    }
}
