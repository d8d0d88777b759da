/*
 * Receives the broadcast sent when a push notification is tapped and reads its "data" string
 * extra.
 */
package cn.quavatro.carat.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeTuiReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getStringExtra("data");
	}
}
