/*
 * Robolectric tests that build the app's activities and check what the about screen and the
 * library's customizable views produce. They cover the linked HTML and the privacy and back
 * buttons, and looks applied from screen and story style JSON. They also cover the wide image
 * being chosen on request or in landscape, and the critical error dialog whose button finishes the
 * activity. Tests call idle after setup so that work posted to the main looper has run before any
 * view is inspected.
 */
package com.pritavik.chatstories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSkinsTest {

    /**
     * Resource path of the first story; its styles resource is this path plus "/styles".
     */
    private static final String S1 = "resources/data/story_1";

    @Test
    public void aboutScreenShowsLinkedHtmlOpensPrivacyPolicyAndBackCloses() {
        // setup runs create, start, resume and visible, so views are inflated and customized by
        // their constructors before anything is read.
        Activity a = Robolectric.buildActivity(AboutScreenActivity_.class).setup().get();
        TextView html = (TextView) a.findViewById(R.id.uid_about_screen__html);
        // The first link span must carry the site address, and LinkMovementMethod is what makes
        // such spans respond to taps.
        URLSpan[] links = ((Spanned) html.getText()).getSpans(0, html.getText().length(), URLSpan.class);
        assertEquals("https://chatstories.example", links[0].getURL());
        assertTrue(html.getMovementMethod() instanceof LinkMovementMethod);

        a.findViewById(R.id.uid_about_screen__privacy_policy_label).performClick();
        // Robolectric records the started intent instead of launching a browser, so the click is
        // checked through its action and data.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://chatstories.example/privacy", i.getDataString());

        assertFalse(a.isFinishing());
        // The back button must finish the about screen, which was not finishing before the click.
        a.findViewById(R.id.uid_back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewsTakeTheirLookFromScreenAndStoryStyles() {
        Activity main = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        idle();
        // screen style, at construction
        assertArrayEquals(new int[]{Color.parseColor("#1B2A49"), Color.parseColor("#0B1220")},
                ((GradientDrawable) img(main, R.id.uid_main_screen__background).getDrawable()).getColors());
        // screen style, path given by the bottom bar
        assertEquals(ImageView.ScaleType.FIT_CENTER, img(main, R.id.uid_main_screen__company_banner).getScaleType());
        // The share button border's style gives an oval shape and an opacity of 0.3, so both the
        // drawable's shape and the view's alpha are checked.
        ImageView border = img(main, R.id.uid_main_screen__share_button_border);
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) border.getDrawable()).getShape());
        assertEquals(0.3f, border.getAlpha(), 0.001f);
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.uid_main_screen__about_button_text)).getCurrentTextColor());

        // story styles, in a list row
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Reads the first laid-out row of the story list, which uses the story styles rather than
        // the screen style.
        ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.uid_story_overview__cover_image);
        assertEquals(ImageView.ScaleType.CENTER_CROP, cover.getScaleType());
        // Glide keeps its Request in the view's tag, so this shows the cover went through Glide
        // rather than a direct bitmap decode.
        assertTrue(cover.getTag() instanceof Request);
        ImageView heart = (ImageView) list.getChildAt(0).findViewById(R.id.uid_story_overview__likes_icon);
        // The likes icon is tinted: its filter must equal a MULTIPLY filter of the style colour,
        // while its image is still a bitmap.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#FF4D6D"), PorterDuff.Mode.MULTIPLY), heart.getColorFilter());
        assertTrue(heart.getDrawable() instanceof BitmapDrawable);
        assertEquals(0.9f, list.getChildAt(0).findViewById(R.id.uid_story_overview__story_description).getAlpha(), 0.001f);

        // story styles on the story screen: a colour
        Activity story = Robolectric.buildActivity(StoryScreenActivity_.class, new Intent().putExtras(
                new StoryOverviewData(main, S1, false, true, true).pack())).setup().get();
        idle();
        ImageView top_bar = img(story, R.id.uid_story_screen__top_bar_background);
        // This style gives a plain colour, which lands in the background; the image bitmap stays
        // null, and the style's opacity reaches the view's alpha.
        assertEquals(Color.parseColor("#101A2B"), ((ColorDrawable) top_bar.getBackground()).getColor());
        assertNull(((BitmapDrawable) top_bar.getDrawable()).getBitmap());
        assertEquals(0.9f, top_bar.getAlpha(), 0.001f);
    }

    @Test
    public void wideImageIsTakenWhenAskedOrInLandscape() {
        Activity main = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        idle();
        CustomizableImageView cover = (CustomizableImageView) ((RecyclerView) main.findViewById(R.id.recycler_view))
                .getChildAt(0).findViewById(R.id.uid_story_overview__cover_image);
        // By these expectations, the first boolean asks for the wide image. With false, the normal
        // image decodes to a height of 160 pixels; with true, the wide image decodes to 96 pixels.
        cover.customize(main, S1 + "/styles", false, false);
        assertEquals(160, height(cover));
        cover.customize(main, S1 + "/styles", true, false);
        assertEquals(96, height(cover));
        // Landscape alone must also select the wide image, even with the wide flag false.
        RuntimeEnvironment.setQualifiers("+land");
        cover.customize(main, S1 + "/styles", false, false);
        assertEquals(96, height(cover));
        // None of the three customizations may have raised an error dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadableStyleShowsCriticalErrorWhoseCloseFinishesTheActivity() {
        // Both paths must fail for the about screen's back button: the first must not yield a
        // usable style for it, and the second names no asset at all.
        for (String path : new String[]{"resources/styles/main_screen", "resources/styles/no_such_screen"}) {
            Activity a = Robolectric.buildActivity(AboutScreenActivity_.class).setup().get();
            ((CustomizableImageView) a.findViewById(R.id.uid_back_button)).customize(a, path);
            // customize catches the failure and shows the dialog through BlockerError.showCritical
            // instead of throwing, so the test finds it as the latest dialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(path, dialog.isShowing());
            assertEquals("CRITICAL ERROR!", shadowOf(dialog).getTitle().toString());
            assertFalse(a.isFinishing());
            // The positive button must finish the activity; idle first lets any finish posted by
            // the button run.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(path, a.isFinishing());
        }
    }

    private static ImageView img(Activity a, int id) {
        return (ImageView) a.findViewById(id);
    }

    /**
     * Height of the bitmap the view shows; the cast fails if the drawable is not a BitmapDrawable.
     */
    private static int height(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight();
    }

    /**
     * Runs every task queued on the main looper, so posted work completes before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
