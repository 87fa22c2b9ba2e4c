/*
 * Pages pick-up and return photos in order details by reusing CarImageAdapter unchanged, passing
 * the context and rows through.
 */
package cn.midaria.app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情里取车、还车照片的轮播，与车辆图片轮播相同
 */
public class OrderDetailsViewPagerAdapter extends CarImageAdapter {

	public OrderDetailsViewPagerAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}
}
