/*
 * Real-name submission reply that adds nothing to BaseResponse, so only its common fields apply.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.BaseResponse;

public class SubmitRealNameResponse extends BaseResponse {
}
