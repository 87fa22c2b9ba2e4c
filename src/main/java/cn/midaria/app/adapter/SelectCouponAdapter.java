/*
 * Binds coupons to rows that each hold three alternative sections with the same four fields.
 * Whether a row is new or reused, couponType decides which section is visible: "1" shows the
 * first, any other value shows the second, and the third is hidden in both cases. All three
 * sections are then filled with the same name, description, number and expiry text, so the coupon
 * type only changes which section is visible.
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

public class SelectCouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map needs non-null couponType, couponName, describe, id and toDate values, because
	 * getView calls toString on each of them.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public SelectCouponAdapter(Context context,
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
	 * Sets section visibility and all texts on every call, because a reused row may last have
	 * shown a coupon of the other type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coupon, null);

			holder.couponName = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.describe = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.toDate = (TextView) convertView.findViewById(R.id.textView);

			holder.id = (TextView) convertView.findViewById(R.id.textView4);

			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.LinearLayou1);

			holder.couponName2 = (TextView) convertView
					.findViewById(R.id.textView21);
			holder.describe2 = (TextView) convertView
					.findViewById(R.id.textView22);
			holder.toDate2 = (TextView) convertView
					.findViewById(R.id.textView23);
			holder.id2 = (TextView) convertView.findViewById(R.id.textView24);
			holder.linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.LinearLayou2);

			holder.couponName3 = (TextView) convertView
					.findViewById(R.id.textView31);
			holder.describe3 = (TextView) convertView
					.findViewById(R.id.textView32);
			holder.toDate3 = (TextView) convertView
					.findViewById(R.id.textView33);
			holder.id3 = (TextView) convertView.findViewById(R.id.textView34);
			holder.linearLayout3 = (LinearLayout) convertView
					.findViewById(R.id.LinearLayou3);

			// 优惠劵类型判断
			if (data.get(position).get("couponType").toString().equals("1")) {
				// couponType is compared as text, so an Integer 1 also matches, since its toString
				// is "1". A value such as "01" falls through to the second section.
				holder.linearLayout.setVisibility(LinearLayout.VISIBLE);
				holder.linearLayout2.setVisibility(LinearLayout.GONE);
				holder.linearLayout3.setVisibility(LinearLayout.GONE);

			} else {
				holder.linearLayout2.setVisibility(LinearLayout.VISIBLE);
				holder.linearLayout.setVisibility(LinearLayout.GONE);
				holder.linearLayout3.setVisibility(LinearLayout.GONE);

			}

			convertView.setTag(holder);
		} else {
			// The type check is repeated for reused rows; otherwise the row would keep the visible
			// section of the coupon it showed before.
			holder = (ViewHolder) convertView.getTag();
			// 优惠劵类型判断
			if (data.get(position).get("couponType").toString().equals("1")) {
				holder.linearLayout.setVisibility(LinearLayout.VISIBLE);
				holder.linearLayout2.setVisibility(LinearLayout.GONE);
				holder.linearLayout3.setVisibility(LinearLayout.GONE);

			} else {
				holder.linearLayout2.setVisibility(LinearLayout.VISIBLE);
				holder.linearLayout.setVisibility(LinearLayout.GONE);
				holder.linearLayout3.setVisibility(LinearLayout.GONE);

			}
		}
		// Filling all three sections with the same text means the row reads correctly whichever
		// section the type check left visible.
		if (data.size() > 0) {
			holder.couponName.setText(data.get(position).get("couponName")
					.toString());
			holder.describe.setText(data.get(position).get("describe")
					.toString());
			holder.id.setText("优惠劵号:\tykzc-"
					+ data.get(position).get("id").toString());
			// Only the part of toDate before the first space is formatted: for "A B", date[0] is
			// "A".
			String[] date = data.get(position).get("toDate").toString()
					.split(" ");
			holder.toDate.setText("有效期:" + DateUtils.getFormatDay(date[0]));

			holder.couponName2.setText(data.get(position).get("couponName")
					.toString());
			holder.describe2.setText(data.get(position).get("describe")
					.toString());
			holder.id2.setText("优惠劵号:\tykzc-"
					+ data.get(position).get("id").toString());
			holder.toDate2.setText("有效期:" + DateUtils.getFormatDay(date[0]));

			holder.couponName3.setText(data.get(position).get("couponName")
					.toString());
			holder.describe3.setText(data.get(position).get("describe")
					.toString());
			holder.id3.setText("优惠劵号:\tykzc-"
					+ data.get(position).get("id").toString());
			holder.toDate3.setText("有效期:" + DateUtils.getFormatDay(date[0]));
		}
		return convertView;
	}

	/**
	 * Groups the three parallel sets of views, with no suffix, suffix 2 and suffix 3, each looked
	 * up once per inflated row.
	 */
	class ViewHolder {
		 TextView couponName, describe, id, toDate, couponName2,
				describe2, id2, toDate2, couponName3, describe3, id3, toDate3;
		 LinearLayout linearLayout, linearLayout2, linearLayout3;
	}
}
