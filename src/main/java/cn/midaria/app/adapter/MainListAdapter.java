/*
 * Backs the main site list, whose rows are bound by the tab number given at construction: tab 1
 * rows use site_name, useable and two night flags, tab 2 rows use siteName and freeCounts, and
 * every other tab uses siteName and num, each with its own pair of images and count label. Each
 * bound row gets two click handlers: the navigation text reports the row position to the listener
 * set through setNavigationListener, and the whole row starts a detail activity chosen by tab,
 * passing the site's id, its name and the adapter's latitude and longitude. The tab and
 * coordinates are fixed at construction.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ElectricPileListActivity;
import cn.midaria.app.activity.lease.ParkListActivity;
import cn.midaria.app.activity.lease.VehicleListActivity;

import java.util.ArrayList;
import java.util.Map;

public class MainListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Map<String, Object>> data;
	private Context context;
	/**
	 * Picks both the binding branch and the tap target; 1 and 2 have their own branches, and any
	 * other value binds like 3.
	 */
	private int currentTab;
	/**
	 * Passed unchanged as the lat and lng extras of every activity started by a row tap.
	 */
	private double lat;
	private double lng;
	/**
	 * Must be set through setNavigationListener before the navigation text is tapped, because the
	 * click handler calls it directly.
	 */
	private navigationListener nListener;

	public MainListAdapter(Context context,
			ArrayList<Map<String, Object>> data, int currentTab, double lat,
			double lng) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.currentTab = currentTab;
		this.lat = lat;
		this.lng = lng;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup run only for a fresh row; a recycled row returns its cached
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater
					.inflate(R.layout.item_main_list, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.mSite = (TextView) convertView.findViewById(R.id.textView1);
			holder.mDistance = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.mAvailableNumber = (TextView) convertView
					.findViewById(R.id.textView3);

			holder.mDescribe = (TextView) convertView
					.findViewById(R.id.textView5);
			holder.mNavigation = (TextView) convertView
					.findViewById(R.id.textView6);

			holder.mAll = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.data.size() > 0) {
			if (currentTab == 1) {

				holder.mImage.setImageResource(R.drawable.ic_midaria_logo);
				// The ic_24 icon needs both isNightReturnCar and isNightGetCar to read exactly
				// "1"; if either differs, ic_house is shown.
				if (data.get(position).get("isNightReturnCar").toString()
						.equals("1")
						&& data.get(position).get("isNightGetCar").toString()
								.equals("1")) {
					holder.mIcon.setImageResource(R.drawable.ic_24);

				} else {
					holder.mIcon.setImageResource(R.drawable.ic_house);
				}
				holder.mSite.setText(data.get(position).get("site_name")
						.toString());
				// The distance value is shown as stored, with no unit or formatting added here.
				holder.mDistance.setText(data.get(position).get("distance")
						.toString());

				holder.mAvailableNumber.setText("可租车辆："
						+ data.get(position).get("useable").toString());

				holder.mDescribe.setText(data.get(position).get("address")
						.toString());

			} else if (currentTab == 2) {
				holder.mImage.setImageResource(R.drawable.pic_charging_pile);
				holder.mIcon.setImageResource(R.drawable.pic_electric_pile);
				holder.mSite.setText(data.get(position).get("siteName")
						.toString());
				holder.mDistance.setText(data.get(position).get("distance")
						.toString());

				holder.mAvailableNumber
						.setText("可用充电桩:"
								+ data.get(position).get("freeCounts")
										.toString());

				holder.mDescribe.setText(data.get(position).get("address")
						.toString());

			} else {
				holder.mImage.setImageResource(R.drawable.pic_park_log);
				holder.mIcon.setImageResource(R.drawable.pic_park_pile);
				holder.mSite.setText(data.get(position).get("siteName")
						.toString());
				holder.mDistance.setText(data.get(position).get("distance")
						.toString());

				holder.mAvailableNumber.setText("空闲车位:"
						+ data.get(position).get("num").toString());

				holder.mDescribe.setText(data.get(position).get("address")
						.toString());

			}
			// Handlers are set on every bind rather than at inflation, so a recycled row's
			// handlers capture the position it now shows, not the one it was built for.
			holder.mNavigation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nListener.navigation(position);
				}
			});
			holder.mAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentTab == 1) {
						Intent it = new Intent(context,
								VehicleListActivity.class);
						// The cast needs the id value to be an Integer; another numeric type such
						// as Long throws ClassCastException when the row is tapped.
						it.putExtra("siteId",
								(Integer) data.get(position).get("id"));
						it.putExtra("siteName", data.get(position)
								.get("site_name").toString());
						it.putExtra("lat", lat);
						it.putExtra("lng", lng);
						context.startActivity(it);
					} else if (currentTab == 2) {

						Intent it = new Intent(context,
								ElectricPileListActivity.class);
						// Tab 2 sends chargeId as text under the key id, and tab 3 sends site_code
						// as text under the same key, while tab 1 uses siteId.
						it.putExtra("id", data.get(position).get("chargeId")
								.toString());
						it.putExtra("siteName", data.get(position)
								.get("siteName").toString());
						it.putExtra("lat", lat);
						it.putExtra("lng", lng);
						context.startActivity(it);

					} else if (currentTab == 3) {
						Intent it = new Intent(context, ParkListActivity.class);
						it.putExtra("id", data.get(position).get("site_code")
								.toString());
						it.putExtra("siteName", data.get(position)
								.get("siteName").toString());
						it.putExtra("lat", lat);
						it.putExtra("lng", lng);
						context.startActivity(it);

					}

				}
			});
		}
		return convertView;
	}
	
	/**
	 * Replaces any earlier listener; rows already bound use the new one on their next tap, since
	 * the handler reads the field at click time.
	 */
	public void setNavigationListener(navigationListener nListener){
		this.nListener=nListener;
	}

	/**
	 * Callback for the navigation text, given the tapped row's position in data.
	 */
	public interface navigationListener {
		void navigation(int position);
	}

	class ViewHolder {
		ImageView mImage;
		ImageView mIcon;
		TextView mSite;
		TextView mDistance;
		TextView mNavigation;
		TextView mAvailableNumber;
		TextView mDescribe;

		RelativeLayout mAll;
	}
}
