/*
 * Shows one recharge record per row, reusing row views through a ViewHolder kept in the view's
 * tag.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.midaria.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值记录：每行的类型(type)、时间(createdTime)和金额(addBalance)
 */
public class MidariaCoinRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public MidariaCoinRecordAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_record, null);
			holder.type = (TextView) convertView.findViewById(R.id.textView1);
			holder.createdTime = (TextView) convertView.findViewById(R.id.textView2);
			holder.addBalance = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "type", "createdTime" and "addBalance" must each be present and non-null, or toString
		// throws.
		holder.type.setText(data.get(position).get("type").toString());
		holder.createdTime.setText(data.get(position).get("createdTime").toString());
		// The currency suffix is appended to the value's toString, so "50" shows as "50元" and a
		// Double 50.0 as "50.0元".
		holder.addBalance.setText(data.get(position).get("addBalance").toString() + "元");
		return convertView;
	}

	class ViewHolder {
		TextView type;
		TextView createdTime;
		TextView addBalance;
	}
}
