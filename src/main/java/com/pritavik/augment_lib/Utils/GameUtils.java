/*
 * Reads per-game settings from an AccessObject over the game resource block through getGameValue,
 * which shows a blocker error and returns null when a value is missing or has the wrong type. The
 * other helpers build on it: the whitelabel flag puts a Prefs override in front of the configured
 * default, and the feedback and share methods turn configured values into intents. The package
 * checks ask the PackageManager whether a given app is installed.
 */
package com.pritavik.augment_lib.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.R;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class GameUtils {

    private static final String VK_PACKAGE_NAME = "com.vkontakte.android";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, so reaching
     * the assignment means it is; flag 0 asks for no extra details.
     */
    private static boolean hasApp(Context context, String package_name) {
        boolean res = false;
        try {
            context.getPackageManager().getPackageInfo(package_name, 0);
            res = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return res;
    }

    public static boolean hasFacebookApp(Context context) {
        return hasApp(context, FACEBOOK_PACKAGE_NAME);
    }

    public static boolean hasVkApp(Context context) {
        return hasApp(context, VK_PACKAGE_NAME);
    }

    public static boolean hasTwitterApp(Context context) {
        return hasApp(context, TWITTER_PACKAGE_NAME);
    }

    //WHITELABEL
    private static final String KEY_WHITELABEL = "KEY_WHITELABEL";
    /**
     * A value stored by updateWhitelabel wins; without one the configured default is used. The
     * default is read from the game config on every call, even when a stored value exists, because
     * Java evaluates the argument first.
     */
    public static boolean isWhitelabel(Context context) {
        return Prefs.getBoolean(context, KEY_WHITELABEL, defaultWhitelabel(context));
    }

    public static void updateWhitelabel(Context context, boolean whitelabel) {
        Prefs.putBoolean(context, KEY_WHITELABEL, whitelabel);
    }

    /**
     * getGameValue gives a null Boolean on a failed read, and unboxing it into res throws
     * NullPointerException, which is caught so the default falls back to false.
     */
    private static boolean defaultWhitelabel(Context context) {
        boolean res = false;
        try {
            res = getGameValue(context, "whitelabel", Boolean.class);
        } catch (NullPointerException ignored) {}
        return res;
    }


    //helpers
    public static String getGameName(Context context) {
        return getGameValue(context, "game_name", String.class);
    }
    /**
     * Returns the literal text "null" when the game config has no app_id key. If the containment
     * check itself throws, the trace is printed and the value is still read through getGameValue.
     */
    public static String getAppId(Context context) {
        try {
            if (!new AccessObject(context, new ResourceIDBuilder().game()).contains("app_id")) {
                return "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getGameValue(context, "app_id", String.class);
    }
    public static String getContactEmail(Context context) {
        return getGameValue(context, "contact_email", String.class);
    }
    public static String getPrivacyPolicy(Context context) {
        return getGameValue(context, "privacy_policy_link", String.class);
    }

    public static void sendFeedback(Context context, String body) {
        String subject = getGameName(context) + " feedback";
        String email = getContactEmail(context);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email)); // Only email apps handle this.
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);

        try {
            context.startActivity(emailIntent);
        }
        catch (ActivityNotFoundException ex) {
            // Shown when no installed app accepts the mailto intent, so the exception doesn't end
            // the call.
            Toast.makeText(context, context.getString(R.string.error_no_email_app_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a fresh AccessObject on each call and casts the stored object to valueClass. On a bad
     * cast, e.g. a text value read as Boolean for "whitelabel", the blocker message gets (game key
     * == "whitelabel") appended; any other exception is shown as it is. Either way the result is
     * null.
     */
    private static <T> T getGameValue(Context context, String key, Class<T> valueClass) {
        T res = null;
        try {
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().game());
            res = valueClass.cast(ao.getObject(key));
        } catch (ClassCastException e) {
            BlockerError.showBlocker(context, new Exception(e.toString() + " (game key == \"" + key + "\")"));
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }
        return res;
    }

    // ShareThisCoolApp
    private static String fillAliases(Context context, String text) {
        // String.replace substitutes every occurrence of ${app_name} and ${play_link}. The link is
        // built from this app's own package name. A name that can't be read (the blocker shows
        // why) is left out.
        String name = getGameValue(context, "game_name", String.class);
        return text.replace("${app_name}", name == null ? "" : name)
                .replace("${play_link}", "http://play.google.com/store/apps/details?id=" +
                        context.getPackageName());
    }

    //textWithAliases
    //app_package_name (nullable)
    //attachment_uri (nullable)
    public static void shareThisCoolApp(Context context, @Nullable String package_name, String share_text,
                                        @Nullable Uri stream) {
        try {
            String s = fillAliases(context, share_text);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, s);
            // With a package name the chooser is skipped and the intent goes only to that app; if
            // it isn't installed, startActivity throws ActivityNotFoundException and the toast
            // below is shown.
            if (package_name != null) {
                intent.setPackage(package_name);
            }
            if (stream != null) {
                intent.putExtra(Intent.EXTRA_STREAM, stream);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "App is not found", Toast.LENGTH_SHORT).show();
        }
    }
}
