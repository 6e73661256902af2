package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries of a resource that is a JSON array, e.g. the story ids of ResourceIDBuilder.data().
 */
public class AccessList {

    private final List<Object> list;

    public AccessList(Context context, ResourceIDBuilder builder) throws Exception {
        Object value = AccessObject.read(context, builder);
        if (!(value instanceof JSONArray)) {
            throw new JSONException(builder.getPath() + " is not a JSON array");
        }
        JSONArray array = (JSONArray) value;
        List<Object> entries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            entries.add(array.get(i));
        }
        list = Collections.unmodifiableList(entries);
    }

    /**
     * The raw entries in array order (String, Integer, JSONObject, ...).
     */
    public List<Object> list() {
        return list;
    }
}
