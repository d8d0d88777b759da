/*
 * Adds a fixed set of query parameters to every outgoing request: channel and version values, the
 * current user's uid and tokens, and empty placeholders. The Builder supplies extra entries at
 * construction. Each intercept then refreshes the shared map from ChannelConfig and UserManager
 * under a lock and copies it onto the request URL. Requests marked with the no-auth header get
 * everything except the three user credential keys, and the marker header is stripped before
 * sending.
 */
package cn.quavatro.carat.common.http.interceptor;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.UserManager;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** http请求公共参数拦截器
 *
 */
public class CommonParamsInterceptor implements Interceptor {
    /**
     * 公共参数
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        if(DebugUtils.isDebug()) Logger.log("add common body");
        Request request;
        // Every thread shares the client: one request at a time fills and reads the map.
        synchronized (this) {
            // Refilling on each call picks up a changed login; it overwrites Builder entries that
            // share a key but leaves other Builder entries in place.
            fillCommonParams();
            request = addCommonParams(chain.request());
        }
    	return chain.proceed(request);
    }

    /**
     * 填充公共部分的参数
     * @param request 原始的请求
     * @return 填充参数后的请求
     */
    private Request addCommonParams(Request request) {
        if(params.size() <=0 ) return request;
        //把原始url的request配置，又重新写回去
        HttpUrl.Builder builder = request.url().newBuilder();
        // a request sent with setAuthRequired(false) goes without the user's uid and tokens
        boolean auth = request.header(HttpRequest.NO_AUTH_HEADER) == null;
        for(Map.Entry<String, String> entry: params.entrySet()){
            // matches tests the whole key, so only keys that are exactly uid, access_token or
            // refresh_token are dropped; a key like uid2 is still sent.
            if(auth || !entry.getKey().matches("uid|access_token|refresh_token"))
            builder.setQueryParameter(entry.getKey(),entry.getValue());
        }
        // The marker header is removed so it never reaches the server; the method and body are
        // passed through unchanged.
        request = request.newBuilder().removeHeader(HttpRequest.NO_AUTH_HEADER).method(request.method(),request.body()).url(builder.build()).build();
        return request;
    }

    /**
     * 填充公共参数
     */
    private void fillCommonParams() {

params.put("lc", ChannelConfig.DEFAULT_LICENCE_ID);//渠道号
params.put("cc", "");	//大区标识
params.put("cv", ChannelConfig.DEFAULT_CLIENT_VERSION);	//客户端版本
params.put("proto", "");//协议版本
params.put("idfa", "");	//应用IDFA
params.put("idfv", "");	//应用IDFV
params.put("devi", ChannelConfig.APP_INFO); //终端设备标识
params.put("osversion", "");//操作系统版本
params.put("ua", ""); //用户使用信息
params.put("imei", "");//国际移动设备标识
params.put("imsi", ""); //国际移动用户识别码

params.put("uid", UserManager.getInstance().getUid()); //用户id
params.put("access_token", UserManager.getInstance().getAccessToken());	//用户access_token
params.put("refresh_token", UserManager.getInstance().getRefreshToken());

params.put("conn", ""); //模式编码
// 监控值，固定拼上去
params.put("mtid", "");
params.put("mtxid", "");
params.put("logid", "");
params.put("s_sg", "");
params.put("s_sc", "");
params.put("s_st", "");
    }

    /**
     * 公共参数构造器
     */
    public static class Builder{
        CommonParamsInterceptor interceptor;
        public Builder(){
            interceptor = new CommonParamsInterceptor();
        }

        public Builder add(String key,String value){
            // Entries added here survive every refill unless fillCommonParams writes the same key.
            interceptor.params.put(key,value);
            return this;
        }

        public Builder add(String key, int value){
            return add(key,String.valueOf(value));
        }

        public Builder add(String key, float value){
            return add(key,String.valueOf(value));
        }

        public Builder add(String key, long value){
            return add(key,String.valueOf(value));
        }

        public Builder add(String key, double value){
            return add(key,String.valueOf(value));
        }

        public CommonParamsInterceptor build(){
            return interceptor;
        }
    }

}
