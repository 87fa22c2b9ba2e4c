/*
 * post, get, send and RequestBuilder.execute all funnel into add, which builds one anonymous
 * Volley Request. For GET it folds the params into the query string; for POST it hands them over
 * as form params. The response body is parsed, and any body without a status is turned into a
 * ParseError. The ApiCallback is registered as the Volley error listener and also receives
 * successful results. Each request gets a single attempt with a 5000 ms timeout.
 */
package cn.midaria.api.http;

import android.content.Context;
import android.net.Uri;

import cn.midaria.UserSession;
import cn.midaria.api.ApiCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.framework.SApplication;
import cn.midaria.util.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 经 SApplication 的 Volley 请求队列发出请求，返回的 JSON 用 Gson 解析成 responseClass，
 * 请求以调用页面的类为 tag，release(tag) 取消该页面的请求。
 * post/get 附带当前用户的 userToken；send 按给定的 url 与参数原样 POST。
 */
public class HttpRequester {

    /**
     * One Gson instance is shared by every request; Gson is thread-safe, and parsing runs on
     * Volley's network threads.
     */
    private static final Gson gson = new Gson();

    /**
     * The context is ignored and every member is static, so an instance carries no state.
     */
    public HttpRequester(Context context) {
    }

    public static void post(String url, Map<String, String> params, Class responseClass, Class<?> contextClass, ApiCallback callback) {
        add(Request.Method.POST, url, withToken(params), responseClass, contextClass, callback);
    }

    public static void get(String url, Map<String, String> params, Class responseClass, Class<?> contextClass, ApiCallback callback) {
        add(Request.Method.GET, url, withToken(params), responseClass, contextClass, callback);
    }

    /**
     * Skips withToken, so the params go out exactly as given, with no userToken added.
     */
    public static void send(String url, Map<String, String> params, Class responseClass, Class<?> contextClass, ApiCallback callback) {
        add(Request.Method.POST, url, params, responseClass, contextClass, callback);
    }

    /**
     * Requests built through RequestBuilder carry a null tag, so they are never matched by a
     * cancel here.
     */
    public static void release(Object tag) {
        SApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    /**
     * Works on a copy, so the caller's map is never changed, and a null map becomes an empty one.
     * With token "t", {a=1} becomes {a=1, userToken=t}. If the caller already put userToken=x, x
     * is kept.
     */
    private static Map<String, String> withToken(Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        String token = UserSession.getInstance().getUserToken();
        if (!StringUtil.isEmpty(token) && !map.containsKey("userToken")) {
            map.put("userToken", token);
        }
        return map;
    }

    private static void add(final int method, String url, final Map<String, String> params, final Class responseClass,
                            Object tag, final ApiCallback callback) {
        // For GET, params become URL-encoded query parameters, e.g. ".../x.htm" with {id=5}
        // becomes ".../x.htm?id=5". For POST they are sent through getParams instead.
        if (method == Request.Method.GET && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        // The callback doubles as the error listener, so network errors, timeouts and ParseErrors
        // reach it, while successes go through deliverResponse.
        Request<BaseResponse> request = new Request<BaseResponse>(method, url, callback) {
            @Override
            protected Map<String, String> getParams() {
                return method == Method.POST ? params : null;
            }

            @Override
            protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header, with UTF-8 used when the
                    // header names none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    BaseResponse result = (BaseResponse) gson.fromJson(json, responseClass);
                    // A body that parses but has no status is rejected, so onResponse only ever
                    // sees results with a status. A responseClass that is not a BaseResponse fails
                    // the cast and also ends as a ParseError.
                    if (result == null || result.getStatus() == null) {
                        return Response.error(new ParseError(response));
                    }
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(BaseResponse response) {
                callback.onResponse(response);
            }
        };
        request.setTag(tag);
        // 0 retries with a 1.0 backoff means a single attempt; a request that takes longer than
        // 5000 ms is reported once as an error.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        SApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fluent builder that defaults to POST and always adds the user token. The callback must be
     * set before execute.
     */
    public static class RequestBuilder {
        private String url;
        private int method = Request.Method.POST;
        private HashMap<String, String> params;
        private Class responseClass;
        private ApiCallback callback;
        private boolean showLoading;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder get() {
            method = Request.Method.GET;
            return this;
        }

        public RequestBuilder params(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder responseClass(Class responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public RequestBuilder callback(ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public void execute() {
            if (showLoading) {
                // With showLoading(true) and no callback set, this line throws a
                // NullPointerException before any request is queued.
                callback.showLoading();
            }
            add(method, url, withToken(params), responseClass, null, callback);
        }
    }
}
