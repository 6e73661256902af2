package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryOverviewPresenter;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

/**
 * The story's overview (cover, title, description, taps and likes) shown over the story. A tap
 * or a swipe up on it asks the host StoryScreenActivity to open the story.
 */
public class StoryOverviewFragment extends BaseFragment<IStoryOverviewViewPresenter> implements IStoryOverviewView {

    /**
     * Separates the taps part and the likes part of the label.
     */
    private static final String SEPARATOR = "  \u00b7  ";

    private StoryOverviewData data;

    private View bottom_space;
    private CustomizableImageView
            cover_image,
            likes_icon;
    private CustomizableTextView
            title,
            description,
            likes_label;

    /**
     * The data travels as the fragment's arguments, so it survives re-creation.
     */
    public static StoryOverviewFragment newInstance(StoryOverviewData data) {
        StoryOverviewFragment fragment = new StoryOverviewFragment();
        fragment.setArguments(data.pack());
        return fragment;
    }

    /**
     * Reads the arguments, so it must not run before they are set (BaseFragment calls it from
     * its lifecycle, not from its constructor).
     */
    @Override
    protected void initPresenter() {
        presenter = new StoryOverviewPresenter(this, getData().story_path);
    }

    @Override
    protected
    @LayoutRes
    int getRootLayoutResourceId() {
        return R.layout.story_overview;
    }

    private StoryOverviewData getData() {
        if (data == null) {
            data = new StoryOverviewData(getArguments());
        }
        return data;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        presenter.viewCreated(context, getData().taps, getData().likes);
    }

    @Override
    public void initViews() {
        cover_image = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__cover_image);
        likes_icon = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__likes_icon);
        likes_label = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__likes_label);
        title = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_title);
        description = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_description);
        bottom_space = root.findViewById(R.id.bottom_space);

        // The bottom space is for the last row of the main list only.
        bottom_space.setVisibility(View.GONE);
        likes_label.setText("");

        String styles = getData().story_path + "/styles";
        cover_image.customize(context, styles, false, true);
        likes_icon.customize(context, styles);
        likes_label.customize(context, styles);
        title.customize(context, styles);
        description.customize(context, styles);

        setupGestures();
    }

    /**
     * The cover fills the overview and consumes its touches, so the detector listens on the cover
     * as well as on the root.
     */
    private void setupGestures() {
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must be true, or the detector never sees the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapped();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Upward and more vertical than horizontal.
                if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                    tapped();
                    return true;
                }
                return false;
            }
        });

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };
        root.setOnTouchListener(listener);
        cover_image.setOnTouchListener(listener);
        // A click without touches (performClick, accessibility) opens the story as well.
        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped();
            }
        });
    }

    private void tapped() {
        if (getActivity() instanceof StoryScreenActivity) {
            ((StoryScreenActivity) getActivity()).overviewTapped();
        }
    }

    @Override
    public void setInfo(String title, String description) {
        this.title.setText(title);
        this.description.setText(description);
    }

    @Override
    public void showHideTapsAndLikes(int taps, int likes) {
        showHideTapsAndLikes(context, getData().show_taps, getData().show_likes, likes_icon, likes_label, taps, likes);
    }

    /**
     * Shared with the main screen's rows. A count is shown when its flag is set and it is not
     * negative, e.g. "1,204 taps  ·  37 likes"; with nothing to show the icon and label are GONE.
     */
    public static void showHideTapsAndLikes(Context context, boolean show_taps, boolean show_likes,
                                            View icon, TextView label, int taps, int likes) {
        String text = "";

        if (show_taps && taps >= 0) {
            text = ViewUtils.makeMDivided(taps) + " taps";
        }

        if (show_likes && likes >= 0) {
            if (!text.isEmpty()) {
                text += SEPARATOR;
            }
            text += ViewUtils.makeMDivided(likes) + " likes";
        }

        if (text.isEmpty()) {
            icon.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        } else {
            label.setText(text);
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }
    }
}
