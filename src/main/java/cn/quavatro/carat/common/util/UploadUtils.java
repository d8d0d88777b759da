/*
 * Converts upload data between app entities and wire formats: it builds a token request from file
 * descriptions, Base64-encodes a file, and parses the server's JSON list of upload addresses. Each
 * method returns an object or string even for empty or bad input, never null.
 */
package cn.quavatro.carat.common.util;

import android.text.TextUtils;
import android.util.Base64;

import cn.quavatro.carat.common.upload.entity.UploadAddressEntity;
import cn.quavatro.carat.common.upload.entity.UploadAddressFormEntity;
import cn.quavatro.carat.common.upload.entity.UploadAddressHeaderEntity;
import cn.quavatro.carat.common.upload.entity.UploadAddressResultEntity;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;
import cn.quavatro.carat.common.upload.entity.UploadTokenEntity;
import cn.quavatro.carat.common.upload.param.ReqUploadTokenParam;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {

	/**
	 * Copies length, md5 and type from each file in list order; for a null or empty list, resource
	 * keeps whatever default the param has.
	 */
	public static ReqUploadTokenParam toUploadTokenParam(ArrayList<UploadFileEntity> files) {
		ReqUploadTokenParam param = new ReqUploadTokenParam();
		if (!CollectionUtils.isEmpty(files)) {
			ArrayList<UploadTokenEntity> resource = new ArrayList<UploadTokenEntity>();
			for (UploadFileEntity fileEntity : files) {
				UploadTokenEntity tokenEntity = new UploadTokenEntity();
				tokenEntity.length = fileEntity.length;
				tokenEntity.md5 = fileEntity.md5;
				tokenEntity.type = fileEntity.type;
				resource.add(tokenEntity);
			}
			param.resource = resource;
		}
		return param;
	}

	/**
	 * Reads the whole file into memory; NO_WRAP yields one line with no breaks. An unreadable
	 * file, or any Error while encoding such as running out of memory, yields the empty string.
	 */
	public static String encodeBase64(File file) {
		byte[] bytes = FileIOUtils.readBytes(file);
		String baseString = "";
		if (bytes != null) {
			try {
				baseString = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return baseString;
	}

	/**
	 * Expects {code, msg, data:[{method, url, effect_url, headers:{name:[value,...]},
	 * form:{name:[value,...]}}]}. Only the first element of each header or form array is kept, so
	 * "Host":["a","b"] stores Host=a; names whose value is not a non-empty array are skipped.
	 */
	public static UploadAddressResultEntity parseUploadAddress(String jsonText) {
		UploadAddressResultEntity resultEntity = new UploadAddressResultEntity();
		if (!TextUtils.isEmpty(jsonText)) {
			try {
				// A JSONException ends parsing where it occurs and returns what was filled so far;
				// if the text is not a JSON object, code and msg stay at their defaults.
				JSONObject json = new JSONObject(jsonText);
				resultEntity.code = json.optInt("code");
				resultEntity.msg = json.optString("msg");
				JSONArray array = json.optJSONArray("data");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						UploadAddressEntity addressEntity = new UploadAddressEntity();
						addressEntity.method = object.optString("method");
						addressEntity.url = object.optString("url");
						addressEntity.effect_url = object.optString("effect_url");
						UploadAddressHeaderEntity headerEntity = new UploadAddressHeaderEntity();
						JSONObject headerObject = object.optJSONObject("headers");
						// The header entity is attached only when a headers object exists; the
						// form entity below follows the same rule.
						if (headerObject != null) {
							Iterator<String> keys = headerObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								JSONArray headerArray = headerObject.optJSONArray(key);
								if (headerArray != null && headerArray.length() > 0) {
									String value = headerArray.optString(0);
									headerEntity.map.put(key, value);
								}
							}
							addressEntity.headers = headerEntity;
						}

						UploadAddressFormEntity formEntity = new UploadAddressFormEntity();
						JSONObject formObject = object.optJSONObject("form");
						if (formObject != null) {
							Iterator<String> keys = formObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								JSONArray formArray = formObject.optJSONArray(key);
								if (formArray != null && formArray.length() > 0) {
									String value = formArray.optString(0);
									formEntity.map.put(key, value);
								}
							}
							addressEntity.formModel = formEntity;
						}
						resultEntity.data.add(addressEntity);
					}
				}
			} catch (JSONException e) {
			}
		}
		return resultEntity;
	}


}
