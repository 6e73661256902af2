/*
 * Runs the screen where one chat story is read, acting as the view half of a presenter pair:
 * initPresenter builds a StoryFragmentPresenter around this fragment, the presenter calls back
 * into methods such as setupViews, setupRecyclerView, storyEnded and showRateUsDialog, and clicks
 * and touches are passed back to the presenter. The root stays GONE from onCreateView until show()
 * is called, and the host Activity must implement Interaction, which is checked in onAttach and
 * told storyPrepared after the presenter is initialised. Story messages are revealed through a
 * RecyclerAdapter, and a scroll listener toggles a scroll-to-end button once the next-button area
 * has gone. Banner ads, when created, follow the fragment's pause, resume and destroy calls.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryFragmentViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryFragmentPresenter;
import com.pritavik.libraryblock.Ads.AdMobBanner;
import com.pritavik.libraryblock.Ads.FacebookBanner;
import com.pritavik.libraryblock.Ads.GeneralBanner;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

@FragmentWithArgs
public class StoryFragment extends BaseFragment<IStoryFragmentViewPresenter> implements IStoryFragmentView, View.OnClickListener, ViewHolderStoryEnd.IStoryEnd {
    @Arg String story_path;
    CustomizableTextView story_title;
    CustomizableTextView read_percent;
    CustomizableImageView back_button_icon;
    CustomizableImageView back_button_border;
    CustomizableImageView next_button_back;
    AppBarLayout app_bar;
    ImageView transparent_fade_out;
    CustomizableImageView background;
    CustomizableImageView top_bar_background;
    CustomizableTextView next_button_text;
    private GeneralBanner banner;
    /**
     * Kept as a field so the scroll listener can ask it for the last visible item position.
     */
    private SlowSpeedLayoutManager recycler_layout_manager;
    View rate_us;
    View rate_us_lay;
    View rate_us_over;
    View next_lay;
    RecyclerView recycler_view;
    View back_button_click_area;
    FloatingActionButton scroll_to_end_button;
    private RecyclerAdapter recycler_adapter;
    /**
     * Set for the 500 ms entrance animation of the rate-us dialog; while true, a second
     * showRateUsDialog returns at once and hideRateUs does nothing.
     */
    private boolean rate_us_animating = false;
    @Override
    public void initPresenter() {
        // The presenter gets this fragment so it can drive the view methods below.
        presenter = new StoryFragmentPresenter(this);
    }

    @Override
    protected
    @LayoutRes
    int getRootLayoutResourceId() {
        return R.layout.story_fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setupOnAttach(context);
    }

    private void setupOnAttach(Context context) {
        // Throws ClassCastException when the host lacks Interaction, so a wrong host fails at
        // attach time rather than later in onViewCreated or showOverview, which call interaction
        // without a null check.
        if (context instanceof Interaction) {
            interaction = (Interaction) context;
        } else {
            throw new ClassCastException("Activity must implement " + Interaction.class);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // root is used right after the base call; it stays GONE until show() makes it visible.
        root.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is initialised with the story path before the host hears storyPrepared, so
        // anything it sets up during init is already done when the host reacts.
        presenter.init(story_path);
        interaction.storyPrepared();
    }

    @Override
    public void collapseAppBar() {
        app_bar.setExpanded(false, true);
    }

    @Override
    public void setNextClickable(boolean isClickable) {
        // Passing null detaches the listener so taps do nothing; setupEvents never registers this
        // button, so this method is the only place it becomes clickable.
        next_button_back.setOnClickListener(isClickable ? this : null);
    }

    @Override
    public void setTitle(String storyName) {
        story_title.setText(storyName);
    }

    @Override
    public void setupViews(String path, boolean next_end) {
        // Order matters: initViews fills every view field that customizeViews, setupAuxViews,
        // setupEvents and makeSquare then use.
        initViews();
        customizeViews(path);
        // next_end true labels the button with the end text from the start; false gives the normal
        // next label.
        setNextText(next_end ? getString(R.string.the_end) : getString(R.string.next));
        setupAuxViews();
        setupEvents();
        ViewUtils.makeSquare(next_button_back);
    }

    private void customizeViews(String path) {
        // Each customizable widget receives the context and the same story path.
        back_button_border.customize(context, path);
        back_button_icon.customize(context, path);
        story_title.customize(context, path);
        read_percent.customize(context, path);
        next_button_back.customize(context, path);
        next_button_text.customize(context, path);
        background.customize(context, path);
        top_bar_background.customize(context, path);
    }

    private void initViews() {
        back_button_border = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__back_button_border);
        back_button_icon = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__back_button_icon);
        story_title = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__title);
        read_percent = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__read_percent);
        next_button_back = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__next_button_back);
        next_button_text = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__next_button_text);
        background = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__background);
        top_bar_background = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__top_bar_background);
        back_button_click_area = root.findViewById(R.id.back_button_click_area);
        next_lay = root.findViewById(R.id.next_lay);
        recycler_view = (RecyclerView) root.findViewById(R.id.recycler_view);
        app_bar = (AppBarLayout) root.findViewById(R.id.app_bar);
        transparent_fade_out = (ImageView) root.findViewById(R.id.transparent_fade_out);
        rate_us = root.findViewById(R.id.rate_us);
        rate_us_lay = root.findViewById(R.id.rate_us_lay);
        rate_us_over = root.findViewById(R.id.rate_us_over);
        scroll_to_end_button = (FloatingActionButton) root.findViewById(R.id.scroll_to_end_button);
        // The scroll-to-end button starts hidden; only the scroll listener in setupRecyclerView
        // shows it.
        scroll_to_end_button.setVisibility(View.GONE);
        transparent_fade_out.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null outline provider removes the app bar's outline, so it casts no elevation shadow
        // on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            app_bar.setOutlineProvider(null);
        }
    }

    private void setNextText(String next_text) {
        next_button_text.setText(next_text);
    }


    /**
     * Callbacks the host Activity must provide: storyPrepared after presenter init, showOverview
     * when the presenter asks for it.
     */
    public interface Interaction {
        void storyPrepared();

        void showOverview();
    }

    Interaction interaction;

    @Override
    public void toTheEnd() {
        // Only relabels the button; unlike storyEnded it leaves the layout and app bar unchanged.
        setNextText(context.getString(R.string.the_end));
    }

    @Override
    public void storyEnded(boolean animate) {
        // Relabels, hides the fade overlay, expands the app bar, then fades the next-button area
        // out.
        setNextText(context.getString(R.string.the_end));
        transparent_fade_out.setVisibility(View.GONE);
        app_bar.setExpanded(true, true);
        // Fades to alpha 0 over 1500 ms when animate is true, otherwise 10 ms, and sets GONE when
        // it ends; the listener stays on next_lay's animator until resetViewsForReadingAgain
        // replaces it.
        next_lay.animate().alpha(0).setInterpolator(new AccelerateInterpolator()).setDuration(animate ? 1500 : 10).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                next_lay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Returns false only when Ads reports invalid settings; otherwise builds a banner for the type
     * Ads.needShowBanner returns, loads it, hides it if ad prefs disallow ads, prepares
     * interstitials and returns true. For any other banner type the field stays null and every
     * later banner call is skipped by its null check.
     */
    @Override
    public boolean setupBanners() {
            // Invalid values for ads settings
            if (Ads.invalidSettings()) {
                return false;
            }

            // Setup banner settings
            switch (Ads.needShowBanner()) {
                case BANNER_ADMOB:
                    banner = new AdMobBanner(context, (ViewGroup) root.findViewById(R.id.banner_ad_place), Ads.getBannerAdMobAdUnit());
                    banner.load();
                    break;
                case BANNER_FACEBOOK:
                    // The Facebook banner also takes its width from the facebook_banner_width
                    // dimension.
                    banner = new FacebookBanner(context, (ViewGroup) root.findViewById(R.id.banner_ad_place), Ads.getBannerFacebookAdPlacement(), context.getResources().getDimension(R.dimen.facebook_banner_width));
                    banner.load();
                    break;
            }

            // Hide banner if ads are not shown
            if (banner != null && !AdsPrefs.allowShowAds(context)) {
                banner.hide();
            }
            Ads.prepareInterstitials(getActivity());
        return true;
    }

    @Override
    public void showBanner() {
        if (banner != null)
            banner.show();
    }

    @Override
    public void hideBanner() {
        if (banner != null)
            banner.hide();
    }

    private void setupAuxViews() {
        // Add transparent effect to story fragment
        background.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    Bitmap bitmap = ViewUtils.loadBitmapFromView(background, background.getWidth(), background.getHeight());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inMutable = true;
                    Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.fade_out_mask, opts);
                    transparent_fade_out.setImageBitmap(ViewUtils.getMaskedBitmap(bitmap, mask, true));
                }
            }
        });
    }

    public void closeAction() {
        presenter.closeAction();
    }

    @Override
    public void closeMe() {
        // Ends the whole host activity, not only this fragment.
        getActivity().finish();
    }

    @Override
    public void onPause() {
        // Banner is paused before the presenter and the super call; onResume keeps the same order.
        if (banner != null) {
            banner.onPause();
        }
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (banner != null) {
            banner.onResume();
        }
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void showOverview() {
        interaction.showOverview();
    }

    @Override
    public boolean isRateUsShowing() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return rate_us.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showRateUsDialog() {
        if (rate_us_animating) {
            return;
        }
        rate_us_animating = true;
        rate_us_over.setAlpha(0);
        // rate_us is made VISIBLE with the card INVISIBLE so both get measured without the card
        // showing at its old position.
        rate_us_lay.setVisibility(View.INVISIBLE);
        rate_us.setVisibility(View.VISIBLE);
        rate_us.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so both heights are real.
                int rate_us_i_height = rate_us.getHeight();
                int rate_us_i_lay_height = rate_us_lay.getHeight();
                rate_us_over.setAlpha(0);
                rate_us_over.animate().alpha(1).setDuration(500);
                int start_y = -rate_us_i_lay_height;
                rate_us_lay.setY(start_y);
                rate_us_lay.setVisibility(View.VISIBLE);
                // The card starts just above rate_us and moves down by lay height plus half the
                // spare space, ending centred. Example: rate_us 1000 px, card 400 px gives start y
                // -400, a move of 400 + 300 = 700, and a final y of 300, leaving 300 px above and
                // below.
                rate_us_lay.animate().translationYBy(rate_us_i_lay_height + (rate_us_i_height - rate_us_i_lay_height) / 2).alpha(1).setDuration(500).setInterpolator(new DecelerateInterpolator());
                // The flag is cleared on a timer matching the 500 ms durations, not from an
                // animation callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_us_animating = false;
                    }
                }, 500);
            }
        });
    }

    @Override
    public void hideRateUs() {
        // A hide request during the entrance animation is dropped, not queued, so the dialog then
        // stays visible.
        if (!rate_us_animating) {
            rate_us.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateReadPercent(String percent) {
        read_percent.setText(percent);
    }

    @Override
    public int getShowingMessages() {
        // recycler_adapter exists only after setupRecyclerView, so this must not be called
        // earlier.
        return recycler_adapter.getShowingMessages();
    }

    @Override
    public void setupRecyclerView(StoryModel story_model, int messages_showing, String path) {
        // Zero becomes 1 so at least one message shows; every other value passes unchanged.
        messages_showing = messages_showing == 0 ? 1 : messages_showing;
        // The story uid comes from the story_path argument, not from the path parameter.
        recycler_adapter = new RecyclerAdapter(context, story_model, messages_showing, path, this, StoryOverviewModel.getStoryUid(context, story_path));
        recycler_view.setLayoutManager(recycler_layout_manager = new SlowSpeedLayoutManager(context));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(recycler_adapter);
        recycler_view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every intercepted touch goes to the presenter, and returning false lets the
                // RecyclerView and its items still handle it normally.
                presenter.recyclerViewOnTouch(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                // After layout, the bottom spacer gets a third of the list height, e.g. 1200 px
                // gives 400; the data is refreshed before scrolling to the last item.
                recycler_adapter.setEmptySpaceHeight(recycler_view.getHeight() / 3);
                recycler_adapter.notifyDataSetChanged();
                scrollToLast();
            }
        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While the next-button area is visible, the scroll-to-end button is never
                // toggled; it only reacts after storyEnded has made that area GONE.
                if (next_lay.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Shown while the last visible position is below getLast and hidden once it equals
                // it. Example: getLast 20 and last visible 17 shows it; scrolling until 20 is
                // visible hides it.
                if (scroll_to_end_button.getVisibility() == View.VISIBLE) {
                    if (recycler_layout_manager.findLastVisibleItemPosition() == recycler_adapter.getLast()) {
                        scroll_to_end_button.hide();
                    }
                } else {
                    if (recycler_layout_manager.findLastVisibleItemPosition() < recycler_adapter.getLast()) {
                        scroll_to_end_button.show();
                    }
                }
            }
        });
    }

    @Override
    public void scrollToLast() {
        // Scrolls smoothly to the adapter's getLast position; the onClick handler for
        // scroll_to_end_button and the post in setupRecyclerView use it too.
        recycler_view.smoothScrollToPosition(recycler_adapter.getLast());
    }

    @Override
    public void readAgain() {
        presenter.readAgain();
    }

    @Override
    public void resetViewsForReadingAgain() {
        // Undoes storyEnded: back to one message, next label, next area faded in, clickable again,
        // fade overlay restored, scroll-to-end hidden and app bar collapsed.
        recycler_adapter.setShowMessages(1);
        setNextText(getString(R.string.next));
        next_lay.animate().cancel();
        // VISIBLE is set after cancel so it wins over anything the cancelled fade-out's listener
        // does; setListener(null) then detaches that listener so this fade-in does not hide the
        // area when it ends.
        next_lay.setVisibility(View.VISIBLE);
        next_lay.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(1000).setListener(null);
        setNextClickable(true);
        transparent_fade_out.setVisibility(View.VISIBLE);
        scroll_to_end_button.setVisibility(View.GONE);
        app_bar.setExpanded(false, true);
    }

    @Override
    public void onClick(View view) {
        // One listener serves every registered view; rate_us_over has a listener but no case, so
        // taps on the overlay are absorbed and do nothing.
        int id = view.getId();
        switch (id) {
            case R.id.uid_story_screen__next_button_back:
                presenter.nextClicked();
                // The presenter is told first, then the button plays its press animation.
                animateClick(view);
                break;
            case R.id.back_button_click_area:
                presenter.closeAction();
                break;
            case R.id.scroll_to_end_button:
                scrollToLast();
                break;
            case R.id.uid_rate_us__good_back:
                presenter.goodRate();
                break;
            case R.id.uid_rate_us__bad_back:
                presenter.badRate();
                break;
            case R.id.uid_rate_us__later_text:
                presenter.rateLater();
                break;
        }
    }

    private void setupEvents() {
        // The next button is not registered here; setNextClickable controls it.
        root.findViewById(R.id.uid_rate_us__good_back).setOnClickListener(this);
        root.findViewById(R.id.uid_rate_us__bad_back).setOnClickListener(this);
        root.findViewById(R.id.uid_rate_us__later_text).setOnClickListener(this);
        root.findViewById(R.id.rate_us_over).setOnClickListener(this);
        root.findViewById(R.id.back_button_click_area).setOnClickListener(this);
        root.findViewById(R.id.scroll_to_end_button).setOnClickListener(this);
    }

    @Override
    public boolean showNextMessage() {
        // Returns whatever the adapter reports from revealing the next message.
        return recycler_adapter.showNextMessage();
    }

    private void animateClick(final View view) {
        // The x_large flag picks the raised height: 10 on extra-large screens, 16 otherwise.
        boolean isXLarge = context.getResources().getBoolean(R.bool.x_large);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The starting elevation is saved so the end callback can animate z back to it, which
            // returns translationZ to zero since z equals elevation plus translationZ.
            final float elevation = view.getElevation();
            animateElevation(view, isXLarge ? 10 : 16, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateElevation(view, elevation, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Every version also gets an alpha flash from 0.7 back to 1 over 300 ms.
        view.setAlpha(0.7f);
        ViewPropertyAnimator animate = view.animate();
        animate.alpha(1);
        animate.setInterpolator(new AccelerateInterpolator());
        animate.setDuration(300);
        animate.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateElevation(View view, float z, Animator.AnimatorListener animator_listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewPropertyAnimator animate = view.animate();
            // Animates z over 150 ms; a null listener clears any listener left on the view's
            // animator.
            animate.z(z);
            animate.setListener(animator_listener);
            animate.setInterpolator(new AccelerateInterpolator());
            animate.setDuration(150);
            animate.start();
        }
    }

    @Override
    public Context getContext() {
        // Returns the context field used throughout this class instead of the Fragment's own
        // lookup.
        return context;
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    public void show() {
        // Reverses the GONE set in onCreateView.
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter, clears Glide's memory cache and destroys the banner before the
        // super call.
        recycler_view.setAdapter(null);
        Glide.get(getContext()).clearMemory();
        if (banner != null) {
            banner.onDestroy();
        }
        super.onDestroy();
    }

}
