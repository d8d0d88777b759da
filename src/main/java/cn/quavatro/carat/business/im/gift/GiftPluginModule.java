/*
 * Plus-panel plugin for sending gifts. It supplies the icon and title, and on tap opens a GiftView
 * for the current conversation's target inside the extension's plugin pager. It starts no
 * activities, so activity results are ignored.
 */
package cn.quavatro.carat.business.im.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import cn.quavatro.carat.R;

import com.quavatro.ingkee.base.utils.DebugUtils;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 加号拓展(礼物发送)
 */
public class GiftPluginModule implements IPluginModule {
    
	/**
	 * Context.getDrawable(int) exists from API 21, hence the annotation.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
    public Drawable obtainDrawable(Context context) {
        return context.getDrawable(R.drawable.gift_icon);
    }
	
    @Override
    public String obtainTitle(Context context) {
        return DebugUtils.getString(R.string.gift_str);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        extension.addPluginPager(new GiftView(fragment.getContext(), extension.getTargetId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
