/*
 * Gift-picker adapter: each item shows a gift's cover, name and price. Lifting a finger on the
 * image area reports that gift to the GiftSelectListener passed in, which GiftView turns into its
 * selected gift. The item list comes from the base adapter through setItems and getItems, and
 * binding casts it to a GiftEntity list.
 */
package cn.quavatro.carat.business.im.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.common.glide.GlideLoader;

import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

/**
 * 礼物选择RecycleView适配器
 */
public class GiftRecyclerViewAdapter extends BaseRecyclerAdapter {

    private GiftSelectListener listener;

    public GiftRecyclerViewAdapter(Context context, GiftSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.chat_gift_item, parent, false);

        return new GiftRecycleViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((BaseRecycleViewHolder) holder, position);
    }

    /**
     * Skips binding when the list is null or empty or the position is past its end, which leaves
     * the holder's previous content in place.
     */
    public void bindGift(BaseRecycleViewHolder holder, int position) {
        List<GiftEntity> gifts = (List<GiftEntity>) getItems();
        if (gifts == null || gifts.size() == 0)
            return;
        if (position <= gifts.size() - 1)
            holder.bind(gifts.get(position), position);
    }

    public class GiftRecycleViewHolder extends BaseRecycleViewHolder implements View.OnTouchListener {

        /**
         * Last gift bound to this holder. A recycled holder reports whatever it now shows, and
         * null before its first bind.
         */
        private GiftEntity gift;
        private LinearLayout imgContainer;
        private ImageView giftImg;
        private TextView giftNameTxt;
        private TextView diamondTxt;

        public GiftRecycleViewHolder(View itemView) {
            super(itemView);
            imgContainer = (LinearLayout) findView(R.id.img_container);
            imgContainer.setOnTouchListener(this);
            giftImg = (ImageView) findView(R.id.gift_img);
            giftNameTxt = (TextView) findView(R.id.gift_name);
            diamondTxt = (TextView) findView(R.id.diamond_txt);
        }

        @Override
        public void bind(Object object, int pos) {
            if (object != null) {
                gift = (GiftEntity) object;
                giftNameTxt.setText(gift.name);
                // The price label is the diamond count plus a suffix, e.g. 10 becomes 10金币.
                diamondTxt.setText(gift.diamond + "金币");
                GlideLoader.load(giftImg, gift.coverUrl);
                // Focuses the first item's image area, matching GiftView, which preselects the
                // first gift when the list loads.
                if (pos == 0) {
                    imgContainer.requestFocus();
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onGiftSelected(gift);
                    }
                    break;
            }
            // Returns false so the touch is not consumed and the view's own handling still runs;
            // only ACTION_UP selects.
            return false;
        }
    }
}
