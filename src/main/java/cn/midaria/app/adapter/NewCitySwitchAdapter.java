/*
 * Feeds a grid of opened cities, where each cell is an item_city_switch view whose textView1 shows
 * the row's cityName. The adapter keeps a reference to the caller's list rather than its own copy,
 * so later edits to that list are what the grid reads on its next refresh.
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
 * 切换城市：已开通城市的网格，每格一个城市名(cityName)
 */
public class NewCitySwitchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public NewCitySwitchAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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
		// The row index doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityName;
		// A recycled cell is reused as it is; only its text is replaced below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_switch, null);
		}
		cityName = (TextView) convertView.findViewById(R.id.textView1);
		// Every row must hold a non-null cityName, since toString is called on it directly.
		cityName.setText(data.get(position).get("cityName").toString());
		return convertView;
	}
}
