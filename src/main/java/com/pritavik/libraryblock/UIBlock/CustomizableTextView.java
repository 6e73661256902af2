package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.R;
import com.pritavik.libraryblock.Utils.BlockerError;

/**
 * Text counterpart of CustomizableImageView: its style gives the text colour and may give an
 * opacity.
 */
public final class CustomizableTextView extends AppCompatTextView implements Customizable {

    private CustomizableView view = new CustomizableView(this);

    /**
     *  Constructor - customizes the view at once unless app:instant_customization is false.
     *  Then be sure to call customize(context, path).
     */
    public CustomizableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        instant_customization_if_needed(context, attrs);
    }

    private void instant_customization_if_needed(Context context, @Nullable AttributeSet attrs) {
        // Same attribute (and default true) as CustomizableImageView.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomizableImageView, 0, 0);

        try {
            if ( ta.getBoolean(R.styleable.CustomizableImageView_instant_customization, true) ) {
                customize(context);
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     *  Customizes from the activity's screen style.
     */
    public void customize(Context context) {
        customize(context, null);
    }

    /**
     * Customizes from the view's entry in alt_styles_path, or in the activity's screen style when
     * it is null. A failure shows a critical error instead of throwing.
     */
    @Override
    public void customize(Context context, String alt_styles_path) {
        try {
            view.assertSkeletonTemplate(context);

            AccessObject ao = new AccessObject(context, view.getResourceIDBuilder(context, alt_styles_path));

            if ( ao.contains(DataScheme.TYPE.COLOR) ) {
                setTextColor(ao.getAttributeColor());
            }
            if ( ao.contains(DataScheme.TYPE.OPACITY) ) {
                setAlpha(ao.getAttributeOpacity());
            }
        } catch (Exception e) {
            BlockerError.showCritical(context, e);
        }
    }
}
