package cn.midaria.framework.net;

/**
 * @Title: SuccessListener
 * @Description: 请求成功时回调，用来处理成功后的逻辑操作
 */
public interface SuccessListener<T> {
    /** Called when a response is received. */
    public void onSuccessResponse(T response, Object tag);
}
