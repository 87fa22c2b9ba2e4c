/*
 * Renders each charge port as an icon with a "name currents" caption and reports icon taps to an
 * OnPortClickListener. Each row is a HashMap read by string keys, and the caller owns that list.
 * The status and memo values choose among six port drawables, and the isSelected flag picks focus
 * or normal art for idle ports. setOnPortListener must be called before any icon is tapped.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChargePortListAdapter extends BaseAdapter {
	/**
	 * Called from every port icon's click handler; it stays null until setOnPortListener runs.
	 */
	private OnPortClickListener listener;// 声明一个接口对象
	private HashMap<String, String> chargePoint;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public ChargePortListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on each call, so convertView is never read.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_charge_port_list, null);
		final ImageView port = (ImageView) v.findViewById(R.id.port);
		TextView portDesc = (TextView) v.findViewById(R.id.port_desc);
		if (data.size() > 0) {
			final HashMap<String, Object> ports = data.get(position);
			// These values are read once and captured as finals, so the click handler reports the
			// values this row was drawn with.
			final String status = (String) ports.get("status");// 接口状态
			final String currents = (String) ports.get("currents"); // 电流
			final String memo = (String) ports.get("memo"); // 接口说明
			final String name = (String) ports.get("name"); // 接口序号
			final Boolean isSelected = (Boolean) ports.get("isSelected");// 是否被选中
			final String pos = (String) ports.get("pos");
			final String grooveNo = (String) ports.get("grooveNo");// 接口仓号

			port.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.OnPortClick(port, position, isSelected, status,
							name, pos, grooveNo, memo);

				}
			});

			portDesc.setText(name + " " + currents);
			// Only a "空闲" status gets selectable art, and any other status shows a disabled icon.
			// A memo of "三插" picks the three-port set and every other memo picks the seven-port
			// set. status and memo must be non-null, and so must isSelected, which is unboxed
			// below.
			if (status.equals("空闲")) {

				if (memo.equals("三插")) {
					if (isSelected) {
						port.setImageResource(R.drawable.three_port_focus);
					} else {
						port.setImageResource(R.drawable.three_port_normal);
					}
				} else {
					if (isSelected) {
						port.setImageResource(R.drawable.seven_port_focus);
					} else {
						port.setImageResource(R.drawable.seven_port_normal);
					}
				}
			} else {
				if (memo.equals("三插")) {
					port.setImageResource(R.drawable.three_port_disable);
				} else {
					port.setImageResource(R.drawable.seven_port_disable);
				}
			}

		}
		return v;
	}

	class ViewHolder {
		ImageView port;
		TextView portDesc;
	}

	/**
	 * 接口点击回调
	 * 
	 */
	public interface OnPortClickListener {

		public void OnPortClick(View v, int position, boolean isSelected,
				String status, String name, String pos, String grooveNo,
				String memo);

	}

	public void setOnPortListener(OnPortClickListener listener) {
		this.listener = listener;
	}

}
