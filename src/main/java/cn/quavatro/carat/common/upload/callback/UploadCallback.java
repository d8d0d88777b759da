/*
 * Receives a batch upload's outcome: per-file results keyed by file path on success or failure, or
 * an error message.
 */
package cn.quavatro.carat.common.upload.callback;

import cn.quavatro.carat.common.upload.entity.UploadResultEntity;

import java.util.Map;

public interface UploadCallback 
{
	void onSuccess(Map<String, UploadResultEntity> uploadResults);

	void onFailure(Map<String, UploadResultEntity> uploadResults);

	void onError(String message);
}
