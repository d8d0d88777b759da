/*
 * Dialog for sending one gift to one target id. It shows the gift's cover and a wish field. On
 * send it posts the gift to the server, then writes a GiftMessage into the local private
 * conversation and notifies the listener. The first send first shows a GiftPromptDialog, tracked
 * through a flag in PickleCache.
 */
package cn.quavatro.carat.business.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.callback.OnGiftSentListener;
import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.business.im.entity.SendGiftEntity;
import cn.quavatro.carat.business.im.gift.GiftMessage;
import cn.quavatro.carat.business.im.param.ReqSendGiftParam;
import cn.quavatro.carat.common.glide.GlideLoader;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.util.GiftSendHelper;
import cn.quavatro.carat.common.util.PickleCache;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import okhttp3.RequestBody;

/**
 * 送礼物的dialog
 * 
 */
public class SendGiftDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Kept so the first-send prompt dialog can be shown on the same context.
	 */
	private Context context;
	private String targetId;
	
	private GiftEntity gift;

	private ImageView closeImage;
	private ImageView giftImage;
	private EditText messageEdit;
	private Button sendButton;

	/**
	 * PickleCache key. A missing value reads as true, meaning the first send has not happened yet.
	 */
	public static final String FIRST_SEND_GIFT_FLAG = "FIRST_SEND_GIFT";


	private OnGiftSentListener listener;

	/**
	 * setupDialog runs before initViews. gift must be non-null because initViews reads its
	 * coverUrl.
	 */
	public SendGiftDialog(Context context, GiftEntity gift, String targetId, OnGiftSentListener listener) {
		super(context, R.style.RechargeSmallDialog);
		this.context = context;
		this.gift = gift;
		this.targetId = targetId;
		this.listener = listener;
		setupDialog();
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.send_gift_dialog);
		closeImage = (ImageView) findViewById(R.id.close_img);
		closeImage.setOnClickListener(this);
		giftImage = (ImageView) findViewById(R.id.gift_img);
		GlideLoader.load(giftImage, gift.coverUrl);
		messageEdit = (EditText) findViewById(R.id.gift_msg_txt);
		sendButton = (Button) findViewById(R.id.send_gift_btn);
		sendButton.setOnClickListener(this);
	}

	protected void setupDialog() {
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Two separate ifs are enough here, since a view can't be both the close image and the
		// send button.
		if (v == closeImage) {
			dismiss();
		}

		if (v == sendButton) {
			// The flag is cleared before the prompt appears, so the prompt shows only once even if
			// it is cancelled. Cancel sends nothing.
			if (isFirstSendGift()) {
				PickleCache.getPickle().save(FIRST_SEND_GIFT_FLAG, false);
				GiftSendHelper.showPromptDialog(context, new GiftPromptDialog.ClickListener() {
					@Override
					public void onCancel(GiftPromptDialog callingDialog) {
						callingDialog.dismiss();
					}
					@Override
					public void onConfirm(GiftPromptDialog callingDialog) {
						callingDialog.dismiss();
						sendGift(gift.id);
					}
				});
			}else {
				sendGift(gift.id);
			}
		}
	}

	/**
	 * Posts to targetId + "/gifts" with a JSON body of the gift id and wish, for example
	 * {"gift_id":7,"wish":"hi"}. The body is created with no media type. The dialog is dismissed
	 * right after subscribing, without waiting for the response.
	 */
	public void sendGift(int giftId) {
		String url = "" + targetId + "/gifts";
		ReqSendGiftParam param = new ReqSendGiftParam();
		param.gift_id = giftId;
		// The wish is the field's current text, read through the GrowingIO agent.
		param.wish = VdsAgent.trackEditTextSilent(messageEdit).toString();
		new HttpRequest()
				.path(url)
				.body(RequestBody.create(null, new Gson().toJson(param)))
				.post(SendGiftEntity.class)
				.subscribe(new GiftResponseSubscriber() {
					@Override
					public void onSuccess(Object data) {
						// The response data is cast to SendGiftEntity. An error only shows the
						// server's message in a toast.
						sendGiftMessage((SendGiftEntity) data);
					}
					@Override
					public void onError(int code, String msg) {
						ToastUtils.show(msg);
					}
				});
		dismiss();
	}

	private void sendGiftMessage(SendGiftEntity entity) {
		// Builds the message from the server's response fields, with fixed prompt text.
		GiftMessage message = new GiftMessage(entity.id, entity.gift_id, entity.name, entity.cover_url, entity.type, entity.data, "您送出了一件礼物！");
		// Stores the message in the local private conversation as already SENT.
		RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId
				, Message.SentStatus.SENT, message, new RongIMClient.ResultCallback() {
					@Override
					public void onSuccess(Object o) {
						// The listener is told only when the insert succeeds.
						if (listener != null) {
							listener.onGiftSent();
						}
						ToastUtils.show("");
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						ToastUtils.show("");
					}
		});
	}

	/**
	 * Reads true until the first send has saved false under FIRST_SEND_GIFT_FLAG.
	 */
	public boolean isFirstSendGift() {
		return PickleCache.getPickle().getBoolean(FIRST_SEND_GIFT_FLAG, true);
	}


}
