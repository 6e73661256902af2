/*
 * Adapts a story to a chat list that reveals messages one by one. The first show_messages rows are
 * message bubbles. While the story is unfinished, one blank spacer row follows them. Once the
 * count passes the last message, that spacer slot becomes a story-end row instead. showNextMessage
 * advances the count and notifies only the changed rows. Every message holder created is
 * remembered so its image can be cleared when the adapter leaves the RecyclerView.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.ArrayList;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_MESSAGE = 0;
    private final int TYPE_STORY_END = 1;

    private Logger logger = new Logger("adapter");

    /**
     * Number of trailing spacer rows added while the story is unfinished.
     */
    private final int empty_spaces = 1;

    private StoryModel model;
    /**
     * Rows revealed so far; a value of message count + 1 means the end row is showing.
     */
    private int show_messages;
    /**
     * Spacer height, read on each bind; changing it does not rebind rows already shown.
     */
    private int empty_space_hight;
    private LayoutInflater inflater;
    private Context context;
    private String style_path;
    private ViewHolderStoryEnd.IStoryEnd i_story_end;
    private String story_uid;

    //message view holders kept so their images can be cleared on detach
    private ArrayList<ViewHolderMessage> messages_view_holders;


    RecyclerAdapter(Context context,
                    StoryModel model,
                    int show_messages,
                    String style_path,
                    ViewHolderStoryEnd.IStoryEnd i_story_end,
                    String story_uid) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.model = model;
        this.show_messages = show_messages;
        this.empty_space_hight = 0;//default hight is zero
        this.style_path = style_path;
        this.i_story_end = i_story_end;
        this.story_uid = story_uid;

        //list to hold constructed message view holders
        messages_view_holders = new ArrayList<ViewHolderMessage>();
    }

    int getShowingMessages() {
        return this.show_messages;
    }


    /**
     * Index of the last row, which is the spacer, or the end row once the story ends.
     */
    int getLast() {
        return getItemCount() - 1;
    }


    void setShowMessages(int show_messages) {
        this.show_messages = show_messages;
        notifyDataSetChanged();
    }


    /**
     * Trace with 3 messages and show_messages 2: the count becomes 3, row 2 turns from spacer into
     * a bubble, a spacer is inserted at 3, and true is returned. The next call makes it 4, row 3
     * becomes the end row, nothing is inserted, and false is returned. Further calls change
     * nothing.
     */
    boolean showNextMessage() {
        if (model.getMessageCount() >= show_messages) {
            show_messages++;
            // The old spacer position now holds a real bubble (or the story end), so it is
            // rebound. A new spacer is inserted only while the end is not reached.
            notifyItemChanged(show_messages - 1);
            if (!isStoryEnd()) {
                notifyItemInserted(show_messages);
            }
        }
        // Still true when every message is shown but the end row is not, so one more call is
        // needed to reach the end.
        return model.getMessageCount() >= show_messages;
    }


    /**
     * Does not notify; the new height shows on the spacer's next bind.
     */
    void setEmptySpaceHeight(int hight) {
        this.empty_space_hight = hight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder view_holder;

        // default sits with TYPE_MESSAGE, so any type other than TYPE_STORY_END gets a bubble
        // holder.
        switch (viewType) {
            case TYPE_MESSAGE:
            default:
                view_holder = new ViewHolderMessage(
                        inflater.inflate(
                                R.layout.message_bubble,
                                parent,
                                false),
                        model.getBubblesStyle());
                // Kept so onDetachedFromRecyclerView can clear this holder's image.
                messages_view_holders.add((ViewHolderMessage) view_holder);
                break;
            case TYPE_STORY_END:
                view_holder = new ViewHolderStoryEnd(
                        inflater.inflate(
                                R.layout.story_end,
                                parent,
                                false),
                        style_path,
                        i_story_end,
                        story_uid);
                break;
        }
        return view_holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // End-row holders are set up in their constructor and get nothing here.
        if (holder instanceof ViewHolderMessage) {

            ViewHolderMessage holderMessage = (ViewHolderMessage) holder;

            // Rows at or past show_messages are spacers drawn at the current empty_space_hight.
            if (position >= show_messages) {
                holderMessage.setupEmpty(empty_space_hight);
            } else {

                MessageModel msg = model.getMessage(position);
                String actor_name = model.getRole(msg.getRole()).getName();
                MessageBubbleStyle style = model.getStyle(msg.getRole());
                // Only row 0 is flagged as the first bubble.
                holderMessage.iAmFirst(position == 0);

                // Failures while filling a bubble are shown through BlockerError with the
                // adapter's context, so binding continues.
                try {
                    switch (msg.getType()) {
                        // Text bubbles take the message body, while image and video bubbles take
                        // its media.
                        case TEXT:
                            holderMessage.setup(
                                    actor_name,
                                    style,
                                    msg.getBody());
                            break;

                        case IMAGE:
                            holderMessage.setup(
                                    actor_name,
                                    style,
                                    msg.getMedia());
                            break;

                        case VIDEO:
                            holderMessage.setup(
                                    actor_name,
                                    style,
                                    msg.getMedia()
                            );
                            break;
                        // Other message types leave the holder as it was last bound.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    BlockerError.showBlocker(context, e);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    /**
     * Example with 3 messages: true only when show_messages is 4.
     */
    private boolean isStoryEnd() {
        /*
            layout includes an extra space view hence : messages records + 1
         */
        return show_messages == model.getMessageCount() + 1;
    }

    @Override
    public int getItemCount() {
        // Example with 3 messages: show_messages 2 gives 3 rows, 2 bubbles plus a spacer;
        // show_messages 4 gives 4 rows, ending with the end row.
        return isStoryEnd() ? show_messages : show_messages + empty_spaces;
    }

    /**
     * Only row messageCount, and only after the end is reached, is the end row; before that, the
     * same position is the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        //we have an emtpy space as an item as last
        return position == model.getMessageCount() && isStoryEnd() ?
                TYPE_STORY_END :
                TYPE_MESSAGE;
    }


    /*
        to clear all view holders due to recycle list
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        logger.elog("onDetachedFromRecyclerView");

        logger.elog("clearing all viewholders - images");
        // Releases the images of every holder this adapter created, then empties and drops the
        // list.
        for (ViewHolderMessage vhm : messages_view_holders) {
            logger.elog("clearing image : " + vhm.hashCode());
            vhm.clearImage();
        }

        messages_view_holders.clear();
        messages_view_holders = null;
    }
}
