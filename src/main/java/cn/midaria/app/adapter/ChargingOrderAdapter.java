/*
 * Builds the rows of a charging-order list, one HashMap per order, and routes button taps back to
 * an OnChangeListenerStatus. getView recycles rows through a ViewHolder tag and then branches on
 * the "orderStatus" text. The values "已付费", "未结算", "预约中" and "待付费" each set their own labels, time
 * fields and button visibility, and any other value hides the mGone strip. Long timestamps are
 * formatted through DateUtils, and the order image loads through the application's image loader.
 * Tapping the row body opens CharginOrderDetailsActivity, and setListener must be called before
 * any button is tapped.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.CharginOrderDetailsActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.util.DateUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChargingOrderAdapter extends BaseAdapter {
	/**
	 * Supplies the image loader and display options that downImage uses.
	 */
	private SApplication app;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Receives the start, cancel and end actions; it stays null until setListener runs.
	 */
	private OnChangeListenerStatus listener;
	private Context mContext;

	public void setListener(OnChangeListenerStatus listener) {
		this.listener = listener;
	}

	public ChargingOrderAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, SApplication app) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.app = app;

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
	 * When v is null, a row is inflated and its views are cached in a ViewHolder stored as the
	 * tag. A recycled v hands back that holder, so any text or visibility a branch below leaves
	 * unset keeps the value from the row shown before.
	 */
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_charging_order_fragment, null);
			holder.mDeviceNo = (TextView) v.findViewById(R.id.icof_DeviceNo);
			holder.mStart = (Button) v.findViewById(R.id.icof_start);
			holder.mThe_End = (Button) v.findViewById(R.id.icof_the_End);
			holder.mCancel_the_order = (Button) v
					.findViewById(R.id.icof_Cancel_the_order);
			holder.mImage = (ImageView) v.findViewById(R.id.icof_Image);
			holder.mIs_appointment = (TextView) v
					.findViewById(R.id.icof_Is_appointment);
			holder.mAppointment_time = (TextView) v
					.findViewById(R.id.icof_appointment_time);
			holder.mCharge_the_unit_price = (TextView) v
					.findViewById(R.id.icof_Charge_the_unit_price);
			holder.mCharging_the_battery = (TextView) v
					.findViewById(R.id.icof_Charging_the_battery);
			holder.mThe_total_cost = (TextView) v
					.findViewById(R.id.icof_The_total_cost);
			holder.mGone = (LinearLayout) v.findViewById(R.id.gone);
			holder.linearLayout = (LinearLayout) v.findViewById(R.id.linear);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		if (data.size() > 0) {
			holder.mIs_appointment.setText(data.get(position).get("orderStatus")
					.toString());
			holder.mDeviceNo.setText(data.get(position).get("siteName") + " "
					+ data.get(position).get("deviceNo").toString());

			// getDateStr's result is split on a space into a day part and a clock part. time[0]
			// feeds getFormatDay and time[1] feeds getFormatHours, so the string must contain a
			// space or time[1] throws.
			String[] time = DateUtils.getDateStr(
					(Long) data.get(position).get("orderStartTime")).split(" ");
			holder.mAppointment_time.setText("预约时间:  "
					+ DateUtils.getFormatDay(time[0]) + " "
					+ DateUtils.getFormatHours(time[1]));
			holder.mCharge_the_unit_price.setText("充电单价:  "
					+ data.get(position).get("chargePrice") + "元");
			// These are the defaults; the "已付费" and "待付费" branches overwrite them from the EQ and
			// allCost values.
			holder.mCharging_the_battery.setText("充电电量:  无");
			holder.mThe_total_cost.setText("合计： 无");
			// A paid order shows its actual start and end charge times in place of the booking
			// time and unit price. It also shows energy in 千瓦时 and the total, and it hides the
			// action strip.
			if (data.get(position).get("orderStatus").toString()
					.equals("已付费")) {
				holder.mCharging_the_battery.setText("充电电量:  "
						+ data.get(position).get("EQ").toString() + "千瓦时");
				holder.mThe_total_cost.setText("合计："
						+ data.get(position).get("allCost").toString());
				time = DateUtils.getDateStr(
						(Long) data.get(position).get("startCharge")).split(
						" ");
				holder.mAppointment_time.setText("开始时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));
				time = DateUtils
						.getDateStr(
								(Long) data.get(position).get("lastCharge"))
						.split(" ");
				holder.mCharge_the_unit_price.setText("结束时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));

				holder.mGone.setVisibility(View.GONE);

			} else if (data.get(position).get("orderStatus").toString()
					.equals("未结算")) {
				// A "未结算" order is shown as "充电中", with only the end button visible and titled
				// "停止充电". The end button's handler checks this same status to choose its type
				// argument.
				holder.mIs_appointment.setText("充电中");
				time = DateUtils.getDateStr(
						(Long) data.get(position).get("startCharge")).split(
						" ");
				holder.mAppointment_time.setText("开始时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));
				holder.mCharge_the_unit_price.setText("结束时间:  无");
				holder.mThe_End.setText("停止充电");
				holder.mGone.setVisibility(View.VISIBLE);
				holder.mThe_End.setVisibility(View.VISIBLE);
				holder.mCancel_the_order.setVisibility(View.GONE);
				holder.mStart.setVisibility(View.GONE);
			} else if (data.get(position).get("orderStatus").toString()
					.equals("预约中")) {
				// This branch reuses time as parsed from orderStartTime above, so it shows the
				// booking time. Only the start and cancel buttons stay visible.
				holder.mAppointment_time.setText("预约时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));
				holder.mCharge_the_unit_price.setText("充电电量:  无");
				holder.mCharging_the_battery.setText("合计：无");
				holder.mThe_total_cost.setText("");
				holder.mGone.setVisibility(View.VISIBLE);
				holder.mThe_End.setVisibility(View.GONE);
				holder.mCancel_the_order.setVisibility(View.VISIBLE);
				holder.mStart.setVisibility(View.VISIBLE);
			} else if (data.get(position).get("orderStatus").toString()
					.equals("待付费")) {

				// An unpaid finished order shows its start and end times, energy and total. Its
				// end button is retitled "立即付费".
				time = DateUtils.getDateStr(
						(Long) data.get(position).get("startCharge")).split(
						" ");
				holder.mAppointment_time.setText("开始时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));

				time = DateUtils
						.getDateStr(
								(Long) data.get(position).get("lastCharge"))
						.split(" ");
				holder.mCharge_the_unit_price.setText("结束时间:  "
						+ DateUtils.getFormatDay(time[0]) + " "
						+ DateUtils.getFormatHours(time[1]));

				holder.mCharging_the_battery.setText("充电电量:  "
						+ data.get(position).get("EQ").toString() + "千瓦时");
				holder.mThe_total_cost.setText("合计： "
						+ data.get(position).get("allCost").toString());
				holder.mThe_End.setText("立即付费");
				holder.mCancel_the_order.setVisibility(View.GONE);
				holder.mGone.setVisibility(View.VISIBLE);
				holder.mThe_End.setVisibility(View.VISIBLE);
				holder.mStart.setVisibility(View.GONE);
			} else {
				// For any other status, the mGone layout is hidden.
				holder.mGone.setVisibility(View.GONE);
			}

			// imgUrl must be present in the map, since toString is called on it before the
			// asynchronous load starts.
			downImage(data.get(position).get("imgUrl").toString(),
					holder.mImage);

			// Handlers are set again on every bind so a recycled row reports its current position.
			// Each handler reads the map through data.get(position) at click time, so it sends the
			// values the list holds when tapped.
			holder.mCancel_the_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.cancelTheOrder(v, position, data.get(position)
							.get("id").toString());
				}
			});
			holder.mStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.StartCharging(v, position, data.get(position)
							.get("site_code").toString(), data.get(position)
							.get("id").toString(), data.get(position)
							.get("factoryNo").toString(), data.get(position)
							.get("grooveNo").toString(),
							data.get(position).get("groupNo").toString(), data
									.get(position).get("chargePosition")
									.toString(), data.get(position)
									.get("deviceNo").toString(), data
									.get(position).get("customerId").toString(),
							data.get(position).get("chargeControllerSystemServer").toString());

				}
			});
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The details screen receives the status text and the id as the string extras
					// "orderStatus" and "id".
					Intent intent = new Intent(mContext,
							CharginOrderDetailsActivity.class);
					intent.putExtra("orderStatus", data.get(position)
							.get("orderStatus").toString());
					intent.putExtra("id", data.get(position).get("id")
							.toString());
					mContext.startActivity(intent);
				}
			});
			holder.mThe_End.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type string tells the listener which action was meant: "停止充电" for a
					// "未结算" order and "立即付费" otherwise. Only the "未结算" and "待付费" branches make
					// this button visible.
					if (data.get(position).get("orderStatus").toString()
							.equals("未结算")) {
						listener.EndCharging(v, position, data.get(position)
								.get("site_code").toString(), data
								.get(position).get("id").toString(), data
								.get(position).get("factoryNo").toString(),
								data.get(position).get("grooveNo").toString(),
								data.get(position).get("groupNo").toString(),
								data.get(position).get("chargePosition")
										.toString(), data.get(position)
										.get("deviceNo").toString(), data
										.get(position).get("customerId")
										.toString(), data.get(position)
										.get("chargeControllerSystemServer")
										.toString(), "停止充电");
					} else {
						listener.EndCharging(v, position, data.get(position)
								.get("site_code").toString(), data
								.get(position).get("id").toString(), data
								.get(position).get("factoryNo").toString(),
								data.get(position).get("grooveNo").toString(),
								data.get(position).get("groupNo").toString(),
								data.get(position).get("chargePosition")
										.toString(), data.get(position)
										.get("deviceNo").toString(), data
										.get(position).get("customerId")
										.toString(), data.get(position)
										.get("chargeControllerSystemServer")
										.toString(), "立即付费");
					}
				}
			});
		}
		return v;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView mDeviceNo, mIs_appointment, mAppointment_time,
				mCharge_the_unit_price, mCharging_the_battery,
				mThe_total_cost;
		Button mStart, mThe_End, mCancel_the_order;
		LinearLayout mGone, linearLayout;
		ImageView mImage;
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * 
	 * @param imageView
	 */
	private void downImage(String url, final ImageView imageView) {
		// If loading fails, the default ic_midaria image is set. The other callbacks do nothing.
		app.getImageLoader().displayImage(url, imageView,
				app.getDisplayImageOptions(), new ImageLoadingListener() {
					// A cancelled load leaves the view as it is.
					public void onLoadingCancelled(String imageUri, View view) {

					}

					// Nothing more is needed on success, since displayImage puts the bitmap into
					// imageView itself.
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(R.drawable.ic_midaria);
					}

					public void onLoadingStarted(String imageUri, View view) {

					}
				});
	}

	/**
	 * 定义一个传递数据的接口
	 * 
	 */
	public interface OnChangeListenerStatus {

		/**
		 * Called from the start button of a "预约中" row. Every argument is the toString of the
		 * matching map key, so each key must be present.
		 */
		public void StartCharging(View v, int position, String siteCode,
				String orderId, String factoryNo, String grooveNo, String groupNo,
				String chargePosition, String deviceNo,String customerId,String chargeControllerSystemServer);

		/**
		 * Called from the cancel button with the order's id as text.
		 */
		public void cancelTheOrder(View v, int position, String orderId);

		/**
		 * Takes the same fields as StartCharging plus type, which is "停止充电" or "立即付费".
		 */
		public void EndCharging(View v, int position, String siteCode,
				String orderId, String factoryNo, String grooveNo, String groupNo,
				String chargePosition, String deviceNo,String customerId,String chargeControllerSystemServer,String type);

	}

}
