/*
 * Car submission reply that adds no fields beyond those of BaseResponse.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.BaseResponse;

public class SubmitCarResponse extends BaseResponse {
}
