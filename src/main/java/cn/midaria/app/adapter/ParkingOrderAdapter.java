/*
 * Binds a list of parking orders, each held as a map of string keys, to rows of a list view.
 * getView inflates a row or reuses one, fills in the place name and picture, then chooses texts
 * and which action rows to show from the order's status string. Each of the six buttons forwards
 * its click, with the row position, to the single registered OnClickParkingListener. A tap on the
 * row body opens the order details screen with ids taken from the same map. Pictures come through
 * the application's shared image loader, which falls back to a local drawable.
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
import cn.midaria.app.activity.order.ParkingOrderDetailsAcivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.util.L;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkingOrderAdapter extends BaseAdapter {
	/**
	 * Used only to build and start the details screen intent when a row body is tapped.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the caller's later edits to this list are what getView
	 * reads. Each map needs non-null siteNameNo, imgUrl and status values, because getView calls
	 * toString on them directly.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Click handlers call this without a null check, so it must be set before the user presses any
	 * button in a row.
	 */
	public OnClickParkingListener listener;
	
	/**
	 * Supplies the shared image loader and its display options for downImage.
	 */
	private SApplication app;

	public ParkingOrderAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,SApplication app) {
		this.mContext = context;
		this.data = data;
		this.app = app;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Callbacks for the six row buttons. Each gets the clicked view and the adapter position of
	 * its row, which the caller can pass to getItem to reach the order map.
	 */
	public interface OnClickParkingListener {
		void onStartParkingButton(View v, int index);

		void onCancleParkingOrderButton(View v, int index);

		void onEndParkingButton(View v, int index);
		
		void onParkingPayButton(View v,int index);
		
		void onLockDownButton(View v,int index);
		
		void onLockUpButton(View v,int index);

	}

	/**
	 * Handlers read this field when clicked, not when bound, so a new listener also applies to
	 * rows already on screen.
	 */
	public void setOnClickParkingListener(OnClickParkingListener listener) {
		this.listener = listener;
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
		// The position doubles as the id, so an id follows the row slot rather than a particular
		// order when the list changes.
		return position;
	}

	/**
	 * Builds or reuses a row and rebinds every text, visibility and click handler from the order
	 * at position. A reused row keeps whatever the previous order set, so each status branch must
	 * set every view it depends on.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// When a row is reused, this instance is replaced by the holder stored on that row.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			// Inflating without a parent means the root layout parameters of the item layout are
			// not resolved against the list.
			convertView = inflater.inflate(R.layout.item_parking_order_fragment,
					null);
			holder.mParkingPlace = (TextView) convertView
					.findViewById(R.id.ipof_park_space);
			holder.mParkingStatus = (TextView) convertView
					.findViewById(R.id.ipof_status);
			holder.mParkingPic = (ImageView) convertView
					.findViewById(R.id.ipof_image);
			holder.mStartTime = (TextView) convertView
					.findViewById(R.id.ipof_start_parking_time);
			holder.mEndTime = (TextView) convertView
					.findViewById(R.id.ipof_end_time);
			holder.mParkingTime = (TextView) convertView
					.findViewById(R.id.ipof_end_parking_time);
			holder.mParkingTotal = (TextView) convertView
					.findViewById(R.id.ipof_the_total_cost);
			holder.mStartParking = (Button) convertView
					.findViewById(R.id.ipof_start_parking);
			holder.mStatusBarGone = (LinearLayout) convertView
					.findViewById(R.id.ipof_gone);
			holder.mLinearClick = (LinearLayout) convertView
					.findViewById(R.id.ip_linear);
			holder.mStartParkingGone = (LinearLayout) convertView
					.findViewById(R.id.ipof_start_parking_gone);
			holder.mEndParkingGone = (LinearLayout) convertView
					.findViewById(R.id.ipof_end_parking_gone);
			holder.mParkingPay = (Button) convertView
					.findViewById(R.id.ipof_pay);
			holder.mStartParking = (Button) convertView
					.findViewById(R.id.ipof_start_parking);
			holder.mCancleParkingOrder = (Button) convertView
					.findViewById(R.id.ipof_cancle_order);
			holder.mEndParking = (Button) convertView
					.findViewById(R.id.ipof_end_parking);
			
			holder.mLockDown = (Button) convertView.findViewById(R.id.ipof_down_to_lock);
			holder.mLockUp = (Button) convertView.findViewById(R.id.ipof_up_to_lock);

			// Storing the holder on the row lets later binds skip all the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// getCount returns data.size(), so a list view only asks for a position when this is true.
		if (data.size() > 0) {

			holder.mParkingPlace.setText(data.get(position).get("siteNameNo")
					.toString());
			// An empty imgUrl shows the default parking picture instead of starting a load.
			downImage(data.get(position).get("imgUrl").toString(),holder.mParkingPic);

			/**
			 * 根据不同的订单状态字段进行相对应的判断处理
			 */

			// 订单状态为已预约
			if (data.get(position).get("status").toString()
					.equals("已预约")) {

				// Reserved: shows the booking creation time and no parking time or cost. Shows
				// mStartParkingGone and hides the end time, mEndParkingGone and the pay button.
				holder.mParkingStatus.setText("已预约");

				String startTime = (String) data.get(position)
						.get("createdTime");
				holder.mStartTime.setText("预约时间: " + startTime);

				holder.mParkingTime.setText("停车时间: " + "无");
				holder.mParkingTotal.setText("无");
				holder.mStatusBarGone.setVisibility(LinearLayout.VISIBLE);
				holder.mEndTime.setVisibility(LinearLayout.GONE);

				holder.mStartParkingGone.setVisibility(LinearLayout.VISIBLE);
				holder.mEndParkingGone.setVisibility(LinearLayout.GONE);

				holder.mParkingPay.setVisibility(LinearLayout.GONE);
			}

			// 订单状态为 已停车
			else if (data.get(position).get("status").toString()
					.equals("已停车")) {

				// Parked: the start time comes from reachTime and the end time label is shown with
				// no value. mEndParkingGone takes the place of mStartParkingGone.
				holder.mParkingStatus.setText("已停车");

				String startTime = (String) data.get(position).get("reachTime");
				holder.mStartTime.setText("开始时间: " + startTime);

				holder.mParkingTime.setText("停车时间: " + "无");

				holder.mParkingTotal.setText("无");

				holder.mEndTime.setText("结束时间: ");

				holder.mStatusBarGone.setVisibility(LinearLayout.VISIBLE);
				holder.mEndTime.setVisibility(LinearLayout.VISIBLE);
				holder.mStartParkingGone.setVisibility(LinearLayout.GONE);
				holder.mEndParkingGone.setVisibility(LinearLayout.VISIBLE);

				holder.mParkingPay.setVisibility(LinearLayout.GONE);

			}
			// 订单状态为 已离开
			else if (data.get(position).get("status").toString()
					.equals("已离开")) {

				// Left: same texts and layout as parked, with reachTime as the start and an empty
				// end time.
				holder.mParkingStatus.setText("已离开");

				String startTime = (String) data.get(position).get("reachTime");
				holder.mStartTime.setText("开始时间: " + startTime);

				holder.mParkingTime.setText("停车时间: " + "无");

				holder.mParkingTotal.setText("无");

				holder.mEndTime.setText("结束时间: ");

				holder.mStatusBarGone.setVisibility(LinearLayout.VISIBLE);
				holder.mEndTime.setVisibility(LinearLayout.VISIBLE);
				holder.mStartParkingGone.setVisibility(LinearLayout.GONE);
				holder.mEndParkingGone.setVisibility(LinearLayout.VISIBLE);

				holder.mParkingPay.setVisibility(LinearLayout.GONE);

			} else if (data.get(position).get("status")
					.toString().equals("待付费")) {

				// Awaiting payment: shows parkTime, cost and leaveTime and hides both action rows
				// so only the pay button is offered. cost is set as given, with no label added.
				holder.mParkingStatus.setText("待付费");

				String startTime = (String) data.get(position).get("reachTime");
				holder.mStartTime.setText("开始时间: " + startTime);

				String parking_time = (String) data.get(position).get(
						"parkTime");
				holder.mParkingTime.setText("停车时间: " + parking_time);

				String parking_total = (String) data.get(position).get("cost");
				holder.mParkingTotal.setText(parking_total);

				String endTime = (String) data.get(position).get("leaveTime");
				holder.mEndTime.setText("结束时间: " + endTime);

				holder.mStartParkingGone.setVisibility(LinearLayout.GONE);
				holder.mEndParkingGone.setVisibility(LinearLayout.GONE);

				holder.mStatusBarGone.setVisibility(LinearLayout.VISIBLE);
				holder.mEndTime.setVisibility(LinearLayout.VISIBLE);
				holder.mParkingPay.setVisibility(LinearLayout.VISIBLE);

			}
			// 订单状态字段为已取消
			else if (data.get(position).get("status").toString()
					.equals("已取消")) {

				// Cancelled: the start label shows the creation time and mStatusBarGone is hidden.
				// The inner rows and the pay button keep whatever visibility this row view last
				// had.
				holder.mParkingStatus.setText("已取消");

				String startTime = (String) data.get(position)
						.get("createdTime");
				holder.mStartTime.setText("开始时间: " + startTime);

				holder.mParkingTime.setText("停车时间: " + "无");
				holder.mParkingTotal.setText("无");
				holder.mEndTime.setVisibility(LinearLayout.GONE);
				holder.mStatusBarGone.setVisibility(LinearLayout.GONE);

			}
			// 当订单状态为已付费或已付款时,判断为已付费
			else if (data.get(position).get("status").toString()
					.equals("已付费")
					|| data.get(position).get("status").toString()
							.equals("已付款")) {

				// Both paid status values get one label and show the same times and cost as
				// awaiting payment, but with mStatusBarGone hidden.
				holder.mParkingStatus.setText("已付费");

				String startTime = (String) data.get(position).get("reachTime");
				holder.mStartTime.setText("开始时间: " + startTime);

				String parking_time = (String) data.get(position).get(
						"parkTime");
				holder.mParkingTime.setText("停车时间: " + parking_time);

				String parking_total = (String) data.get(position).get("cost");
				holder.mParkingTotal.setText(parking_total);

				String endTime = (String) data.get(position).get("leaveTime");
				holder.mEndTime.setText("结束时间: " + endTime);
				holder.mEndTime.setVisibility(LinearLayout.VISIBLE);
				holder.mStatusBarGone.setVisibility(LinearLayout.GONE);

			}
			// Handlers are set on every bind and capture the position of the current bind, so a
			// reused row reports the order it now shows rather than its old one.
			holder.mStartParking.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onStartParkingButton(v, position);

						}
					});

			holder.mCancleParkingOrder.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onCancleParkingOrderButton(v, position);
						}
					});

			holder.mEndParking.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onEndParkingButton(v, position);
						}
					});

			holder.mParkingPay.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onParkingPayButton(v, position);
						}
					});
			
			holder.mLockDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLockDownButton(v, position);
				}
			});
			
			holder.mLockUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLockUpButton(v, position);
				}
			});
			// Opens the details screen with merchantId, orderId, site_code and status as extras.
			// Each value must be a String or absent, because the casts fail on other types.
			holder.mLinearClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					L.d("poiii",	 position+"");
					Intent it = new Intent(mContext,
							ParkingOrderDetailsAcivity.class);
					it.putExtra("merchantId",	 (String)data.get(position).get("merchantId"));
					it.putExtra("orderId",	 (String)data.get(position).get("orderId"));
					it.putExtra("site_code",	 (String)data.get(position).get("site_code"));
					it.putExtra("status",	 (String)data.get(position).get("status"));
					mContext.startActivity(it);
				}
			});
			
			holder.mStartParking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onStartParkingButton(v, position);

				}
			});

			holder.mCancleParkingOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancleParkingOrderButton(v, position);
				}
			});

			holder.mEndParking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onEndParkingButton(v, position);
				}
			});

			holder.mParkingPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onParkingPayButton(v, position);
				}
			});
			
			holder.mLockDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLockDownButton(v, position);
				}
			});
			
			holder.mLockUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLockUpButton(v, position);
				}
			});
			holder.mLinearClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					L.v(position+"");
					Intent it = new Intent(mContext,
							ParkingOrderDetailsAcivity.class);
					it.putExtra("merchantId",	 (String)data.get(position).get("merchantId"));
					it.putExtra("orderId",	 (String)data.get(position).get("orderId"));
					it.putExtra("site_code",	 (String)data.get(position).get("site_code"));
					it.putExtra("status",	 (String)data.get(position).get("status"));
					mContext.startActivity(it);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Caches a row's child views once, when the row is inflated, so rebinding does not search the
	 * view tree.
	 */
	class ViewHolder {
		TextView mParkingPlace, mParkingStatus, mStartTime,
				mParkingTime, mParkingTotal, mEndTime;
		ImageView mParkingPic;
		Button mStartParking;
		LinearLayout mStatusBarGone;

		Button mCancleParkingOrder, mEndParking, mParkingPay,mLockDown,mLockUp;

		LinearLayout mStartParkingGone, mEndParkingGone,mLinearClick;

	}

	
	/**
	 * Shows the default picture for an empty url; otherwise it hands the load to the application's
	 * image loader. The url cannot be null here because getView calls toString on it first.
	 */
	private void downImage(String url,final ImageView mImage) {
		if(url.equals("")){
			mImage.setImageResource(R.drawable.pic_parking);
		}else{
			// Only a failed load is handled, by putting the default picture back; start,
			// completion and cancel are left to the loader and its display options.
			app.getImageLoader().displayImage(url, mImage,app.getDisplayImageOptions(),new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mImage.setImageResource(R.drawable.pic_parking);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}

}
