package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;
import com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonApplication;

import java.util.Arrays;

/**
 * Helper held by each customizable view. A view's style is the entry named after its id (e.g.
 * "uid_main_screen__company_banner") in a styles resource.
 */
public final class CustomizableView {

    private final View view;

    public CustomizableView(View view) {
        this.view = view;
    }

    /**
     * Throws unless the app's Application extends SkeletonApplication.
     */
    public void assertSkeletonTemplate(Context context) throws Exception {
        if (!(context.getApplicationContext() instanceof SkeletonApplication)) {
            throw new Exception("The Application of " + context.getPackageName() + " must extend "
                    + SkeletonApplication.class.getName());
        }
    }

    /**
     * The style entry of the view: in alt_styles_path or, when that is null, in the screen style
     * of the view's activity, which must then be an ISkeletonActivity.
     */
    public ResourceIDBuilder getResourceIDBuilder(Context context, String alt_styles_path) throws Exception {
        ResourceIDBuilder builder = new ResourceIDBuilder();
        String entry = getEntryName(context);
        if (alt_styles_path == null) {
            ISkeletonActivity activity = findSkeletonActivity(context);
            if (activity == null) {
                throw new Exception("View \"" + entry + "\" has no styles path and " + context
                        + " is not an " + ISkeletonActivity.class.getSimpleName());
            }
            builder.screen(activity);
        } else {
            builder.path(alt_styles_path);
        }
        return builder.entry(entry);
    }

    /**
     * Throws, naming the view's entry, when the style holds none of types.
     */
    public void assertHasAnyOfAttributes(AccessObject ao, DataScheme.TYPE[] types) throws Exception {
        for (DataScheme.TYPE type : types) {
            if (ao.contains(type)) {
                return;
            }
        }
        throw new Exception("Style \"" + getEntryName(view.getContext()) + "\" has none of "
                + Arrays.toString(types));
    }

    private String getEntryName(Context context) throws Exception {
        if (view.getId() == View.NO_ID) {
            throw new Exception("A customizable view needs an id: " + view);
        }
        return context.getResources().getResourceEntryName(view.getId());
    }

    /**
     * The context itself or, for a wrapper (e.g. a themed inflater's context), the first
     * ISkeletonActivity it wraps; null if there is none.
     */
    private static ISkeletonActivity findSkeletonActivity(Context context) {
        while (!(context instanceof ISkeletonActivity) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return context instanceof ISkeletonActivity ? (ISkeletonActivity) context : null;
    }
}
