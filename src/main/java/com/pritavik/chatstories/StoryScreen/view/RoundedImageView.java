/*
 * Draws an image view clipped to a rounded rectangle with a 6dp corner radius. The clip path is
 * rebuilt from the canvas size on every draw. It reports size changes to one optional listener.
 * getBackground always returns the same transparent drawable.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.R;

public class RoundedImageView extends AppCompatImageView {

    private Path path;

    final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);

    private float radius;

    private Bitmap top_black;
    private Rect top_rect;

    private int top_height;

    public interface Listener{
        void sizeChanged(int w, int h);
    }

    /**
     * Holds a single listener; addListener replaces any earlier one.
     */
    private Listener listener = null;

    public RoundedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.radius = ViewUtils.pxFromDp(context, 6);
        path = new Path();
        top_black = BitmapFactory.decodeResource(context.getResources(), R.drawable.grb);

        top_rect = new Rect();
        top_height = (int)ViewUtils.pxFromDp(context,40);


    }

    public void addListener(Listener l){
        this.listener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fires after the superclass has recorded the new size, passing only the new width and
        // height.
        if(listener!=null){
            listener.sizeChanged(w,h);
        }
    }

    @Override
    public Drawable getBackground() {
        return background;
    }

    // builds a rounded-rectangle clip path from four corner circles and two rects
    private void updatePath(Canvas canvas){
        path.reset();

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        path.addCircle(radius, radius, radius, Path.Direction.CW);
        path.addCircle(w-radius, radius, radius, Path.Direction.CW);
        path.addCircle(radius, h-radius, radius, Path.Direction.CW);
        path.addCircle(w-radius, h-radius, radius, Path.Direction.CW);

        path.addRect(0, radius, w, h-radius, Path.Direction.CW);
        path.addRect(radius, 0, w-radius, h, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path must be rebuilt and clipped before super.draw so the image and everything else
        // drawn is cut to the rounded shape. INTERSECT keeps any clip the canvas already had.
        updatePath(canvas);
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.draw(canvas);
    }
}
