/*
 * Renders one chat row of a story: a text bubble, an empty spacer of fixed height, or an image or
 * video preview that opens in an outside app when tapped. The constructor fixes the bubble look
 * once from the style number, and each bind then calls changeType before anything else, so that
 * the later steps can read the type field. Media binds read the image size from the AccessObject,
 * defer sizing and the Glide load to the UI queue, and keep the AccessObject for the tap handler.
 * Because RecyclerView reuses holders, every bind and iAmFirst reset what an earlier bind may have
 * changed.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;
import com.pritavik.libraryblock.Utils.BlockerError;
import com.pritavik.augment_lib.Utils.ViewUtils;

class ViewHolderMessage extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Logger logger = new Logger("message");


    private View root;

    private CustomizableTextView role_name;
    private CustomizableTextView message_body;
    private RoundedImageView message_image;
    private CustomizableImageView bubble;
    private ImageView tail;
    private boolean use_tail;
    private ImageView play_button;
    private View media_lay;

    /**
     * Set only by changeType; setStyle, updateTailStyle and onClick read it to pick colors, tail
     * visibility and the tap action.
     */
    private MessageModel.MESSAGE_TYPE type;
    /**
     * Kept from the media bind so that the deferred Glide load and later taps reach the same
     * source; text binds leave it unchanged.
     */
    private AccessObject media_access_object;

    /**
     * bubbles_style picks the look: 1 and 2 share one bubble drawable and never show a tail, 3 and
     * 4 share another and show a tail on text rows; 1 and 4 fill the row, 2 and 3 wrap their
     * content. Any other value matches no case, so the layout's drawable and width stay and
     * use_tail keeps its default of false.
     */
    ViewHolderMessage(View root, int bubbles_style) {
        super(root);

        this.root = root;
        role_name = (CustomizableTextView) root.findViewById(R.id.role_name);
        message_body = (CustomizableTextView) root.findViewById(R.id.message_body);
        message_image = (RoundedImageView) root.findViewById(R.id.message_image);
        bubble = (CustomizableImageView) root.findViewById(R.id.bubble);
        tail = (ImageView) root.findViewById(R.id.tail);

        play_button = (ImageView) root.findViewById(R.id.play_button);
        media_lay = root.findViewById(R.id.media_lay);



        LinearLayout lin = (LinearLayout) root.findViewById(R.id.lin);

        switch (bubbles_style) {
            case 1:
                bubble.setImageResource(R.drawable.bubble_style1_2);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                use_tail = false;
                break;
            case 2:
                bubble.setImageResource(R.drawable.bubble_style1_2);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                use_tail = false;

                break;
            case 3:
                bubble.setImageResource(R.drawable.bubble_style3_4);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

                use_tail = true;
                break;
            case 4:
                bubble.setImageResource(R.drawable.bubble_style3_4);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                use_tail = true;
                break;
        }

        // The bubble and the media take the row's width: a wrapped LinearLayout ignores
        // match_parent children, so it would shrink them to the role name and tail.
        ((View) bubble.getParent()).getLayoutParams().width = lin.getLayoutParams().width;
        media_lay.getLayoutParams().width = lin.getLayoutParams().width;

        // Only the image gets this listener, so a tap anywhere else in the row does nothing.
        message_image.setOnClickListener(this);

    }


    private Context getContext(){
        return root.getContext();
    }

    /**
     * Binds a text message; the style is applied last because setStyle reads the type and the tail
     * visibility that changeType has just set.
     */
    void setup(String role_name, MessageBubbleStyle style, String body) {
        changeType(MessageModel.MESSAGE_TYPE.TEXT);


        setRoleName(role_name);
        setMessage(body);

        setStyle(style);
    }

    /**
     * Binds a blank row of the given height; INVISIBLE keeps the space taken, unlike GONE.
     */
    void setupEmpty(int empty_height) {
        changeType(MessageModel.MESSAGE_TYPE.TEXT);

        setStyle(empty_height);
    }


    /**
     * Binds an image or video message; an AccessObject that holds a VIDEO entry counts as video
     * and anything else as image. If the image options can't be read, the exception reaches the
     * caller after the row has already switched to the media layout.
     */
    void setup(String role_name, MessageBubbleStyle style, final AccessObject ao) throws Exception {
        changeType(ao.contains(DataScheme.TYPE.VIDEO) ? MessageModel.MESSAGE_TYPE.VIDEO : MessageModel.MESSAGE_TYPE.IMAGE);

        media_access_object = ao;

        setRoleName(role_name);
        setImage();

        setStyle(style);
    }

    private void setRoleName(String name) {
        role_name.setText(name);


        // The name must not be null; an empty name removes the label so it leaves no gap.
        if (name.length() == 0) role_name.setVisibility(View.GONE);
        else role_name.setVisibility(View.VISIBLE);

    }

    private void setMessage(String body) {
        message_body.setText(body);

    }

    void clearImage(){
        Glide.clear(message_image);
    }

    // shrinks the media to fit the max bounds, then scales it up until one side touches them
    private void adaptMediaSize(final float ew, final float eh){
        float max_H = root.getContext().getResources().getDimensionPixelSize(R.dimen.message_image_height);
        float max_W = media_lay.getWidth();

        logger.dlog("max_H == " + max_H  + " max_W == " + max_W );

        float W = ew;
        float H = eh;


        if(W>max_W){
            W = max_W;
            H = H / (ew/max_W);
        }

        if(H > max_H) {
            W = W / (H/max_H);
            H = max_H;
        }

        if(W < max_W && H < max_H){
            float k = Math.min(max_W/W, max_H/H);
            W *= k;
            H *= k;
        }

        message_image.getLayoutParams().width = (int) W;
        message_image.getLayoutParams().height = (int) H;

        // The media container takes the image height, so the row wraps the picture exactly.
        media_lay.getLayoutParams().height = (int) H;
    }


    private void setImage() throws Exception {


        final Context context = getContext();
        BitmapFactory.Options options = null;

        try {
            options = media_access_object.getAttributeImageOptions(context);
        } catch (Exception e) {
            logger.elog("get options EX: " + e.toString());
            // Without the options there is no size to fit; the caller shows the error.
            throw e;
        }

        final int w = options.outWidth;
        final int h = options.outHeight;


        // Deferred with post so it runs later on the UI thread, once media_lay has been laid out;
        // read during the bind, getWidth can still be 0.
        message_image.post(new Runnable() {
            @Override
            public void run() {
                adaptMediaSize(w, h);
                glideLoad();
            }
        });

    }




    private void glideLoad(){
        final Context context = getContext();

        logger.dlog("glide loading...");

        try{
            Glide.with(context).load(media_access_object.getAttributeImageGlide(context))
                    .placeholder(android.R.color.transparent)
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logger.dlog("glide EX: " + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            logger.dlog("glide READY");

                            return false;
                        }
                    })
                    .into(message_image);

        }
        catch (Exception e){

          // This catches errors raised while the request is built, such as failing to get the
          // source from the AccessObject; load failures go to onException.
          BlockerError.showBlocker(context, e);
        }
    }





    private void setStyle(int empty_height) {
        // Hides the row but keeps its height; the other setStyle puts both back when the holder is
        // reused for a real message.
        root.setVisibility(View.INVISIBLE);

        root.getLayoutParams().height = empty_height;
    }


    private void setStyle(MessageBubbleStyle style) {
        root.setVisibility(View.VISIBLE);
        root.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;



        role_name.setTextColor(style.getColorName());
        message_body.setTextColor(style.getColorBody());
        bubble.setColorFilter(style.getOverlayBubble(), PorterDuff.Mode.MULTIPLY);

        // The tail is tinted only if it is visible at this point; updateTailStyle below then fixes
        // its final visibility for this bind.
        if(tail.getVisibility() == View.VISIBLE){
            tail.setColorFilter(style.getOverlayBubble(), PorterDuff.Mode.MULTIPLY);
        }

        // For image and video rows the style's name color is replaced with white.
        if(type != MessageModel.MESSAGE_TYPE.TEXT){
            role_name.setTextColor(Color.WHITE);
        }

        updateTailStyle();

    }


    private void updateTailStyle(){
        if(use_tail){
            if(type == MessageModel.MESSAGE_TYPE.TEXT){
                tail.setVisibility(View.VISIBLE);
            }
            else tail.setVisibility(View.GONE);
        }
        else tail.setVisibility(View.GONE);
    }

    /**
     * TEXT also cancels and clears any Glide load on the image view, so that a reused holder shows
     * no old picture and no late result lands in it. The TEXT case shows the tail, and
     * updateTailStyle hides it again when use_tail is false.
     */
    private void changeType(MessageModel.MESSAGE_TYPE t) {
        type = t;
        switch (type){
            case TEXT:
                bubble.setVisibility(View.VISIBLE);
                message_body.setVisibility(View.VISIBLE);
                media_lay.setVisibility(View.GONE);
                play_button.setVisibility(View.GONE);
                message_image.setImageDrawable(null);
                tail.setVisibility(View.VISIBLE);
                clearImage();
                break;
            case IMAGE:
                bubble.setVisibility(View.GONE);
                message_body.setVisibility(View.GONE);
                media_lay.setVisibility(View.VISIBLE);
                play_button.setVisibility(View.GONE);
                break;
            case VIDEO:
                bubble.setVisibility(View.GONE);
                message_body.setVisibility(View.GONE);
                media_lay.setVisibility(View.VISIBLE);
                play_button.setVisibility(View.VISIBLE);
                break;

        }

    }

    private void playVideo() throws Exception {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(media_access_object.getUri(getContext(), DataScheme.TYPE.VIDEO.toString()), "video/*");
            // Lets the receiving app read the content URI; without it a URI from this app's
            // provider could be refused.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Only a missing viewer app is handled here; any other exception, such as one from
            // getUri, goes up to onClick, which shows it in the blocker.
            Toast.makeText(getContext(), "Sorry, video app not found.", Toast.LENGTH_SHORT).show();
        }

    }



    private void showImage() throws Exception {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(media_access_object.getUri(getContext(), DataScheme.TYPE.IMAGE.toString()), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Sorry, app that can view images not found.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.message_image:
                try {
                    // TEXT rows fall through both tests, so a tap does nothing.
                    if(type == MessageModel.MESSAGE_TYPE.VIDEO) playVideo();
                    else if(type == MessageModel.MESSAGE_TYPE.IMAGE) showImage();
                } catch (Exception e) {
                    BlockerError.showBlocker(getContext(), e);
                }
                break;
        }
    }

    /**
     * The spacer is hidden first because the holder may be reused, then shown again only on the
     * first row in portrait.
     */
    void iAmFirst(boolean is_first){
        root.findViewById(R.id.banner_spacer).setVisibility(View.GONE);

        if(!ViewUtils.isLandscape(getContext())){
            if(is_first) root.findViewById(R.id.banner_spacer).setVisibility(View.VISIBLE);
        }
    }

}
