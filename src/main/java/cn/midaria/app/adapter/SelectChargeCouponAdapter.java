/*
 * Binds charge coupons, each a map holding couponName, describe, id, toDate and balance, to list
 * rows. Each row shows the name, description, coupon number, expiry day and remaining balance.
 * getView inflates or reuses a row with its cached holder and fills every text from the map at
 * that position.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectChargeCouponAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Kept by reference. Every map needs non-null values for the five keys read in getView,
	 * because each one is converted with toString.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public SelectChargeCouponAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds all five texts on every call, so a reused row never shows the previous coupon's
	 * values.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_charge_coupon, null);
			
			holder.couponName3 = (TextView) convertView
					.findViewById(R.id.textView31);
			holder.describe3 = (TextView) convertView
					.findViewById(R.id.textView32);
			holder.toDate3 = (TextView) convertView
					.findViewById(R.id.textView33);
			holder.id3 = (TextView) convertView.findViewById(R.id.textView34);
			holder.linearLayout3 = (LinearLayout) convertView
					.findViewById(R.id.LinearLayou3);
			holder.balance = (TextView) convertView
					.findViewById(R.id.textView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data.size() > 0) {
			// Only the first space-separated part of toDate is formatted: for "A B", date[0] is
			// "A". A value with no space is passed through whole.
			String[] date = data.get(position).get("toDate").toString()
					.split(" ");
			holder.couponName3.setText(data.get(position).get("couponName")
					.toString());
			holder.describe3.setText(data.get(position).get("describe")
					.toString());
			holder.id3.setText("优惠劵号:\tykzc-"
					+ data.get(position).get("id").toString());
			holder.toDate3.setText("有效期:" + DateUtils.getFormatDay(date[0]));
			// For example, a balance of 20 displays as "剩余:20元".
			holder.balance.setText("剩余:"+
					data.get(position).get("balance")
							.toString() + "元");
		}

		return convertView;
	}

	class ViewHolder {
		 TextView couponName3, describe3, id3, toDate3,
				 balance;
		 LinearLayout linearLayout3;
	}

}
