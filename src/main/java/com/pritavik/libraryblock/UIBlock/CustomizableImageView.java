package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.R;
import com.pritavik.libraryblock.Utils.BlockerError;
import com.pritavik.augment_lib.Utils.ViewUtils;

public final class CustomizableImageView extends AppCompatImageView implements Customizable {
    private static final String DEBUG_TAG = "qan_library";

    private boolean glide_async = false;
    private CustomizableView view = new CustomizableView(this);

    /* -------------------- PUBLIC METHODS ----------------------- */

    /**
     *  Constructor - constructs / inflates the class and customize layer if needed.
     *  Instant customization attribute is done by XML approach, which is fine.
     *  If instant customization is off but programatically this View is already created,
     *  there will be a customization for it anyway. Instant customization is only needed
     *  for XML approach.
     */
    public CustomizableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        instant_customization_if_needed(context,attrs);
    }

    /**
     *  Read customizator parameter (instant customization of true or false).
     *  If it is true, then the customization will be done directly
     *  If not, be sure to call customize(context) method anyway!
     */
    public void instant_customization_if_needed(Context context, @Nullable AttributeSet attrs) {
        // The attribute defaults to true, so an XML view without it is customized at construction.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomizableImageView, 0, 0);

        try {
            // Read if customization if needed here
            if ( ta.getBoolean(R.styleable.CustomizableImageView_instant_customization,true)
                    ) { customize(context); }
        } finally {
            // Release TypedArray
            ta.recycle();
        }
    }

    /**
     *  Cusomize with or without params - the view - SAME
     *  Path is null so it will take my mySkin assets
     */
    public void customize(Context context) {
        customize( context,null);
    }

    /**
     *  Cusomize with or without params - the view - SAME
     *  Path is given to personal assets
     */
    public void customize(Context context, String alt_styles_path) {
        customize(context, alt_styles_path, false, false);
    }

    /**
     * Bread and butter! customizes the view with selected model from styles
     * @param alt_styles_path path to styles or NULL for default mySkin
     * @param need_wide should customize with WIDE image?
     */
    public void customize(Context context, String alt_styles_path, boolean need_wide) {
        customize(context, alt_styles_path, need_wide, false);
    }

    /**
     * Bread and butter! customizes the view with selected model from styles
     * @param alt_styles_path path to styles or NULL for default mySkin
     * @param need_wide should customize with WIDE image?
     * @param glide_async if set (and scale type is CENTER_CROP), the image will be loaded using GLIDE.
     *                    otherwise will be loaded synchronized
     */
    public void customize(Context context, String alt_styles_path, boolean need_wide, boolean glide_async) {
        try {
            // Cancels a Glide load left over from the previous customize call so it cannot
            // overwrite the new image. At this point glide_async still holds the previous call's
            // value.
            glideClear();

            // Is everything is OK?
            view.assertSkeletonTemplate(context);

            AccessObject ao = new AccessObject(context, view.getResourceIDBuilder(context, alt_styles_path));
            // This is the default when the styles give no scale type, so async loading stays off
            // in that case.
            ScaleType scale_type = ScaleType.FIT_CENTER;

            // Screen size is used to decode the bitmap
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // The full display size in pixels serves as the decode bound for synchronous loads,
            // whatever the view's own size.
            int width  = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;

            if ( ao.contains(DataScheme.TYPE.SCALE_TYPE) ) {
                scale_type = ao.getAttributeScaleType();
                setScaleType(ao.getAttributeScaleType());
            }

            // Order matters: color, gradient, image and shape each replace the drawable in turn,
            // so the last one present wins. A shape therefore replaces any image.
            if ( ao.contains(DataScheme.TYPE.COLOR) ) {
                setBackgroundColor(ao.getAttributeColor());
                // this will set the color in the case that there is no image (I think)
                setImageBitmap(null);
            }
            if ( ao.contains(DataScheme.TYPE.OVERLAY) ) {
                setColorFilter(ao.getAttributeOverlay(), PorterDuff.Mode.MULTIPLY);
            }
            if ( ao.contains(DataScheme.TYPE.GRADIENT) ) {
                setImageDrawable(ao.getAttributeGradient());
            }

            // Wide image is used when requested or in landscape, if one is available
            if ( (need_wide || ViewUtils.isLandscape(context)) &&
                    ao.contains( DataScheme.TYPE.IMAGE_WIDE) ) {
                // Glide is used only when the styles set CENTER_CROP and the caller asked for it.
                // Otherwise the flag goes back to false, so glideClear and recycle treat the image
                // as a plain bitmap. If the style has no image, the flag keeps its earlier value.
                this.glide_async = ( scale_type == ScaleType.CENTER_CROP ) && glide_async;
                setImage(context, ao, true, width, height);

            } else if ( ao.contains(DataScheme.TYPE.IMAGE) ) {
                this.glide_async = ( scale_type == ScaleType.CENTER_CROP ) && glide_async;
                setImage(context, ao, false, width, height);
            }

            if ( ao.contains(DataScheme.TYPE.SHAPE) ) {
                setImageDrawable(ao.getAttributeShape());
            }
            if ( ao.contains(DataScheme.TYPE.OPACITY) ) {
                setAlpha(ao.getAttributeOpacity());
            }

            // IMAGE_WIDE and OPACITY are not in this list, so a style whose only content is a wide
            // image still has to carry one of these.
            view.assertHasAnyOfAttributes(ao, new DataScheme.TYPE[]{
                    DataScheme.TYPE.COLOR,
                    DataScheme.TYPE.OVERLAY,
                    DataScheme.TYPE.IMAGE,
                    DataScheme.TYPE.GRADIENT,
                    DataScheme.TYPE.SHAPE,
            });

        } catch (Exception e) {
            // Any failure while reading or applying styles shows a critical dialog instead of
            // propagating, so the constructor never throws from customization.
            BlockerError.showCritical(context, e);
        }
    }


    /**
     * Sets the image to ImageView
     */
    private void setImage(Context context, AccessObject ao, boolean need_wide, int width, int height)
            throws Exception {
        if ( glide_async ) {
            Glide.with(context)
                    .load((need_wide) ? ao.getAttributeImageWideGlide(context) :  ao.getAttributeImageGlide(context))
                    .placeholder(android.R.color.black)
                    .into(this);
        } else {
            if ( need_wide ) {
                setImageBitmap(ao.getAttributeImageWide(context, width, height));
            } else {
                setImageBitmap(ao.getAttributeImage(context, width, height));
            }
        }
    }

    private boolean glideClear() {
        boolean return_value = false;

        if ( glide_async ) {
            Glide.clear(this);
            return_value = true;
        }

        return return_value;
    }

    /**
     * When Glide owns the image, clearing its request is all that happens. Only synchronously set
     * bitmaps are recycled. A recycled bitmap must not be drawn again, so the view needs a new
     * image before it is shown.
     */
    public void recycle() {
        // NOTICE!!! dangerous area - make sure the bitmaps are older than current :)
        if ( !glideClear() ) {
            BitmapDrawable drawable;
            Bitmap         bitmap;

            if ( getDrawable() instanceof BitmapDrawable ) {
                Log.e(DEBUG_TAG, "RECYCLING of bitmap " + hashCode());
                drawable = (BitmapDrawable) getDrawable();
                bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }
}
