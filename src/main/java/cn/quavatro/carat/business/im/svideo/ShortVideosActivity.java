/*
 * Hosts PLShortFragment. It copies the message id, video id, video URL and cover URL from the
 * launching intent into the fragment's arguments, and adds the fragment to the container only on
 * first creation.
 */
package cn.quavatro.carat.business.im.svideo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.quavatro.carat.R;

public class ShortVideosActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_short_videos);

		PLShortFragment shortFragment = new PLShortFragment();

		Bundle arguments = new Bundle();
		// A missing message id becomes -1.
		arguments.putInt(PLShortFragment.MESSAGE_ID_KEY, getIntent().getIntExtra(PLShortFragment.MESSAGE_ID_KEY, -1));
		arguments.putString(PLShortFragment.VIDEO_ID_KEY, getIntent().getStringExtra(PLShortFragment.VIDEO_ID_KEY));
		arguments.putString(PLShortFragment.URL_KEY, getIntent().getStringExtra(PLShortFragment.URL_KEY));
		arguments.putString(PLShortFragment.IMAGE_URL_KEY, getIntent().getStringExtra(PLShortFragment.IMAGE_URL_KEY));
		shortFragment.setArguments(arguments);

		// After recreation the fragment manager restores the earlier fragment with its saved
		// arguments, and the instance built above is never added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.containerView, shortFragment).commit();
		}
	}
}
