/*
 * Adds a gift button to the chat input extension. The constructor reads the superclass's private
 * extension bar by reflection, finds the gift toggle in it and wires a click that opens a bottom
 * dialog showing the view passed to setGiftView. The static helpers convert dp to pixels and read
 * a named field by walking up the class chain.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;

import java.lang.reflect.Field;

public class CaratExtension extends RongExtension {

    private ImageView giftToggle;


    public void setGiftView(View giftView) {
        this.giftView = giftView;
    }

    public View giftView;

    public CaratExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGiftToggle();
    }

    private void initGiftToggle() {
        // The bar is a field of a superclass, so it is read by name through reflection.
        ViewGroup extensionBar = (ViewGroup) CaratExtension.getFieldValue(this, "mExtensionBar");
        giftToggle = (ImageView) extensionBar.findViewById(R.id.rc_gift_toggle);
        giftToggle.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                clickSendGift();
            }
        });
    }

    private void clickSendGift() {

        BottomDialog
                .create(getFragment().getFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View view) {
                        // A view can have only one parent, so the gift view is detached from any
                        // earlier dialog before it is added at full width and 180 dp tall. If it
                        // is null, the dialog opens empty.
                        if (giftView != null) {
                            if (giftView.getParent() != null) {
                                ((ViewGroup) giftView.getParent()).removeView(giftView);
                            }
                            ((ViewGroup) view).addView(giftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CaratExtension.dp2px(getContext(), 180)));
                        }
                    }
                })
                .setLayoutRes(R.layout.gif_bottom_dialog_layout)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();
    }

    public static int dp2px(Context context, float dp) {
        // For example, 180 dp at density 2.0 gives 360 pixels, and fractions are cut off by the
        // int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true);
        Object value = null;
        try {
            value = field.get(object);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return value;
    }

    public static Field getDeclaredField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        // Tries the runtime class first, then each superclass, and stops before Object. It returns
        // null when no class declares the name.
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {

                // 当前类中没有该字段，继续在父类中查找

            }
        }

        return null;
    }

}
