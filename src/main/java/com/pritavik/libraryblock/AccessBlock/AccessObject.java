package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The JSON object or array behind a resource (see ResourceIDBuilder): the asset file
 * path + ".json", narrowed to the builder's entry when one is set. Children read with get are
 * wrapped the same way. The getAttribute methods read the keys of DataScheme.TYPE.
 */
public class AccessObject {

    private static final String ASSET_URI = "file:///android_asset/";
    private static final String MEDIA_DIR = "media";

    private final JSONObject object;
    private final JSONArray array;
    // where the value comes from, for error messages
    private final String name;

    /**
     * Reads and parses the resource. Throws when the asset is missing or is not JSON, or when the
     * entry is not a member of the file's top object.
     */
    public AccessObject(Context context, ResourceIDBuilder builder) throws Exception {
        this(read(context, builder), describe(builder));
    }

    private AccessObject(Object value, String name) throws JSONException {
        if (value instanceof JSONObject) {
            object = (JSONObject) value;
            array = null;
        } else if (value instanceof JSONArray) {
            object = null;
            array = (JSONArray) value;
        } else {
            throw new JSONException(name + " is neither a JSON object nor a JSON array");
        }
        this.name = name;
    }

    /* -------------------- JSON ----------------------- */

    /**
     * False for an array.
     */
    public boolean contains(String key) {
        return object != null && object.has(key);
    }

    public boolean contains(DataScheme.TYPE type) {
        return contains(type.toString());
    }

    /**
     * The member key, which must be an object or an array.
     */
    public AccessObject get(String key) throws JSONException {
        return new AccessObject(require(key).get(key), name + "." + key);
    }

    /**
     * Element idx of an array, which must be an object or an array.
     */
    public AccessObject get(int idx) throws JSONException {
        return new AccessObject(array().get(idx), name + "[" + idx + "]");
    }

    /**
     * Length of an array.
     */
    public int length() throws JSONException {
        return array().length();
    }

    public String getString(String key) throws JSONException {
        return require(key).getString(key);
    }

    public int getInt(String key) throws JSONException {
        return require(key).getInt(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        return require(key).getBoolean(key);
    }

    /**
     * The raw value: String, Boolean, Integer, Double, JSONObject, JSONArray or JSONObject.NULL.
     */
    public Object getObject(String key) throws JSONException {
        return require(key).get(key);
    }

    /* -------------------- attributes ----------------------- */

    /**
     * "color": "#RRGGBB" (or "#AARRGGBB").
     */
    public int getAttributeColor() throws JSONException {
        return Color.parseColor(getString(DataScheme.TYPE.COLOR.toString()));
    }

    public int getAttributeOverlay() throws JSONException {
        return Color.parseColor(getString(DataScheme.TYPE.OVERLAY.toString()));
    }

    /**
     * "opacity": 0 (transparent) to 1 (opaque).
     */
    public float getAttributeOpacity() throws JSONException {
        String key = DataScheme.TYPE.OPACITY.toString();
        return (float) require(key).getDouble(key);
    }

    /**
     * "scale_type": an ImageView.ScaleType name in any case, e.g. "center_crop".
     */
    public ImageView.ScaleType getAttributeScaleType() throws JSONException {
        return ImageView.ScaleType.valueOf(getString(DataScheme.TYPE.SCALE_TYPE.toString()).toUpperCase(Locale.US));
    }

    /**
     * "gradient": ["#RRGGBB", ...], top to bottom. One colour gives a plain fill.
     */
    public Drawable getAttributeGradient() throws JSONException {
        String key = DataScheme.TYPE.GRADIENT.toString();
        JSONArray colors = require(key).getJSONArray(key);
        if (colors.length() == 0) {
            throw new JSONException("Empty " + key + " in " + name);
        }
        // a gradient needs two colours at least
        int[] values = new int[Math.max(2, colors.length())];
        for (int i = 0; i < values.length; i++) {
            values[i] = Color.parseColor(colors.getString(Math.min(i, colors.length() - 1)));
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, values);
    }

    /**
     * "shape": {"type": "oval" | "rectangle", "color": "#RRGGBB", "corner_radius": 12 (dp)}.
     */
    public Drawable getAttributeShape() throws JSONException {
        String key = DataScheme.TYPE.SHAPE.toString();
        JSONObject shape = require(key).getJSONObject(key);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape("oval".equalsIgnoreCase(shape.optString("type")) ?
                GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (shape.has("color")) {
            drawable.setColor(Color.parseColor(shape.getString("color")));
        }
        if (shape.has("corner_radius")) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            drawable.setCornerRadius((float) shape.getDouble("corner_radius") * density);
        }
        return drawable;
    }

    /**
     * The "image" asset, decoded with the largest power of two sample size that keeps it at least
     * width x height.
     */
    public Bitmap getAttributeImage(Context context, int width, int height) throws IOException, JSONException {
        return decodeAsset(context, getString(DataScheme.TYPE.IMAGE.toString()), width, height);
    }

    public Bitmap getAttributeImageWide(Context context, int width, int height) throws IOException, JSONException {
        return decodeAsset(context, getString(DataScheme.TYPE.IMAGE_WIDE.toString()), width, height);
    }

    /**
     * A model Glide loads: the Uri of the "image" asset.
     */
    public Uri getAttributeImageGlide(Context context) throws JSONException {
        return Uri.parse(ASSET_URI + getString(DataScheme.TYPE.IMAGE.toString()));
    }

    public Uri getAttributeImageWideGlide(Context context) throws JSONException {
        return Uri.parse(ASSET_URI + getString(DataScheme.TYPE.IMAGE_WIDE.toString()));
    }

    /**
     * Bounds only (outWidth, outHeight) of the "image" asset; no pixels are decoded.
     */
    public BitmapFactory.Options getAttributeImageOptions(Context context) throws IOException, JSONException {
        return decodeBounds(context, getString(DataScheme.TYPE.IMAGE.toString()));
    }

    /**
     * A content Uri of the asset named by key ("image" or "video") that another app can open with
     * FLAG_GRANT_READ_URI_PERMISSION. The asset is copied once into the cache's media folder,
     * under its own asset path, and served by the app's FileProvider.
     */
    public Uri getUri(Context context, String key) throws IOException, JSONException {
        String asset = getString(key);
        File file = new File(new File(context.getCacheDir(), MEDIA_DIR), asset);
        if (!file.exists()) {
            copyAsset(context, asset, file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /* -------------------- helpers ----------------------- */

    /**
     * The parsed resource, narrowed to the builder's entry. AccessList reads through this too.
     */
    static Object read(Context context, ResourceIDBuilder builder) throws Exception {
        String path = builder.getPath();
        if (path == null) {
            throw new IllegalArgumentException("No resource path given");
        }
        Object value = new JSONTokener(readAsset(context, path + ".json")).nextValue();
        String entry = builder.getEntry();
        if (entry != null) {
            if (!(value instanceof JSONObject) || !((JSONObject) value).has(entry)) {
                throw new Exception("Entry \"" + entry + "\" not found in " + path);
            }
            value = ((JSONObject) value).get(entry);
        }
        return value;
    }

    private static String describe(ResourceIDBuilder builder) {
        return builder.getEntry() == null ? builder.getPath() : builder.getPath() + ":" + builder.getEntry();
    }

    private static String readAsset(Context context, String asset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(context, asset, out);
        return out.toString("UTF-8");
    }

    private JSONObject require(String key) throws JSONException {
        if (object == null) {
            throw new JSONException(name + " is not a JSON object");
        }
        if (!object.has(key)) {
            throw new JSONException("No \"" + key + "\" in " + name);
        }
        return object;
    }

    private JSONArray array() throws JSONException {
        if (array == null) {
            throw new JSONException(name + " is not a JSON array");
        }
        return array;
    }

    private static BitmapFactory.Options decodeBounds(Context context, String asset) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(asset)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private static Bitmap decodeAsset(Context context, String asset, int width, int height) throws IOException {
        BitmapFactory.Options options = decodeBounds(context, asset);
        int sample = 1;
        if (width > 0 && height > 0) {
            // e.g. 4000x3000 within 1000x700: 4 gives 1000x750, 8 would give 500x375
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = context.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + asset);
            }
            return bitmap;
        }
    }

    /**
     * Copies through a ".part" file, so an interrupted copy is never taken for a finished one.
     */
    private static void copyAsset(Context context, String asset, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File part = new File(dir, file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            copy(context, asset, out);
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("Cannot write " + file);
        }
    }

    private static void copy(Context context, String asset, OutputStream out) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
