/*
 * Retrofit converter factory that ignores the declared type and annotations, so every request body
 * is written from a String and every response body is read into a String.
 */
package cn.quavatro.carat.common.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 字符转换工厂
 * 
 */
public class StringConverterFactory extends Converter.Factory {
    /**
     * 获取转换工厂实例
     */
    public static StringConverterFactory getInstance(){
        // Each call returns a new factory; the factory holds no state.
        return new StringConverterFactory();
    }


    private StringConverterFactory(){
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringResponseBodyConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new StringRequestBodyConverter();
    }

}
