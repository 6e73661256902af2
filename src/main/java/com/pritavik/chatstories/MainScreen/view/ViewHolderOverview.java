/*
 * Shows one row of the story list: a cover image, title, description and likes indicator for one
 * story. Each holder owns a StoryOverviewModel, which reads the story's info, taps and likes when
 * setup binds a story path. A tap on the cover goes back through the Interaction callback with the
 * bound path. customize applies the story's styles, and clearImage recycles the cover image.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.IStoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewInfo;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewModelPresenter;
import com.pritavik.chatstories.StoryScreen.view.StoryOverviewFragment;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

public class ViewHolderOverview extends RecyclerView.ViewHolder implements IStoryOverviewModelPresenter {

    /**
     * Implemented by the main screen activity to receive cover taps.
     */
    interface Interaction{
        void overviewClicked(String story_path);
    }

    private View
            root,
            bottom_space;
    private CustomizableImageView
            likes_icon,
            cover_image;
    private CustomizableTextView
            likes_label,
            description,
            title;

    private IStoryOverviewModel model;

    private Interaction interaction;

    private String story_path;

    ViewHolderOverview(View root, int view_height, Interaction interaction) {
        super(root);
        this.root = root;
        this.interaction = interaction;
        // The height is fixed at creation, so the holder keeps the row size passed in even when
        // reused for other stories.
        root.getLayoutParams().height = view_height;
        setupViews();

        model = new StoryOverviewModel(this);
    }

    private void setupViews() {
        cover_image = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__cover_image);
        likes_icon = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__likes_icon);
        likes_label = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__likes_label);
        title = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_title);
        description = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_description);
        bottom_space = root.findViewById(R.id.bottom_space);
        // Cleared so the label shows no layout text before setup supplies counts.
        likes_label.setText("");

        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // story_path is read at tap time, so the callback reports whatever setup last
                // bound, or null before the first setup.
                interaction.overviewClicked(story_path);
            }
        });

    }


    void setup(String story_path, MainOptions options, boolean is_last){

        Context context = getContext();

        this.story_path = story_path;

        StoryOverviewInfo soi = model.getInfo(context, story_path);

        title.setText(soi.title);
        description.setText(soi.description);

        // Extra space appears only under the last row, and it is removed again when the holder is
        // reused for another position.
        bottom_space.setVisibility(is_last ? View.VISIBLE : View.GONE);

        int tapsAmount = model.getTaps(context, story_path);
        int likesAmount = model.getLikes(context, story_path);

        // Counts are read directly from the model here, which is why tapsAndLikesFetched does
        // nothing.
        StoryOverviewFragment.showHideTapsAndLikes(getContext(), options.show_taps, options.show_likes, likes_icon, likes_label, tapsAmount, likesAmount);

    }

    @Override
    public void tapsAndLikesFetched(int taps, int likes) {
        //not used here
    }



    void customize(String style_path){

        Context context = getContext();

        // For example, "resources/data/a" becomes "resources/data/a/styles".
        String styles = style_path + "/styles";

        cover_image.customize(context, styles, true, true);
        likes_icon.customize(context, styles);
        likes_label.customize(context, styles);
        title.customize(context, styles);
        description.customize(context, styles);

    }


    void clearImage(){
        cover_image.recycle();
    }

    private Context getContext(){
        return root.getContext();
    }
}
