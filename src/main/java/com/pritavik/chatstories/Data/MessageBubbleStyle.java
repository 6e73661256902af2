/*
 * Holds three int values for one message bubble style (name colour, body colour and overlay), set
 * once in the constructor and only read afterwards.
 */
package com.pritavik.chatstories.Data;

public class MessageBubbleStyle {

    /**
     * The values are stored as given, with no range or meaning check.
     */
    private int
            color_name,
            color_body,
            overlay_bubble;


    public MessageBubbleStyle(int color_name, int color_body, int overlay_bubble){
        this.color_name = color_name;
        this.color_body = color_body;
        this.overlay_bubble = overlay_bubble;
    }

    public int getColorName() {
        return color_name;
    }

    public int getColorBody() {
        return color_body;
    }

    public int getOverlayBubble() {
        return overlay_bubble;
    }



}
