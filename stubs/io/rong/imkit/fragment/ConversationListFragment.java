// Stands in for RongCloud's IM kit (io.rong.imkit.fragment): the conversation list. It lists the
// conversations of the types its activity's rong:// address names (query keys), each with the
// other side's name, a summary of the latest message (through the registered template, when there
// is one) and the unread count; a tap opens the conversation by its rong:// address.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's conversations newest first, each row with a name, a one-line summary
 * and an unread badge, and reloads on resume and on each MessageRefreshEvent; rows show no
 * portrait or time, which the kit's own list does show.
 */
public class ConversationListFragment extends Fragment {
    private ListView listView;
    private View emptyView;
    private ArrayAdapter<Conversation> adapter;
    private Conversation.ConversationType[] types = new Conversation.ConversationType[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        listView = (ListView) view.findViewById(R.id.rc_list);
        emptyView = view.findViewById(R.id.rc_empty);
        adapter = new ArrayAdapter<Conversation>(inflater.getContext(), 0, new ArrayList<Conversation>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.rc_item_conversation, parent, false);
                Conversation conversation = getItem(position);
                ((TextView) item.findViewById(R.id.rc_conversation_title)).setText(title(conversation));
                ((TextView) item.findViewById(R.id.rc_conversation_content)).setText(summary(conversation.getLatestMessage()));
                TextView unread = (TextView) item.findViewById(R.id.rc_unread_count);
                unread.setText(String.valueOf(conversation.getUnreadMessageCount()));
                unread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
                return item;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = adapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), title(conversation));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        List<Conversation.ConversationType> wanted = new ArrayList<>();
        if (uri != null && uri.isHierarchical()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                // Any value under a type's key selects that type; the kit also reads the value
                // ("true" or "false") to decide whether to fold that type's conversations into one
                // row, and this stub ignores it.
                if (uri.getQueryParameter(type.getName()) != null) {
                    wanted.add(type);
                }
            }
        }
        types = wanted.toArray(new Conversation.ConversationType[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Event.MessageRefreshEvent event) {
        load();
    }

    private void load() {
        if (adapter == null) {
            return;
        }
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                show(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                show(new ArrayList<Conversation>());
            }
        }, types);
    }

    private void show(List<Conversation> conversations) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(conversations);
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String title(Conversation conversation) {
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(conversation.getTargetId());
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return conversation.getTargetId();
    }

    /** A message in one line: the registered template's summary, else the text the built-in types carry. */
    @SuppressWarnings("unchecked")
    static CharSequence summary(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider != null) {
            CharSequence summary = provider.getContentSummary(content);
            return summary == null ? "" : summary;
        }
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        if (content instanceof ImageMessage) {
            return "[图片]";
        }
        return "[" + content.getClass().getSimpleName() + "]";
    }
}
