/*
 * Lists merchant names with hotline numbers, reusing row views through a ViewHolder kept in the
 * view's tag. Tapping a number opens the dialer with that number filled in.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.midaria.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系我们：各商家名称及客服热线，点击热线拨号
 */
public class ContactUsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public ContactUsAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contact_us, null);
			holder.merchantName = (TextView) convertView.findViewById(R.id.textView1);
			holder.hotTel = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both "merchantName" and "hotTel" must be present and non-null, or toString throws.
		holder.merchantName.setText(data.get(position).get("merchantName").toString());
		final String hotTel = data.get(position).get("hotTel").toString();
		holder.hotTel.setText(hotTel);
		// The listener is replaced on every bind, so a recycled row always dials its current
		// number, not the one it showed before.
		holder.hotTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotTel));
				// NEW_TASK lets the dialer start even when the context passed in is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView merchantName;
		TextView hotTel;
	}
}
