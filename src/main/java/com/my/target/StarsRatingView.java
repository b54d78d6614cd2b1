/*
 * A view that draws a five-star rating with a StarsDrawable and sizes itself to fit that row. Star
 * size and padding are passed on to the drawable. When no star size was set, measuring takes the
 * star size from the height it is offered.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.annotation.NonNull;

public class StarsRatingView extends View {

    private float starsPadding;
    private int starSize;

    @NonNull
    private final StarsDrawable starsDrawable;

    public StarsRatingView(@NonNull Context context) {
        super(context);
        this.starsDrawable = new StarsDrawable();
    }

    public void setRating(float rating) {
        // The rating is also exposed as text through the content description, e.g. "4.5".
        setContentDescription(Float.toString(rating));
        starsDrawable.setRating(rating);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        starsDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = starSize;
        // A star size of zero or less means none was set, so the offered height becomes the star
        // size and is passed to the drawable.
        if (size <= 0) {
            size = MeasureSpec.getSize(heightMeasureSpec);
            starsDrawable.setStarSize(size);
        }
        // Five stars and four gaps: with size 20 and padding 4 this is 100 + 16 = 116 pixels.
        int w = (int) (size * 5 + starsPadding * 4F);
        int h = size;
        // AT_MOST lets the default measuring settle on a smaller size than the stars need.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        starsDrawable.setStarSize(starSize);
    }

    public void setStarsPadding(float starsPadding) {
        starsDrawable.setStarsPadding(starsPadding);
        this.starsPadding = starsPadding;
    }

    public void setRating(double rating) {
        setRating((float) rating);
    }
}
