/*
 * Shows the about screen. AndroidAnnotations binds the about_screen layout and the html text view,
 * then the presenter loads HTML text and hands it back to dataLoaded, which renders it with
 * clickable links. The back button closes the screen, and the privacy label opens the configured
 * privacy policy address in a viewing app.
 */
package com.pritavik.chatstories.AboutScreen.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.AboutScreen.presenter.AboutScreenPresenter;
import com.pritavik.chatstories.AboutScreen.presenter.IAboutScreenViewPresenter;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_screen)
public class AboutScreenActivity extends BaseActivity<IAboutScreenViewPresenter> implements IAboutScreenView {

    @ViewById(R.id.uid_about_screen__html)
    protected CustomizableTextView html;

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_about_screen);
    }

    @Override
    protected void initPresenter() {
        presenter = new AboutScreenPresenter(this);
    }

    @AfterViews
    protected void init() {
        presenter.loadData(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Click(R.id.uid_back_button)
    public void backClicked() {
        finish();
    }

    @Click(R.id.uid_about_screen__privacy_policy_label)
    public void privacyPolicyClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The address comes from the game config key privacy_policy_link.
        i.setData(Uri.parse(GameUtils.getPrivacyPolicy(context)));
        startActivity(i);
    }

    @Override
    public void dataLoaded(String stringWithHTML) {
        // fromHtml(String) is deprecated from API 24; FROM_HTML_MODE_LEGACY keeps the same block
        // spacing as the old call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html.setText(Html.fromHtml(stringWithHTML, Html.FROM_HTML_MODE_LEGACY, null, null));
        } else {
            html.setText(Html.fromHtml(stringWithHTML));
        }
        // make links work
        html.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
