/*
 * Drives the row shown at the end of a story, with like and dislike buttons, a read-again prompt
 * and share buttons, all skinned from style_path through Customizable. A vote is stored twice: as
 * two boolean Prefs keyed by style_path, which decide whether the buttons are shown, and through
 * StoryOverviewModel keyed by story_uid, which decides whether a new vote is accepted. The
 * read-again choice goes back to the screen through IStoryEnd, and the share buttons pass a
 * package name to GameUtils.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.UIBlock.Customizable;

class ViewHolderStoryEnd extends RecyclerView.ViewHolder implements View.OnClickListener {



    private static final String VK_PACKAGE_NAME = "com.vkontakte.android";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * Key prefixes; the full Prefs key is the prefix followed by style_path.
     */
    private static final String KEY_STORY_LIKED_WITH_PATH_ = "KEY_STORY_LIKED_WITH_PATH_";
    private static final String KEY_STORY_DISLIKED_WITH_PATH_ = "KEY_STORY_DISLIKED_WITH_PATH_";

    enum SHARE_APP{
        FACEBOOK, VK, TWITTER, GENERAL

    }

    /**
     * Implemented by the owner of the list, which restarts the story; called only after the user
     * confirms.
     */
    public interface IStoryEnd{
        public void readAgain();
    }

    private View root;
    private String story_uid;
    private String style_path;
    private View button_like;
    private View button_dislike;

    /**
     * Must not be null when the user confirms read-again, or the callback throws.
     */
    IStoryEnd interaction;

    public ViewHolderStoryEnd(View root, String style_path, IStoryEnd interaction, String story_uid) {
        super(root);
        this.root = root;
        this.style_path = style_path;

        Context context = root.getContext();
        this.interaction = interaction;
        this.story_uid = story_uid;

        ((Customizable) root.findViewById(R.id.uid_story_end__like_button_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__like_button_text)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__dislike_button_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__dislike_button_text)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_story_text)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_fb_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_fb_icon)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_vk_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_vk_icon)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_twitter_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_twitter_icon)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_general_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__share_general_icon)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__again_button_back)).customize(context, style_path);
        ((Customizable) root.findViewById(R.id.uid_story_end__again_button_text)).customize(context, style_path);



        button_like = root.findViewById(R.id.uid_story_end__like_button_back);
        button_dislike = root.findViewById(R.id.uid_story_end__dislike_button_back);




        // With no stored vote the like and dislike buttons get listeners; with one they are hidden
        // and get none. The read-again and share buttons are always wired.
        if(canLikeOrDislike()){
            root.findViewById(R.id.uid_story_end__like_button_back).setOnClickListener(this);
            root.findViewById(R.id.uid_story_end__dislike_button_back).setOnClickListener(this);
        }
        else if(isLiked() || isDisliked()){
            hideLikeDislike();
        }
        root.findViewById(R.id.uid_story_end__again_button_back).setOnClickListener(this);
        root.findViewById(R.id.uid_story_end__share_fb_back).setOnClickListener(this);
        root.findViewById(R.id.uid_story_end__share_vk_back).setOnClickListener(this);
        root.findViewById(R.id.uid_story_end__share_twitter_back).setOnClickListener(this);
        root.findViewById(R.id.uid_story_end__share_general_back).setOnClickListener(this);



        showHideShareButtons();
    }

    /**
     * Removing the listener makes the view ignore taps while it stays visible.
     */
    private void disableButton(View v){
        v.setOnClickListener(null);
    }

    private void enableButton(View v){
        v.setOnClickListener(this);
    }

    private void showHideShareButtons(){
    }

    private boolean hasApp(String package_name) {
        boolean pkg_ok = false;
        try {
            getContext().getPackageManager().getPackageInfo(package_name, 0);
            pkg_ok = true;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return pkg_ok;
    }


    private Context getContext(){
        return root.getContext();
    }

    private boolean isLiked(){
        return Prefs.getBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, false);
    }

    private boolean isDisliked(){
        return Prefs.getBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, false);
    }

    /**
     * Writes both keys, so afterwards only the like flag is true. The like button stops taking
     * taps and the dislike button becomes the active one, dimmed to 35%, and then both are hidden
     * once the thanks dialog is up.
     */
    private void setLiked(){
        Prefs.putBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, true);
        Prefs.putBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, false);

        disableButton(button_like);
        enableButton(button_dislike);
        button_like.setAlpha(1f);
        button_dislike.setAlpha(0.35f);

        ((TextView) root.findViewById(R.id.uid_story_end__like_button_text)).setText(getContext().getString(R.string.story_liked));
        ((TextView) root.findViewById(R.id.uid_story_end__dislike_button_text)).setText(getContext().getString(R.string.dislike_story));

        showThanks();
        hideLikeDislike();
    }

    /**
     * Mirror of setLiked: only the dislike flag stays true and the like button is the dimmed,
     * active one.
     */
    private void setDisliked(){
        Prefs.putBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, false);
        Prefs.putBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, true);

        disableButton(button_dislike);
        enableButton(button_like);
        button_dislike.setAlpha(1f);
        button_like.setAlpha(0.35f);

        ((TextView) root.findViewById(R.id.uid_story_end__like_button_text)).setText(getContext().getString(R.string.like_story));
        ((TextView) root.findViewById(R.id.uid_story_end__dislike_button_text)).setText(getContext().getString(R.string.story_disliked));

        showThanks();
        hideLikeDislike();
    }

    private void showThanks(){
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle("");
        adb.setMessage(getContext().getString(R.string.thanks_for_feedback));
        // A null listener on the button just closes the dialog.
        adb.setPositiveButton(getContext().getString(R.string.ok), null);
        adb.show();
    }

    private void hideLikeDislike(){
        button_like.setVisibility(View.INVISIBLE);
        button_dislike.setVisibility(View.INVISIBLE);
        root.findViewById(R.id.uid_story_end__like_button_text).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.uid_story_end__dislike_button_text).setVisibility(View.INVISIBLE);
    }

    /**
     * True only when neither Prefs flag is set.
     */
    private boolean canLikeOrDislike(){
        return !isLiked() && !isDisliked();
    }


    /**
     * StoryOverviewModel is checked and written by story_uid, so a second vote on the same story
     * is dropped with no UI change, even if this row's Prefs flags are clear.
     */
    private void like(){
        if(!StoryOverviewModel.alreadyLikedOrDisliked(getContext(), story_uid)){
            StoryOverviewModel.setLiked(getContext(), story_uid);
            setLiked();
        }


    }

    private void dislike(){
        if(!StoryOverviewModel.alreadyLikedOrDisliked(getContext(), story_uid)){
            StoryOverviewModel.setDisliked(getContext(), story_uid);
            setDisliked();
        }
    }

    private void readAgain(){
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getContext().getString(R.string.read_again));
        adb.setMessage(getContext().getString(R.string.read_again_question));
        // Only Yes calls back; No closes the dialog with nothing else done.
        adb.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                interaction.readAgain();
            }
        });
        adb.setNegativeButton(getContext().getString(R.string.no), null);
        adb.show();
    }

    /**
     * GENERAL matches no case, so package_name stays null when it is passed on.
     */
    private void share(SHARE_APP via){
        String package_name = null;
        switch (via){
            case FACEBOOK: package_name = FACEBOOK_PACKAGE_NAME;
                break;
            case VK: package_name = VK_PACKAGE_NAME;
                break;
            case TWITTER: package_name = TWITTER_PACKAGE_NAME;
                break;
        }

        GameUtils.shareThisCoolApp(getContext(), package_name, getContext().getString(R.string.app_share_text), null);
    }

    @Override
    public void onClick(View view) {
        // Like and dislike ids arrive here only while those buttons still hold this listener.
        switch (view.getId()){
            case R.id.uid_story_end__like_button_back: like();
                break;
            case R.id.uid_story_end__dislike_button_back: dislike();
                break;
            case R.id.uid_story_end__again_button_back: readAgain();
                break;
            case R.id.uid_story_end__share_fb_back: share(SHARE_APP.FACEBOOK);
                break;
            case R.id.uid_story_end__share_vk_back: share(SHARE_APP.VK);
                break;
            case R.id.uid_story_end__share_twitter_back: share(SHARE_APP.TWITTER);
                break;
            case R.id.uid_story_end__share_general_back: share(SHARE_APP.GENERAL);
        }
    }
}
