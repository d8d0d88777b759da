package cn.quavatro.carat.common.callback;

/**
 * onFailure carries only a message; there is no separate success hook besides onFinish.
 */
public interface ActionCallback {
	public void onStart();

	public void onFailure(String message);

	public void onFinish();

}
