/*
 * A loading indicator built on CustomBaseViewLinear: getLayoutId supplies the layout, and initView
 * looks up the container and title views in it. showLoading and hideLoading switch the container
 * between VISIBLE and GONE, and do nothing while the container is still null. setLoadingTip
 * replaces the title text only when the tip is non-empty, so a null or empty tip keeps the current
 * text.
 */
package cn.quavatro.carat.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavatro.carat.R;

import com.quavatro.ingkee.base.ui.view.CustomBaseViewLinear;

/**
 * Loading控件
 */
public class CaratLoadingView extends CustomBaseViewLinear {

    LinearLayout loadingContainer;

    TextView titleView;
    public CaratLoadingView(Context context) {
        super(context);
    }

    public CaratLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //隐含loading控件
    public void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_view;
    }

    @Override
    protected void initView() {
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        titleView = (TextView)findViewById(R.id.tv_title);
    }

    public void reset() {
    }

    //显示loading控件
    public void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Requires initView to have run, because titleView is used here without a null check.
     */
    public void setLoadingTip(String tips){
        if(!TextUtils.isEmpty(tips)){
            titleView.setText(tips);
        }
    }
}
