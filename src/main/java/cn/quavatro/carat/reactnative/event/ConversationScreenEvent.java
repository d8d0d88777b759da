/*
 * Carries a request to show or hide a native chat screen; the EventBus delivers it to
 * ReactNativeActivity's onEventMainThread. type is TYPE_SHOW or TYPE_HIDE, route names either the
 * list or a single conversation, and uri names the conversation to open.
 */
package cn.quavatro.carat.reactnative.event;

import android.net.Uri;

public class ConversationScreenEvent {
	public static final int TYPE_SHOW = 0;
	public static final int TYPE_HIDE = 1;
	public static final String ROUTE_CONVERSATION_LIST = "conversationlist";
	public static final String ROUTE_CONVERSATION = "conversation";
	private int type = TYPE_SHOW;
	private String route = ROUTE_CONVERSATION_LIST;
	private Uri uri = null;

	public ConversationScreenEvent(int type, String route) {
		this.type = type;
		this.route = route;
	}

	/**
	 * When uri is null, the activity keeps its previously set intent data when it shows a
	 * conversation.
	 */
	public ConversationScreenEvent(int type, String route, Uri uri) {
		this.type = type;
		this.route = route;
		this.uri = uri;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
