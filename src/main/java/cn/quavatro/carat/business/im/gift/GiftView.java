/*
 * Gift panel shown in the chat plus area. On construction it fetches the gift catalogue and the
 * user's diamond balance asynchronously, then shows the gifts in a horizontal list and the balance
 * as text. Tapping a gift in the adapter sets selectedGift through onGiftSelected, and the first
 * loaded gift is preselected. The send button checks the selection and the balance, then hands off
 * to GiftSendHelper with this view as the OnGiftSentListener, which refetches the balance.
 * Shortage and recharge are not handled here; they are posted as EventBus events for subscribers
 * elsewhere.
 */
package cn.quavatro.carat.business.im.gift;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.callback.OnGiftSentListener;
import cn.quavatro.carat.business.im.entity.DiamondEntity;
import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.model.DiamondShortageEvent;
import cn.quavatro.carat.common.model.RechargeEvent;
import cn.quavatro.carat.common.util.GiftSendHelper;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.ui.display.DensityUtils;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 礼物界面View
 */
public class GiftView extends CustomBaseViewRelative implements View.OnClickListener, OnGiftSentListener, GiftSelectListener {

    private TextView rechargeTxt;
    private TextView goldCountTxt;
    private Button sendBtn;
    private RecyclerView recyclerView;
    private GiftRecyclerViewAdapter giftAdapter;
    private GiftEntity selectedGift;

    /**
     * Balance used for the send check. It stays 0 until the wealth request succeeds, so before
     * that any gift priced above 0 triggers a shortage event.
     */
    private int diamondCount = 0;
    private String targetId;

    public GiftView(Context context, String targetId) {
        super(context);
        this.targetId = targetId;

        loadGifts();
        loadDiamonds();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_gift_layout;
    }

    @Override
    protected void initView() {
        rechargeTxt = (TextView) findViewById(R.id.recharge_txt);
        rechargeTxt.setOnClickListener(this);
        goldCountTxt = (TextView) findViewById(R.id.gold_count_txt);
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 14dp of left spacing before every item except the first, so gifts are
                // separated without a leading gap.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (position != 0) {
                    outRect.set(DensityUtils.dip2px(getContext(), 14.0F), 0, 0, 0);
                }
            }
        });

        giftAdapter = new GiftRecyclerViewAdapter(getContext(), this);
        recyclerView.setAdapter(giftAdapter);
    }


    private void loadGifts() {

        new HttpRequest().path("/gifts").get(GiftEntity.class).subscribe(new GiftResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                List<GiftEntity> gifts = (List<GiftEntity>) data;
                if (!CollectionUtils.isEmpty(gifts)) {
                    // Preselects the first gift so Send works without a tap. An empty or null list
                    // changes nothing.
                    selectedGift = gifts.get(0);
                    giftAdapter.setItems(gifts);
                    giftAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadDiamonds() {
        String url = "/users/" + UserManager.getInstance().getUid() + "/wealth";
        new HttpRequest().path(url).get(DiamondEntity.class).subscribe(new GiftResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                // Text and diamondCount are updated together so the shown balance matches the one
                // checked on send.
                DiamondEntity entity = (DiamondEntity) data;
                goldCountTxt.setText(entity.diamond + "金币");
                diamondCount = entity.diamond;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == sendBtn) {
            if (selectedGift == null) {
                return;
            }
            // Example: a balance of 5 and a gift costing 10 posts DiamondShortageEvent and sends
            // nothing. An equal balance and price is allowed.
            if (diamondCount < selectedGift.diamond) {
                postInsufficientDiamondsEvent();
                return;
            }

            GiftSendHelper.sendGift(context, selectedGift, targetId, this);
        }

        if (v == rechargeTxt) {
            postRechargeEvent();
        }
    }

    private void postInsufficientDiamondsEvent() {
        EventBus.getDefault().post(new DiamondShortageEvent());
    }

    private void postRechargeEvent() {
        EventBus.getDefault().post(new RechargeEvent());
    }

    @Override
    public void onGiftSelected(GiftEntity gift) {
        this.selectedGift = gift;
    }

    /**
     * Invoked through OnGiftSentListener; it refetches the balance from the server rather than
     * subtracting locally.
     */
    @Override
    public void onGiftSent() {
        loadDiamonds();
    }
}
