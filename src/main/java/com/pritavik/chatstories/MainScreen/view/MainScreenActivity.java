/*
 * Runs the main screen activity, built with AndroidAnnotations, which shows stories in a
 * RecyclerView above a bottom bar fragment. It hands user actions and lifecycle events to
 * MainScreenPresenter and carries out that presenter's view commands: building the adapter,
 * launching the story screen with packed overview data, and finishing itself. Row height is chosen
 * so the list fills the recycler view when there are few stories.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.MainScreen.presenter.IMainScreenViewPresenter;
import com.pritavik.chatstories.MainScreen.presenter.MainScreenPresenter;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_screen)
public class MainScreenActivity extends BaseActivity<IMainScreenViewPresenter> implements IMainScreenView, ViewHolderOverview.Interaction {


    @FragmentById(R.id.bottom_bar_fragment)
    BottomBarFragment bottom_bar;

    @ViewById(R.id.recycler_view)
    RecyclerView recycler_view;

    private RecyclerAdapter recycler_adapter;


    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_main_screen);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    protected void initPresenter() {
        presenter = new MainScreenPresenter(this, R.id.story_big_fragment_layout);
    }

    /**
     * Runs after the annotated fragment and views are injected, so the presenter gets a usable
     * fragment manager and later view calls can reach recycler_view.
     */
    @AfterViews
    public void viewsReady(){
        presenter.viewsReady(context, getSupportFragmentManager());
    }

    @Override
    public void overviewClicked(String story_path) {
        presenter.storyClicked(story_path);
    }

    @Override
    public void openStory(StoryOverviewData data) {
        // StoryScreenActivity_ is the AndroidAnnotations-generated story screen activity, and the
        // overview data travels to it as intent extras.
        Intent intent = new Intent(context, StoryScreenActivity_.class);

        intent.putExtras(data.pack());

        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void showBottomBar() {
        bottom_bar.show();
    }

    @Override
    public void onBackPressed() {

        presenter.backPressed();

    }


    private int getOverviewSize(int lay_height, int count, boolean use_bigger_overview){

        int overview_size;

        if(use_bigger_overview){
            overview_size = getResources().getDimensionPixelSize(R.dimen.story_overview_bigger_height);
        }
        else{
            overview_size = getResources().getDimensionPixelSize(R.dimen.story_overview_height);
        }

        int sum = count * overview_size;

        // Example: 3 stories at 200 px sum to 600, so in a 900 px list each row becomes 300 px;
        // when the sum reaches the height, the dimension size is kept and the list scrolls.
        if(sum < lay_height){
            overview_size = lay_height/count;
        }

        return overview_size;


    }

    @Override
    public void updateList() {
        // Null until the posted runnable in fillStoriesContainer has run, so an update broadcast
        // arriving earlier is ignored.
        if(recycler_adapter != null){
            recycler_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fillStoriesContainer(final String[] story_paths, final MainOptions options) {

        // Posted so it runs after layout, when recycler_view.getHeight() holds the measured height
        // rather than 0.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                recycler_adapter = new RecyclerAdapter(context, story_paths, options,
                        getOverviewSize(recycler_view.getHeight(), story_paths.length, options.bigger_overview),
                        MainScreenActivity.this);
                recycler_view.setLayoutManager(new LinearLayoutManager(context));
                recycler_view.setAdapter(recycler_adapter);
            }
        });


    }



    @Override
    public void closeMe() {
        finish();
    }

    @Override
    public void hideCompanyBanner() {
        bottom_bar.hideBanner();
    }

    @Override
    protected void onDestroy() {
        recycler_view.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onResume();

        // Interstitials are prepared on every resume, after the presenter has registered its
        // receiver.
        Ads.prepareInterstitials(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
