/*
 * Pages vehicle photos on the reservation screen through CarImageAdapter, passing the context,
 * photo rows and SApplication to its three-argument constructor.
 */
package cn.midaria.app.adapter;

import android.content.Context;

import cn.midaria.framework.SApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预约车辆页的车辆照片轮播，与车辆图片轮播相同
 */
public class VehicleReservationsAdapter extends CarImageAdapter {

	public VehicleReservationsAdapter(Context context, ArrayList<HashMap<String, Object>> data, SApplication app) {
		super(context, data, app);
	}
}
