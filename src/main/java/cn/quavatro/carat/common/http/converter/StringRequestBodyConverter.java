/*
 * Encodes a String as a UTF-8 request body labelled application/json, whatever the text actually
 * contains.
 */
package cn.quavatro.carat.common.http.converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * 字符转换
 * 
 */
public class StringRequestBodyConverter implements Converter<String, RequestBody>{
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    StringRequestBodyConverter(){
    }

    @Override
    public RequestBody convert(String value) throws IOException {
        // 输出流
        Buffer buffer = new Buffer();
        // 到缓冲区
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        writer.write(value);
        // Closing flushes the writer's internal buffer into the okio Buffer; reading the bytes
        // before this could miss part or all of the text.
        writer.close();
        // 请求体
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
