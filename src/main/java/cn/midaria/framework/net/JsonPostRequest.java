/*
 * Volley request that posts params as a form body and parses the reply bytes as one JSONObject. It
 * hands the result, or the error, together with the request's tag, to the two listeners given at
 * construction. An unknown charset or malformed JSON becomes a ParseError, which reaches
 * errorListener.
 */
package cn.midaria.framework.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: JsonPostRequest
 * @Description: 以表单方式POST请求参数，返回值按JSON解析；成功、失败回调都带上请求标签
 */
public class JsonPostRequest extends Request<JSONObject> {

    private Map<String, String> params;// 请求参数
    private SuccessListener<JSONObject> successListener;
    private ErrorListener errorListener;

    public JsonPostRequest(String url, Map<String, String> params,
            SuccessListener<JSONObject> successListener, ErrorListener errorListener) {
        // A null Volley error listener is passed because deliverError is overridden to call
        // errorListener with the tag.
        super(Method.POST, url, null);
        this.params = params;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // 未声明编码时按ISO-8859-1读取
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A null cache entry means Volley stores nothing for this reply, so every request goes
            // to the network.
            return Response.success(new JSONObject(json), null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        successListener.onSuccessResponse(response, getTag());
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error, getTag());
    }
}
