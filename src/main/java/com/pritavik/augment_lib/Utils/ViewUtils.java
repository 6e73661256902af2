/*
 * Static helpers for views and bitmaps: freeing image bitmaps, rendering a view into a bitmap,
 * masking one bitmap with another, unit and orientation checks, squaring a view after layout, and
 * grouping digits with commas.
 */
package com.pritavik.augment_lib.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;

import com.pritavik.libraryblock.UIBlock.CustomizableImageView;

public class ViewUtils {

    /**
     * root_view must be a ViewGroup; only its direct children are checked, so image views inside
     * nested groups are not recycled.
     */
    public static void recycleAllBitmaps(View root_view) {
        ViewGroup vg = (ViewGroup)root_view;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof CustomizableImageView) {
                ((CustomizableImageView) v).recycle();
            }
        }
    }

    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * SRC_IN keeps each pixel of the scaled original only where the mask is opaque, taking the
     * mask's alpha. The mask is drawn into in place and returned, so it must be a mutable bitmap.
     */
    public static Bitmap getMaskedBitmap(Bitmap original, Bitmap mask, boolean recycle_original) {
        Bitmap scaled_original = Bitmap.createScaledBitmap(original, mask.getWidth(), mask.getHeight(), true);
        Canvas mCanvas = new Canvas(mask);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(scaled_original, 0, 0, paint);
        // When the sizes already match, createScaledBitmap can return original itself, which is
        // left to recycle_original.
        if (scaled_original != original) {
            scaled_original.recycle();
        }
        if (recycle_original && !original.isRecycled()) {
            original.recycle();
        }
        return mask;
    }


    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True while the current configuration is in landscape orientation.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * post defers the work until after the current layout pass, so the sizes are measured; a
     * 300x200 view becomes 200x200.
     */
    public static void makeSquare(final View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                int sz = Math.min(v.getHeight(), v.getWidth());
                v.getLayoutParams().width = sz;
                v.getLayoutParams().height = sz;
                v.requestLayout();
            }
        });
    }

    private static String format3(int val, boolean format) {
        return (!format) ? (String.valueOf(val)) : (String.format("%03d", val));
    }

    /**
     * Peels off three digits at a time from the right and zero-pads each group: 1005 gives ",005"
     * then "1,005", and 1234567 gives "1,234,567". Negative values skip the loop and come back
     * ungrouped.
     */
    public static String makeMDivided(int val) {
        String s = "";
        while (val/1000 > 0) {
            int small = val%1000;
            s = "," + format3(small, true) + s;
            val /= 1000;
        }
        return String.valueOf(val) + s;
    }
}
