package cn.quavatro.carat.common.callback;

/**
 * onFailure carries only a message. The payment helper reports success through onStart and a timeout through onFinish.
 */
public interface ActionCallback {
	public void onStart();

	public void onFailure(String message);

	public void onFinish();

}
