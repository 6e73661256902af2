/*
 * Holds one story's parsed content in memory. Title, description, roles, messages and bubble
 * styles are appended in load order and read back by index, along with the chosen bubble style
 * position. Reading progress is the only persisted part: it is stored through Prefs under a key
 * built from the style path, so each story keeps its own count across restarts.
 */
package com.pritavik.chatstories.Data;

import android.content.Context;

import com.pritavik.augment_lib.Data.Prefs;

import java.util.ArrayList;
import java.util.List;

public class StoryModel {

    private static final String KEY_READ = "KEY_READ";

    private List<RoleModel> roles;

    private List<MessageModel> messages;

    private List<MessageBubbleStyle> styles;

    private String title;

    private String description;

    private int bubbles_style;

    private String style_path;

    public StoryModel(String path, String title, String description){
        style_path = path;
        this.title = title;
        this.description = description;
        roles = new ArrayList<>();
        styles = new ArrayList<>();
        messages = new ArrayList<>();
    }

    public void addRole(RoleModel role){
        this.roles.add(role);
    }

    public void addMessage(MessageModel message){
        this.messages.add(message);
    }

    public String getTitle(){
        return title;
    }

    public String getDescription(){
        return description;
    }

    /**
     * Index access goes straight to the list, so an index at or past getMessageCount throws
     * IndexOutOfBoundsException; getRole and getStyle behave the same way for their lists.
     */
    public MessageModel getMessage(int idx){
        return messages.get(idx);
    }

    public RoleModel getRole(int idx){
        return roles.get(idx);
    }


    public void setBubblesStyle(int position){
        bubbles_style = position;
    }

    public void addMessageBubbeStyle(MessageBubbleStyle bubble_style){
        styles.add(bubble_style);
    }

    public MessageBubbleStyle getStyle(int idx){
        return styles.get(idx);
    }

    public int getMessageCount(){
        return messages.size();
    }

    public int getBubblesStyle(){
        return bubbles_style;
    }


    public void setReadMessages(Context context, int count){
        Prefs.putInt(context, keyReadMessages(), count);
    }


    public int getReadMessages(Context context){
        // Returns 0 for a story whose progress was never saved, for example path
        // "resources/data/a" with no value under "resources/data/aKEY_READ".
        return Prefs.getInt(context, keyReadMessages(), 0);
    }

    private String keyReadMessages(){
        return style_path + KEY_READ;
    }


}
