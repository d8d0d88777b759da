// Stands in for RongCloud's IM kit: the conversation screen's input bar. mExtensionBar holds the
// plugin toggle, the text box, the gift toggle and the send button; the plugin board below it
// shows the plugins of the registered extension modules, and a plugin may put its own pager there.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.model.Event;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private ViewGroup mExtensionBar;
    private EditText editText;
    private ViewGroup pluginContainer;
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    /** Plugins that started an activity, by their place in the request code. */
    private final List<IPluginModule> requestingPlugins = new ArrayList<>();

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension, this, true);
        mExtensionBar = (ViewGroup) findViewById(R.id.rc_ext_main_bar);
        editText = (EditText) mExtensionBar.findViewById(R.id.rc_edit_text);
        pluginContainer = (ViewGroup) findViewById(R.id.rc_ext_plugin_container);
        mExtensionBar.findViewById(R.id.rc_plugin_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePluginBoard();
            }
        });
        mExtensionBar.findViewById(R.id.rc_send_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    /** Called by the conversation fragment that holds this bar. */
    public void setConversation(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Shows a plugin's own view in place of the plugin board. */
    public void addPluginPager(View view) {
        pluginContainer.removeAllViews();
        pluginContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pluginContainer.setVisibility(VISIBLE);
    }

    /** Starts the activity for the plugin; its result comes back to that plugin's onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = requestingPlugins.indexOf(plugin);
        if (index < 0) {
            requestingPlugins.add(plugin);
            index = requestingPlugins.size() - 1;
        }
        // A request code of 256 or more is cut to its low 8 bits here, unlike RongCloud's kit,
        // which throws IllegalArgumentException for it. The plugin's place in requestingPlugins
        // plus one goes in the bits above, so the first plugin to ask, with code 5, starts the
        // activity with (1 << 8) + 5 = 261. onActivityPluginResult reads that back as place 0 and
        // code 5. This place is the order in which plugins first asked, not the plugin's place on
        // the board.
        fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
    }

    /** Called by the fragment with a result of startActivityForPluginResult. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < requestingPlugins.size()) {
            requestingPlugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    private void togglePluginBoard() {
        if (pluginContainer.getVisibility() == VISIBLE) {
            pluginContainer.setVisibility(GONE);
            return;
        }
        LinearLayout board = new LinearLayout(getContext());
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(conversationType);
            if (plugins == null) {
                continue;
            }
            for (final IPluginModule plugin : plugins) {
                Button button = new Button(getContext());
                button.setText(plugin.obtainTitle(getContext()));
                Drawable icon = plugin.obtainDrawable(getContext());
                if (icon != null) {
                    int size = (int) (40 * getResources().getDisplayMetrics().density);
                    icon.setBounds(0, 0, size, size);
                    button.setCompoundDrawables(null, icon, null, null);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(fragment, RongExtension.this);
                    }
                });
                board.addView(button);
            }
        }
        addPluginPager(board);
    }

    private void sendText() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text) || targetId == null) {
            return;
        }
        editText.setText("");
        RongIMClient.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text), new RongIMClient.ResultCallback<Message>() {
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
