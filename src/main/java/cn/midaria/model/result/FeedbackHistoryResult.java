/*
 * Declares no members of its own; all of its content comes from BaseResponse.
 */
package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

public class FeedbackHistoryResult extends BaseResponse {
}
