/*
 * Represents one chat message: the sender as a role index, plus either a text body or a media
 * access object. Which constructor filled the object decides the type, and for media the access
 * object's own video entry decides between video and image.
 */
package com.pritavik.chatstories.Data;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;

public class MessageModel {



    public enum MESSAGE_TYPE{
        TEXT,
        IMAGE,
        VIDEO
    }

    private int role_idx;

    private String body;

    private AccessObject media_access_object;

    /**
     * This constructor is for simple text message
     * @param role_idx
     * @param body
     */
    public MessageModel(int role_idx, String body){
        this.role_idx = role_idx;
        this.body = body;
    }

    /**
     * Constructor with access object for image or video
     * @param role_idx
     * @param media
     */
    public MessageModel(int role_idx, AccessObject media){
        // body stays null for media messages, so getBody returns null for them.
        this.role_idx = role_idx;
        media_access_object = media;
    }

    public int getRole() {
        return role_idx;
    }

    public String getBody() {
        return body;
    }

    public MESSAGE_TYPE getType() throws Exception{

        // Media takes precedence: a text message has null media and falls through to TEXT, and any
        // media not marked as video is treated as IMAGE.
        if(media_access_object != null){
            if(media_access_object.contains(DataScheme.TYPE.VIDEO)){
                return MESSAGE_TYPE.VIDEO;
            }
            else{
                return MESSAGE_TYPE.IMAGE;
            }
        }
        else{
            return MESSAGE_TYPE.TEXT;
        }

    }

    public AccessObject getMedia(){
        return media_access_object;
    }
}
