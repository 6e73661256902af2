/*
 * Reads the main screen's data through the block library: the story ids from the data resource,
 * turned into resource paths, and three boolean display options from the screen's style object. A
 * failure in either load shows a blocker error; loadStories then returns null, while getOptions
 * still returns options holding whatever was set before the failure.
 */
package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.chatstories.MainScreen.presenter.IMainScreenModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessList;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;
import com.pritavik.libraryblock.Utils.BlockerError;

public class MainScreenModel extends BaseModel<IMainScreenModelPresenter>
        implements IMainScreenModel {

    public MainScreenModel(IMainScreenModelPresenter presenter){
        super(presenter);
    }


    @Override
    public String[] loadStories(Context context) {

        AccessList list;

        try {
            list = new AccessList(context, new ResourceIDBuilder().data());
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
            return null;
        }

        // The size comes from the loaded list, so an empty data list yields an empty array, not
        // null.
        String [] arr = new String[list.list().size()];

        for(int i = 0; i < arr.length; i++){
            arr[i] = getStoryPath((String) list.list().get(i));
        }

        return arr;
    }

    @Override
    public MainOptions getOptions(Context context) {
        MainOptions options = new MainOptions();
        AccessObject style_ao;
        try {

            // The context is cast to ISkeletonActivity, so it must be such an activity, or the
            // ClassCastException lands in the catch and shows the blocker.
            style_ao = new AccessObject(context, new ResourceIDBuilder().screen((ISkeletonActivity) context));

            options.show_taps = style_ao.getBoolean("show_taps");
            options.show_likes = style_ao.getBoolean("show_likes");
            options.bigger_overview = style_ao.getBoolean("bigger_overview");


            options.dump(context);


        } catch (Exception e) {
            BlockerError.showBlocker(context, e);

        }

        return options;

    }

    private String getStoryPath(String story_id){
        // For example, id "story1" becomes "resources/data/story1".
        return "resources/data/" + story_id;
    }



}
