package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.R;

/**
 * The main screen's story list: one overview row per story path, all rows of the same height.
 */
class RecyclerAdapter extends RecyclerView.Adapter<ViewHolderOverview> {

    private LayoutInflater inflater;
    private String[] story_paths;
    private MainOptions options;
    private int row_height;
    private ViewHolderOverview.Interaction interaction;

    RecyclerAdapter(Context context,
                    String[] story_paths,
                    MainOptions options,
                    int row_height,
                    ViewHolderOverview.Interaction interaction) {
        this.inflater = LayoutInflater.from(context);
        this.story_paths = story_paths;
        this.options = options;
        this.row_height = row_height;
        this.interaction = interaction;
    }

    @Override
    public ViewHolderOverview onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.story_overview, parent, false);
        return new ViewHolderOverview(view, row_height, interaction);
    }

    @Override
    public void onBindViewHolder(ViewHolderOverview holder, int position) {
        String path = story_paths[position];
        // Only the last row shows the bottom space, so it can scroll above the bottom bar.
        holder.setup(path, options, position == story_paths.length - 1);
        holder.customize(path);
    }

    @Override
    public void onViewRecycled(ViewHolderOverview holder) {
        super.onViewRecycled(holder);
        // The next bind customizes the row again.
        holder.clearImage();
    }

    @Override
    public int getItemCount() {
        return story_paths.length;
    }
}
