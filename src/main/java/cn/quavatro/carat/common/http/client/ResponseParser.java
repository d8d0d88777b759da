/*
 * Turns a JSON response string into an Observable carrying a BaseResponseEntity, for use as an
 * RxJava mapping function. Invalid or empty text yields an Observable of null. With no response
 * class, the JSON is read as a raw BaseResponseEntity. Otherwise the data is read as the given
 * class, and when Gson rejects that single-object shape it is read again as a list of that class.
 */
package cn.quavatro.carat.common.http.client;

import android.text.TextUtils;

import cn.quavatro.carat.common.entity.BaseResponseEntity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Http请求返回 Json数据解析
 */
public class ResponseParser<T> implements Func1 {
	private Class responseClass;

	@Override
	public Object call(Object t) {
		// The incoming value must be a String; anything else fails the cast.
		return parse((String) t);
	}

	public ResponseParser(Class responseClass) {
		this.responseClass = responseClass;
	}

	public Observable<BaseResponseEntity<T>> parse(String json) {
		Observable<BaseResponseEntity<T>> result = null;
		if (isValidJson(json) == false) {
			result = Observable.just(null);
		} else {
			if (responseClass == null) {
				result = Observable.just(((BaseResponseEntity<T>) parseObject(json, BaseResponseEntity.class)));
			} else {
				BaseResponseEntity<T> entity = null;
                try {
                    entity = parseBean(json, responseClass);
                }catch (JsonSyntaxException ex){
                    entity = parseList(json, responseClass);
                }
                result = Observable.just(entity);
			}
		}
		return result;
	}

	public static <T> BaseResponseEntity<T> parseBean(String jsonString, Class<T> cls) {
		ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseResponseEntity.class,
				new Class[] { cls });
		return new Gson().fromJson(jsonString, type);
	}

	public static <T> BaseResponseEntity<List<T>> parseList(String jsonString, Class<T> cls) {
		ParameterizedTypeImpl listType = new ParameterizedTypeImpl(List.class, new Class[] { cls });
		ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseResponseEntity.class,
				new Type[] { listType });
		return new Gson().fromJson(jsonString, type);
	}

	public static Object parseObject(String jsonString, Class cls) {
		return new Gson().fromJson(jsonString, cls);
	}

	public static boolean isValidJson(String json) {
		try {
			// Null and empty text count as invalid; anything JsonParser rejects is caught as
			// JsonParseException, which JsonSyntaxException extends.
			if (!TextUtils.isEmpty(json)) {
				new JsonParser().parse(json);
				return true;
			} else {
				return false;
			}
		} catch (JsonParseException e) {
			return false;
		}
	}
}
