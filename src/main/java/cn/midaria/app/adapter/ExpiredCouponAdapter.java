/*
 * Backs a list of coupons, one row per map, showing status, name, description, a prefixed coupon
 * number and an expiry day. getView reuses recycled rows through a ViewHolder tag and reads each
 * field from the row's map, passing the date part of toDate through DateUtils.getFormatDay.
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

public class ExpiredCouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map must hold non-null values for status, couponName, describe, id and toDate, since
	 * getView calls toString on each.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public ExpiredCouponAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Only a fresh row is inflated and has its children looked up; a recycled row's holder
		// comes back from its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_expired_coupon, null);
			holder.couponName = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.describe = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.toDate = (TextView) convertView.findViewById(R.id.textView);

			holder.id = (TextView) convertView.findViewById(R.id.textView4);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.LinearLayou1);

			holder.status = (TextView) convertView.findViewById(R.id.textView3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.data.size() > 0) {
			holder.status.setText(data.get(position).get("status").toString());
			holder.couponName.setText(data.get(position).get("couponName")
					.toString());
			holder.describe.setText(data.get(position).get("describe")
					.toString());
			
			// The number is shown after a fixed label, a tab and the prefix ykzc-, e.g. id 42 ends
			// as "ykzc-42".
			holder.id.setText("优惠劵号:" + "\t" + "ykzc-"
					+ data.get(position).get("id").toString());
			// toDate is split on spaces and only the first piece is formatted, so a date followed
			// by a time keeps just the date; a value with no space is passed whole as the only
			// element.
			String date[]=data.get(position).get("toDate").toString().split(" ");
			holder.toDate.setText("有效期:"+DateUtils.getFormatDay(date[0]));
		}

		return convertView;
	}

	/**
	 * Caches the row's child views found at inflation.
	 */
	class ViewHolder {
		TextView couponName;
		TextView describe;
		TextView status;
		TextView toDate;
		TextView id;
		LinearLayout linearLayout;

	}
}
