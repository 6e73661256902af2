/*
 * Drives the main screen. When the views are ready it loads options and story paths from the
 * model, then either fills the story list or, with exactly one story, opens that story directly
 * and finishes the main screen. It keeps the fragment manager to handle back presses, and between
 * onResume and onPause it listens for tap and like updates to refresh the list. viewsReady must
 * run before storyClicked or backPressed, because options and fm are set there.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.MainScreen.model.IMainScreenModel;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.MainScreen.view.IMainScreenView;
import com.pritavik.chatstories.Receiver.InitAdsExtraKeysReceiver;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;

public class MainScreenPresenter extends BasePresenter<IMainScreenView, IMainScreenModel>
        implements IMainScreenViewPresenter, IMainScreenModelPresenter {

    private MainOptions options;

    /**
     * Registered in onResume and unregistered in onPause, so list refreshes happen only while the
     * screen is resumed.
     */
    BroadcastReceiver statsUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            view.updateList();

        }
    };

    private FragmentManager fm;

    private boolean one_story_only;

    public MainScreenPresenter(IMainScreenView view, int big_story_container_id) {
        super(view);

    }



    @Override
    public void onResume() {

        view.getContext().registerReceiver(statsUpdate, new IntentFilter(InitAdsExtraKeysReceiver.ACTION_TAPS_LIKES_UPDATED));
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, and
        // the empty catch swallows it.
        try {
            view.getContext().unregisterReceiver(statsUpdate);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initModel() {
        model = new MainScreenModel(this);
    }

    @Override
    public void viewsReady(Context context, FragmentManager fm) {
        options = model.getOptions(context);


        this.fm = fm;

        String []story_paths = model.loadStories(context);

        if(story_paths != null){

            // one_story_only also changes backPressed, which then closes the screen instead of
            // popping the back stack.
            one_story_only = story_paths.length == 1;

            if(!one_story_only){
                view.fillStoriesContainer(story_paths, options);
            }

            if(one_story_only){
                view.openStory(new StoryOverviewData(context, story_paths[0], one_story_only, options.show_taps, options.show_likes));
                view.closeMe();
            }

            if(GameUtils.isWhitelabel(context)){
                view.hideCompanyBanner();
            }


        }


    }


    private boolean overviewOnScreen(String tag){
        return fm.findFragmentByTag(tag) != null;
    }

    private String getFragmentTag(int id){
        return id + "";
    }

    @Override
    public void backPressed() {

        if(one_story_only){
            view.closeMe();
        }
        else{
            doBack();
        }




    }

    private void doBack(){
        // With entries on the back stack, one is popped and the bottom bar is shown again; with
        // none, the screen finishes.
        if(fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
            view.showBottomBar();
        }
        else{
            view.closeMe();
        }
    }

    @Override
    public void storyClicked(String story_path) {
        view.openStory(new StoryOverviewData(view.getContext(), story_path, false, options.show_taps, options.show_likes));

    }


}
