/*
 * Renders GiftMessage items in a RongCloud conversation and lets the receiver accept or deny a
 * gift. The shown state comes first from GiftMessageCache, keyed by conversation target and
 * message id, and otherwise from the message's own type. Accept and deny POST the choice to the
 * server. On success the new state is written to the cache and the same view is updated at once,
 * so later rebinds read the cached state. newView builds a holder once per item view, and
 * bindGiftView reuses it on every bind; each show helper sets one status label and hides the
 * buttons.
 */
package cn.quavatro.carat.business.im.gift;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.cache.GiftMessageCache;
import cn.quavatro.carat.business.im.entity.SendGiftEntity;
import cn.quavatro.carat.business.im.param.ReqGiftReceiverParam;
import cn.quavatro.carat.common.glide.GlideLoader;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.UserManager;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.utils.DebugUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * 自定义礼物消息Provider
 */

/**
 *  annotations 定义当前 Provider 是用来展示哪一类消息的
 */
@ProviderTag(messageContent = GiftMessage.class)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    @Override
    public void bindView(View v, int position, GiftMessage content, UIMessage message) {
        bindGiftView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(GiftMessage data) {
        return getSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, GiftMessage content, UIMessage message) {
        onGiftClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {

        // Inflates without a parent and stores the holder as the view's tag, which bindGiftView
        // reads back, so every item view must come from here.
        View view = LayoutInflater.from(context).inflate(R.layout.gift_message_item, null);
        GiftMessageViewHolder giftMessageViewHolder = new GiftMessageViewHolder();
        giftMessageViewHolder.container = (RelativeLayout) view.findViewById(R.id.gift_container);
        giftMessageViewHolder.optionContainer = (LinearLayout) view.findViewById(R.id.option_container);
        giftMessageViewHolder.giftImg = (ImageView) view.findViewById(R.id.gift_img);
        giftMessageViewHolder.giftMsgTxt = (TextView) view.findViewById(R.id.gift_msg_txt);
        giftMessageViewHolder.acceptBtn = (Button) view.findViewById(R.id.accept_btn);
        giftMessageViewHolder.denyBtn = (Button) view.findViewById(R.id.deny_btn);
        giftMessageViewHolder.giftTypeTxt = (TextView) view.findViewById(R.id.gift_type_txt);
        view.setTag(giftMessageViewHolder);
        return view;
    }

    /**
     * 绑定礼物消息，根据礼物状态显示状态文字或接受/拒绝按钮。
     */
    public void bindGiftView(View view, int position, final GiftMessage content, final UIMessage message) {

        final GiftMessageViewHolder viewHolder = (GiftMessageViewHolder) view.getTag();
        final String targetId = message.getTargetId();

        // Cached replies for this conversation, mapping message id to state.
        Map<String,Integer> giftMap = GiftMessageCache.getGifts(targetId);
        int giftState;
        // A cached state wins over the message's type. For example, a message encoded as 0 but
        // cached as 1 after accepting shows as accepted. With no cache entry the type is used.
        if (giftMap != null && giftMap.size() > 0 && giftMap.containsKey(content.getId())) {
            giftState = giftMap.get(content.getId());
        }else{
            giftState = content.getType();
        }

        // Both labels and the options are hidden first, so an item reused from another gift does
        // not keep stale text or buttons.
        viewHolder.giftMsgTxt.setVisibility(View.GONE);
        viewHolder.giftTypeTxt.setVisibility(View.GONE);
        viewHolder.optionContainer.setVisibility(View.GONE);

        // Sender bubble: only final states get a label, so a pending gift (0) or any unknown value
        // shows neither a label nor buttons.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.container.setBackgroundResource( R.drawable.rc_bubble_right_bg);
            switch (giftState){
                case GiftMessage.GIFT_STATE_ACCEPT_TYPE:
                    // The sender side uses the gift_received_str label, and the receiver side uses
                    // gift_accept_str.
                    showAccepted(viewHolder, DebugUtils.getString(R.string.gift_received_str));
                    break;
                case GiftMessage.GIFT_STATE_DENY_TYPE:
                    showDenied(viewHolder);
                    break;
                case GiftMessage.GIFT_STATE_EXPIRED_TYPE:
                    showExpired(viewHolder);
                    break;
            }
        } else {
            // Receiver bubble: same final states as the sender, but a pending or unknown state
            // falls to default and shows the accept/deny buttons.
            viewHolder.container.setBackgroundResource(R.drawable.rc_bubble_left_bg);
            switch (giftState){
                case GiftMessage.GIFT_STATE_ACCEPT_TYPE:
                    showAccepted(viewHolder, DebugUtils.getString(R.string.gift_accept_str));
                    break;
                case GiftMessage.GIFT_STATE_DENY_TYPE:
                    showDenied(viewHolder);
                    break;
                case GiftMessage.GIFT_STATE_EXPIRED_TYPE:
                    showExpired(viewHolder);
                    break;
                default:
                    viewHolder.optionContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Cover and wish are set on every bind. The wish label stays hidden from the reset above
        // when the wish is empty or null.
        GlideLoader.load(viewHolder.giftImg, content.getGiftCover());
        if (!TextUtils.isEmpty(content.getGiftMsg())){
            viewHolder.giftMsgTxt.setText(content.getGiftMsg());
            viewHolder.giftMsgTxt.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on each bind, so a recycled view acts on the message now bound to
        // it and not on a previous one.
        viewHolder.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                replyGift(GiftMessage.GIFT_STATE_ACCEPT_TYPE,content, viewHolder,targetId);
            }
        });

        viewHolder.denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Deny posts status GIFT_STATE_SENDING_TYPE (0) as the accept value, and
                // replyGift's success branch maps 0 to a cached denied state.
                replyGift(GiftMessage.GIFT_STATE_SENDING_TYPE,content, viewHolder,targetId);
            }
        });
    }

    /**
     * Sends the receiver's reply for one gift message and, on success, updates both the cache and
     * the given holder. status is the accept value sent to the server: 1 for accept, 0 for deny.
     * Any other value is posted but changes nothing locally.
     */
    private void replyGift(final int status, final GiftMessage content, final GiftMessageViewHolder viewHolder, final String targetId){

        // The path uses the current user's uid and the message's id, e.g. uid 42 and id abc give
        // /users/42/gifts/abc.
        String url = "/users/" + UserManager.getInstance().getUid() + "/gifts/" + content.getId();
        ReqGiftReceiverParam param = new ReqGiftReceiverParam();
        param.accept = status;
        // The body is the JSON of ReqGiftReceiverParam carrying accept. The response is parsed as
        // SendGiftEntity, but its data is not used.
        new HttpRequest().path(url).body(RequestBody.create(null,new Gson().toJson(param))).post(SendGiftEntity.class).subscribe(new GiftResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                // The cache write keeps the state across later binds, and the view update shows it
                // immediately without one.
                if (status==GiftMessage.GIFT_STATE_ACCEPT_TYPE){
                    GiftMessageCache.saveGift(content.getId(),GiftMessage.GIFT_STATE_ACCEPT_TYPE,targetId);
                    showAccepted(viewHolder,DebugUtils.getString(R.string.gift_accept_str));
                }

                if (status==GiftMessage.GIFT_STATE_SENDING_TYPE){
                    GiftMessageCache.saveGift(content.getId(),GiftMessage.GIFT_STATE_DENY_TYPE,targetId);
                    showDenied(viewHolder);
                }
            }

            // On failure nothing is cached and the buttons stay visible, so the user can try
            // again; the server's message is shown as a toast.
            @Override
            public void onError(int code, String message) {
                ToastUtils.show(message);
            }
        });
    }


    /**
     * 消息的点击事件
     */
    public void onGiftClick(View view, int position, GiftMessage content, UIMessage message) {

    }

    /**
     * 显示在会话列表中的 Item Content 文字
     *
     * @param content
     * @return SpannableString
     */
    public Spannable getSummary(GiftMessage content) {
        return new SpannableString("这是一条自定义消息GiftMessage");
    }

    class GiftMessageViewHolder {
        RelativeLayout container;
        LinearLayout optionContainer;
        ImageView giftImg;
        TextView giftMsgTxt;
        Button acceptBtn;
        Button denyBtn;
        TextView giftTypeTxt;
    }

    private void insertInformationMessage(String targetId, String msg) {
        InformationNotificationMessage message = InformationNotificationMessage.obtain(msg);
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, UserManager.getInstance().getUid(),
                new Message.ReceivedStatus(1), message, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    /**
     * Shows a status label with the given text and hides the buttons. The text differs by side,
     * but the styling does not.
     */
    private void showAccepted(GiftMessageViewHolder viewHolder, String text) {
        viewHolder.giftTypeTxt.setBackgroundResource(R.drawable.gift_status_accept_bg);
        viewHolder.giftTypeTxt.setText(text);
        viewHolder.giftTypeTxt.setTextColor(DebugUtils.getResources().getColor(R.color.alpaca_color_50));
        viewHolder.giftTypeTxt.setVisibility(View.VISIBLE);
        viewHolder.optionContainer.setVisibility(View.GONE);
    }

    /**
     * Denied and expired share background and color and differ only in text.
     */
    private void showDenied(GiftMessageViewHolder viewHolder) {
        viewHolder.giftTypeTxt.setBackgroundResource(R.drawable.gift_status_deny_bg);
        viewHolder.giftTypeTxt.setText(DebugUtils.getString(R.string.gift_deny_str));
        viewHolder.giftTypeTxt.setTextColor(DebugUtils.getResources().getColor(R.color.alpaca_color_56));
        viewHolder.giftTypeTxt.setVisibility(View.VISIBLE);
        viewHolder.optionContainer.setVisibility(View.GONE);
    }
    private void showExpired(GiftMessageViewHolder viewHolder) {
        viewHolder.giftTypeTxt.setBackgroundResource(R.drawable.gift_status_deny_bg);
        viewHolder.giftTypeTxt.setText(DebugUtils.getString(R.string.gift_expired_str));
        viewHolder.giftTypeTxt.setTextColor(DebugUtils.getResources().getColor(R.color.alpaca_color_56));
        viewHolder.giftTypeTxt.setVisibility(View.VISIBLE);
        viewHolder.optionContainer.setVisibility(View.GONE);
    }
}
