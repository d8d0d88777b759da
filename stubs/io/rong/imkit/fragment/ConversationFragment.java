// Stands in for RongCloud's IM kit (io.rong.imkit.fragment): one conversation, named by its
// activity's rong:// address (rong://<package>/conversation/<type name>?targetId=..&title=..).
// Its messages are drawn through the registered templates' newView/bindView (other types as a line
// of text), with the sender's portrait; below them sits the input bar (the app's CaratExtension).
// Opening it marks the conversation read. The app's RongChatCallback, when set, hears the chat
// open, gives the gift view and is told of the settings button.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongChatCallback;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.CaratExtension;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {
    private RongChatCallback chatCallback;
    private boolean callbackBound;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private RongExtension extension;
    private ArrayAdapter<Message> adapter;

    public void setRongChatCallback(RongChatCallback callback) {
        chatCallback = callback;
        callbackBound = false;
        bindCallback();
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        extension = (RongExtension) view.findViewById(R.id.rc_extension);
        view.findViewById(R.id.rc_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatCallback != null) {
                    chatCallback.goToSetting(ConversationFragment.this);
                }
            }
        });
        adapter = new ArrayAdapter<Message>(inflater.getContext(), 0, new ArrayList<Message>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return messageView(position, getItem(position), parent);
            }
        };
        ((ListView) view.findViewById(R.id.rc_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            String typeName = uri.getLastPathSegment();
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(typeName)) {
                    conversationType = type;
                }
            }
            targetId = uri.getQueryParameter("targetId");
            title = uri.getQueryParameter("title");
        }
        ((TextView) view.findViewById(R.id.rc_title)).setText(title != null && title.length() > 0 ? title : targetId);
        extension.setConversation(this, conversationType, targetId);
        bindCallback();
        if (conversationType != null && targetId != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
        load();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(Event.MessageRefreshEvent event) {
        if (conversationType != null && targetId != null && isResumed()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
        load();
    }

    /** Sends each picked or taken picture as an image message of this conversation. */
    public void onImageResult(List<Uri> selectedMedias, boolean origin) {
        if (selectedMedias == null || targetId == null) {
            return;
        }
        for (Uri uri : selectedMedias) {
            RongIMClient.getInstance().sendMessage(conversationType, targetId, ImageMessage.obtain(uri, uri), new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    RongContext.getInstance().getEventBus().post(new Event.MessageRefreshEvent());
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    private void bindCallback() {
        if (chatCallback == null || callbackBound || extension == null || targetId == null) {
            return;
        }
        callbackBound = true;
        chatCallback.initChat(this);
        View giftView = chatCallback.getGiftView(this, extension);
        if (extension instanceof CaratExtension) {
            ((CaratExtension) extension).setGiftView(giftView);
        }
    }

    private void load() {
        if (adapter == null || conversationType == null || targetId == null) {
            return;
        }
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private View messageView(final int position, final Message message, ViewGroup parent) {
        final Context context = parent.getContext();
        View item = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        View portrait = item.findViewById(sent ? R.id.rc_right_portrait : R.id.rc_left_portrait);
        portrait.setVisibility(View.VISIBLE);
        item.findViewById(sent ? R.id.rc_left_portrait : R.id.rc_right_portrait).setVisibility(View.INVISIBLE);
        final RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserPortraitClick(context, message.getConversationType(), sender(message));
                }
            }
        });
        portrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onUserPortraitLongClick(context, message.getConversationType(), sender(message));
            }
        });

        ViewGroup frame = (ViewGroup) item.findViewById(R.id.rc_content);
        final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        final View content;
        if (provider != null) {
            content = provider.newView(context, frame);
            provider.bindView(content, position, message.getContent(), UIMessage.obtain(message));
        } else {
            TextView text = new TextView(context);
            text.setText(ConversationListFragment.summary(message.getContent()));
            content = text;
        }
        frame.addView(content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onMessageClick(context, v, message)) {
                    return;
                }
                if (provider != null) {
                    provider.onItemClick(v, position, message.getContent(), UIMessage.obtain(message));
                }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onMessageLongClick(context, v, message);
            }
        });
        return item;
    }

    private static UserInfo sender(Message message) {
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
        return user != null ? user : new UserInfo(message.getSenderUserId(), null, null);
    }
}
