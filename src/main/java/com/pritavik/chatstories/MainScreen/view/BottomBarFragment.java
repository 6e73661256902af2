/*
 * Shows the main screen's bottom bar with a company banner, a share button and an about button.
 * After the view is created, it wires clicks on the click areas and the banner to the presenter
 * and styles the images and texts from the main screen style resource. The activity drives
 * visibility: show fades the bar in, hideAnimated fades it out and then removes it from layout,
 * and hideInstantly removes it at once.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.chatstories.MainScreen.presenter.BottomBarPresenter;
import com.pritavik.chatstories.MainScreen.presenter.IBottomBarViewPresenter;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

public class BottomBarFragment extends BaseFragment<IBottomBarViewPresenter> implements IBottomBarView, View.OnClickListener {


    /**
     * Set in onViewCreated; show, the hide methods and hideBanner assume that has already run.
     */
    View
            banner,
            bottom_bar;

    @Override
    protected void initPresenter() {
        presenter = new BottomBarPresenter(this);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }


    @Override
    protected int getRootLayoutResourceId() {
        return R.layout.bottom_bar_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bottom_bar = root.findViewById(R.id.bottom_bar);
        banner = root.findViewById(R.id.uid_main_screen__company_banner);
        root.findViewById(R.id.about_button_click_area).setOnClickListener(this);
        root.findViewById(R.id.share_button_click_area).setOnClickListener(this);
        // The banner is its own click target, while share and about use separate click areas
        // around their drawn parts.
        root.findViewById(R.id.uid_main_screen__company_banner).setOnClickListener(this);
        customizeViews();

    }

    private void customizeViews(){
        String style_path = getString(R.string.res_main_screen);
        ((CustomizableImageView)root.findViewById(R.id.uid_main_screen__company_banner)).customize(context, style_path);
        ((CustomizableImageView)root.findViewById(R.id.uid_main_screen__share_button_border)).customize(context, style_path);
        ((CustomizableImageView)root.findViewById(R.id.uid_main_screen__share_button_icon)).customize(context, style_path);
        ((CustomizableImageView)root.findViewById(R.id.uid_main_screen__about_button_border)).customize(context, style_path);
        ((CustomizableTextView)root.findViewById(R.id.uid_main_screen__about_button_text)).customize(context, style_path);

    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener reach here, and each maps to one presenter
        // call.
        switch (v.getId()){
            case R.id.uid_main_screen__company_banner:
                presenter.bannerClicked();
                break;

            case R.id.share_button_click_area:
                presenter.shareClicked();
                break;

            case R.id.about_button_click_area:
                presenter.aboutClicked();
                break;
        }
    }

    public void show() {
        // Visibility is set before the fade because a GONE bar would stay invisible. The null
        // listener replaces any hideAnimated listener that would otherwise hide the bar again when
        // this fade ends.
        bottom_bar.setVisibility(View.VISIBLE);
        bottom_bar.animate().alpha(1.0f).setDuration(500).setListener(null);
    }

    public void hideInstantly() {
        bottom_bar.setVisibility(View.GONE);
    }

    public void hideAnimated() {
        // Skipped when the bar is already GONE, so repeated calls do not restart the fade.
        if(bottom_bar.getVisibility() != View.GONE){
            bottom_bar.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fragment may be detached by the time the 500 ms fade ends, so the bar is
                    // hidden only while the fragment is still added.
                    if(isAdded()){
                        bottom_bar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


    }

    public void hideBanner() {
        banner.setVisibility(View.GONE);
    }
}
