/*
 * Renders a short-video chat message as a list item and opens the player when it is tapped.
 * newView inflates the item and stores its cover and state views in a ViewHolder tag. bindView
 * loads the cover url and sets a state label chosen by stateText. A destroyed or expired status
 * decides that label first; otherwise the message counts as played when either the in-memory
 * VideoMessageStates map or the message's stored extra holds the PLAYED marker. isGone checks the
 * same three statuses, so a message labelled destroyed or expired never opens the player.
 */
package cn.quavatro.carat.business.im.svideo;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.glide.GlideLoader;

import com.quavatro.ingkee.base.utils.DebugUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 短视频消息Provider: shows the video's cover and its state; a tap opens the player.
 */
@ProviderTag(messageContent = ShortVideoMessage.class)
public class ShortVideoMessageProvider extends IContainerItemProvider.MessageProvider<ShortVideoMessage> {

    /**
     * The marker PLShortFragment keeps, in VideoMessageStates and in the message extra, once the
     * video has been played.
     */
    private static final String PLAYED = "PLAYER";

    @Override
    public View newView(Context context, ViewGroup group) {
        // The list attaches the item itself, so it is inflated with attachToRoot false; the holder
        // tag lets bindView reuse the looked-up views of a recycled item.
        View view = LayoutInflater.from(context).inflate(R.layout.short_video_message_item, group, false);
        ViewHolder holder = new ViewHolder();
        holder.cover = (ImageView) view.findViewById(R.id.short_video_cover);
        holder.state = (TextView) view.findViewById(R.id.short_video_state);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, ShortVideoMessage content, UIMessage message) {
        // The tag is the ViewHolder only for views made by newView; any other view here would fail
        // the cast.
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null or empty cover url leaves the image view as it was.
        GlideLoader.load(holder.cover, content.getCover_url());
        // stateText returns a string resource id, which is resolved to text only here.
        holder.state.setText(DebugUtils.getString(stateText(content, message)));
    }

    @Override
    public Spannable getContentSummary(ShortVideoMessage data) {
        return new SpannableString(DebugUtils.getString(R.string.short_video_summary));
    }

    /**
     * Opens ShortVideosActivity with the message id, the video id and its mp4 and cover urls, except
     * for a video that is destroyed or expired.
     */
    @Override
    public void onItemClick(View view, int position, ShortVideoMessage content, UIMessage message) {
        // Destroyed, destroyed-file and expired videos open nothing; these are the statuses that
        // stateText labels destroyed or expired.
        if (isGone(content)) {
            return;
        }
        Context context = view.getContext();
        Intent intent = new Intent(context, ShortVideosActivity.class);
        intent.putExtra(PLShortFragment.MESSAGE_ID_KEY, message.getMessageId());
        intent.putExtra(PLShortFragment.VIDEO_ID_KEY, content.getVideo_id());
        intent.putExtra(PLShortFragment.URL_KEY, content.getMp4_url());
        intent.putExtra(PLShortFragment.IMAGE_URL_KEY, content.getCover_url());
        context.startActivity(intent);
    }

    private static int stateText(ShortVideoMessage content, UIMessage message) {
        switch (content.getStatus()) {
            case ShortVideoMessage.VIDEO_STATE_DESTROY_TYPE:
            case ShortVideoMessage.VIDEO_STATE_DESTROY_FILE_TYPE:
                return R.string.short_video_destroyed;
            case ShortVideoMessage.VIDEO_STATE_EXPIRED_TYPE:
                return R.string.short_video_expired;
            default:
                break;
        }
        // Either source is enough: for a message whose map entry is "PLAYER" but whose extra is
        // still null, the label is already read.
        boolean played = PLAYED.equals(VideoMessageStates.stateMap.get(message.getMessageId()))
                || PLAYED.equals(message.getExtra());
        return played ? R.string.short_video_read : R.string.short_video_unread;
    }

    private static boolean isGone(ShortVideoMessage content) {
        int status = content.getStatus();
        return status == ShortVideoMessage.VIDEO_STATE_DESTROY_TYPE
                || status == ShortVideoMessage.VIDEO_STATE_EXPIRED_TYPE
                || status == ShortVideoMessage.VIDEO_STATE_DESTROY_FILE_TYPE;
    }

    class ViewHolder {
        ImageView cover;
        TextView state;
    }
}
