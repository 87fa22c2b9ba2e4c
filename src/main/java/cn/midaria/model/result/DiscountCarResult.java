package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

import java.util.List;

/**
 * 优惠车辆列表的返回
 */
public class DiscountCarResult extends BaseResponse {

    private List<Object> data;

    /** 没有优惠车辆 */
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }
}
