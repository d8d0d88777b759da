/*
 * Reads the whole response body into a String, using the charset from its content type, and always
 * releases the body afterwards.
 */
package cn.quavatro.carat.common.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 字符转换
 * 
 */
public class StringResponseBodyConverter implements Converter<ResponseBody, String>{
    @Override
    public String convert(ResponseBody value) throws IOException {
        try {
            // 返回字符串
            return value.string();
        } finally {
            value.close();
        }
    }
}
