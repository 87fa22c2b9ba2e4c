/*
 * Binds a list of rental orders, each a map of string keys to values, to rows of a ListView. Every
 * row inflates one layout that holds two sub-layouts. Orders whose "orderStatus" is "已预约" show the
 * first sub-layout, filled by init. All other orders show the second, filled by init1. Button taps
 * are forwarded to an Onclick callback that the caller sets through setOnclick, and tapping a row
 * body starts OrderDetailsActivity with the order's fields as extras. Rows are recycled through a
 * ViewHolder kept in the view tag, so each bind resets the visibility and text it uses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderDetailsActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.util.DateUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单界面ListView适配器
 *
 */
public class CarRentalOrderAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to start the details activity, so it must be an Activity-capable
	 * context when rows are tapped.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy; getCount and getView read whatever it holds at call
	 * time, and every key read below must be present in each map, or toString on the missing value
	 * throws.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	
	public CarRentalOrderAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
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
	public long getItemId(final int position) {
		// Row ids are just positions, so they are not stable across changes to the list.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is filled only when a new row is inflated; recycled rows use the holder
		// stored in their tag instead.
		final ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.fragment_order_lineayout, null);
			
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayouty1);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.linearLayoutu2);
			holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linearLayout01);// ---布局的添加
			holder.mButton = (Button) convertView.findViewById(R.id.button3);//-----鸣笛
			holder.mButton2 = (Button) convertView.findViewById(R.id.button2);//---取车
			holder.mButton3 = (Button) convertView.findViewById(R.id.button1);//---取消
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.plateNumber = (TextView) convertView.findViewById(R.id.textView1);
			holder.equipmentState = (TextView) convertView.findViewById(R.id.textView2);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.textView3);
			holder.appointmentTime = (TextView) convertView.findViewById(R.id.textView4);
			holder.bookingTheCar = (TextView) convertView.findViewById(R.id.textView5);
			holder.packageName = (TextView) convertView.findViewById(R.id.textView6);
			
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayouty1);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.linearLayoutu2);
			holder.linearlayoutu = (LinearLayout) convertView.findViewById(R.id.linearLayoutu01);//--布局的添加
			holder.mImageViewu = (ImageView) convertView.findViewById(R.id.imageViewu1);
			holder.plateNumberu = (TextView) convertView.findViewById(R.id.textViewu1);
			holder.equipmentStateu = (TextView) convertView.findViewById(R.id.textViewu2);
			holder.orderStatusu = (TextView) convertView.findViewById(R.id.textViewu3);
			holder.pickUpLocationu = (TextView) convertView.findViewById(R.id.textViewu5);
			holder.pickUpTimeHoursu = (TextView) convertView.findViewById(R.id.textViewu6);
			holder.pickUpTimeDaysu = (TextView) convertView.findViewById(R.id.textViewu4);
			holder.theCarLocationu = (TextView) convertView.findViewById(R.id.textViewu7);
			holder.theCarTimeHoursu = (TextView) convertView.findViewById(R.id.textViewu8);
			holder.theCarTimeDaysu = (TextView) convertView.findViewById(R.id.textViewu9);
			holder.packageNameu = (TextView) convertView.findViewById(R.id.textViewu10);
			holder.amountu = (TextView) convertView.findViewById(R.id.textViewu13);
			holder.mButtonu= (Button) convertView.findViewById(R.id.buttonu9);
			holder.mOpen = (Button) convertView.findViewById(R.id.buttonu11);//----开车门
			holder.mShut = (Button) convertView.findViewById(R.id.buttonu12);//-----关车门
			holder.mShare = (Button) convertView.findViewById(R.id.buttonu14);
			holder.mShare2 = (Button) convertView.findViewById(R.id.buttonu15);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
			holder.layout3 = (LinearLayout) convertView.findViewById(R.id.LinearLayou1);
			// Storing the holder in the tag lets recycled rows skip all the findViewById lookups
			// above.
			convertView.setTag(holder);
			
			
			init(holder , position);//------------------------初始化第一个布局数据和界面
			
			//-- 判断第一个布局是否显示
			if (data.get(position).get("orderStatus").toString().equals("已预约")) {
				holder.layout2.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				init(holder , position);//------------------------重新初始化第一个布局数据和界面
			
			} else {
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.VISIBLE);
				init1(holder , position);//--------初始化第二个布局数据和界面
			}
			
		} else {
			final ViewHolder holder1= (ViewHolder)convertView.getTag();
			// Same choice as for new rows, applied to the recycled view's holder with the current
			// position's data.
			if (data.get(position).get("orderStatus").toString().equals("已预约")) {
				holder1.layout2.setVisibility(View.GONE);
				holder1.layout.setVisibility(View.VISIBLE);
				init(holder1 , position);//--------初始化第一个布局数据和界面
			} else {
				holder1.layout.setVisibility(View.GONE);
				holder1.layout2.setVisibility(View.VISIBLE);
				init1(holder1 , position);//--------初始化第二个布局数据和界面
			}
		}
		
		
		return convertView;
	}
	
	//按钮点击回调接口
	public interface Onclick {
		/**
		 * clickPosition names the action: init sends "鸣笛" and "取车", and the second layout's main
		 * button sends "支付".
		 */
		public void onThreeClick(View v , int position , String clickPosition);
		/**
		 * Called from the cancel button of the first sub-layout with the row position.
		 */
		public void cancelTheOrder(View v , int position);
		/**
		 * Used by the second sub-layout for "开门", "关门", "关门还车", "申请还车" and "发红包".
		 */
		public void theCarAlso(View v, int position, String clickPosition);
	}
	
	/**
	 * Null until setOnclick is called; every button listener calls it directly, so a tap before it
	 * is set throws NullPointerException.
	 */
	private Onclick onclick;

	public void setOnclick(Onclick onclick) {
		this.onclick = onclick;
	}
	
	//---------------------------------------------以下是布局初始化的方法-----------------
	/**
	 * 初始化第一个布局数据和界面
	 */
	public void init(final ViewHolder holder , final int position) {
		
		holder.plateNumber.setText(data.get(position).get("carNumber").toString());
		// The device number counts as absent only when its text is the literal string "null"; any
		// other value, including an empty one, marks the car as "(自助)".
		if (!data.get(position).get("deviceNO").toString().equals("null")) {
			holder.equipmentState.setText("(自助)");
		} else {
			holder.equipmentState.setText("");
		}
		holder.orderStatus.setText(data.get(position).get("orderStatus").toString());
		// schemingGetTime must hold a day part and a time part separated by a space; a value with
		// no space makes time[1] throw ArrayIndexOutOfBoundsException.
		String time[] = data.get(position).get("schemingGetTime").toString().split(" ");
		holder.appointmentTime.setText("请于" + DateUtils.getFormatDay(time[0]) + " " + DateUtils.getFormatHours(time[1]) + "前取车");
		holder.bookingTheCar.setText("预约取车地址：" + data.get(position).get("schemingGetSiteName").toString());
		holder.packageName.setText(data.get(position).get("priceTypeName").toString());
		
		//-----------判断加载的机器码是否为空
		if (data.get(position).get("deviceNO").toString().equals("null")) {
			holder.mButton.setVisibility(View.GONE);
			holder.mButton2.setVisibility(View.GONE);
		} else {
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton2.setVisibility(View.VISIBLE);
		}
		
		
		
		// Listeners are re-attached on every bind, replacing the old one, so the captured position
		// always matches the order now shown in this recycled row.
		holder.mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick.onThreeClick(v, position , "鸣笛");
			}
		});
		
		holder.mButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick.onThreeClick(v, position, "取车");
				
			}
		});
		
		holder.mButton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onclick.cancelTheOrder(v, position);
			}
		});
		
		SApplication app = SApplication.getInstance();
		// Loads littleIcon asynchronously with the application's shared loader and options; only a
		// failed load changes the image, falling back to the ic_midaria drawable.
		app.getImageLoader().displayImage(data.get(position).get("littleIcon").toString(),
				holder.mImageView, app.getDisplayImageOptions(), new ImageLoadingListener() { 
					
							@Override 
							public void onLoadingStarted(String imageUri, View view) { 
							} 
                                                                                                 
							@Override         
							public void onLoadingFailed(String imageUri,    
									View view, FailReason failReason) {    
								holder.mImageView.setImageResource(R.drawable.ic_midaria);
							} 
											
							@Override  
							public void onLoadingComplete(String imageUri, 
									View view, Bitmap loadedImage) { 
							} 
                                                                                                 
							@Override   
							public void onLoadingCancelled(String imageUri, View view) { 
							} 
				});
		
		holder.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		//进入详情
		holder.linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the scheduled pickup place and time; the return place and time are sent
				// as empty strings for this state, while the second layout sends the real ones.
				Intent intent = new Intent(context , OrderDetailsActivity.class);
				intent.putExtra("returnCarConfirm", data.get(position).get("returnCarConfirm").toString());
				intent.putExtra("merchantId", data.get(position).get("merchantId").toString());
				intent.putExtra("carId", data.get(position).get("carId").toString());
				intent.putExtra("littleIcon", data.get(position).get("littleIcon").toString());// 图片路径
				intent.putExtra("LicensePlateNumber", data.get(position).get("carNumber").toString());// 车牌号
				intent.putExtra("pickUpLocation", data.get(position).get("schemingGetSiteName").toString());// 取车地址
				intent.putExtra("deviceNO", data.get(position).get("deviceNO").toString());// 机器码
				intent.putExtra("pickUpTime", data.get(position).get("schemingGetTime").toString());// 预约取车时间
				intent.putExtra("theCarLocation", "");// 还车地址
				intent.putExtra("theCarTime", "");// 还车时间
				intent.putExtra("orderStatus", data.get(position).get("orderStatus").toString());// 订单状态
				intent.putExtra("orderId", data.get(position).get("orderId").toString());// 订单编号
				context.startActivity(intent);
				
			}
		});
	
	}
	
	/**
	 * 初始化第二个布局数据和界面
	 */
	public void init1(final ViewHolder holder , final int position) {
		
		// Text is rewritten on every bind so recycled views never keep another order's values.
		holder.plateNumberu.setText(data.get(position).get("carNumber").toString());
		if (!data.get(position).get("deviceNO").toString().equals("null")) 
			 holder.equipmentStateu.setText("(自助)");
		else 
			holder.equipmentStateu.setText("");
			
		//-----------------订单的状态------------已还车-----还车状态
		if (data.get(position).get("orderStatus").toString().equals("已取车"))
			 holder.orderStatusu.setText("使用中");
		else if (data.get(position).get("orderStatus").toString().equals("已还车")) {
			// Within the "已还车" branch, returnCarConfirm picks the label: "等待审查" shows "正在审查",
			// "已审查" stays "已审查", "已关门" shows "待付费", and any other value leaves whatever text the
			// recycled view had. "已取车" was shown as "使用中" above; every other status is shown
			// unchanged.
			if (data.get(position).get("returnCarConfirm").toString().equals("等待审查")) 
				holder.orderStatusu.setText("正在审查");
			else if(data.get(position).get("returnCarConfirm").toString().equals("已审查")) 
				holder.orderStatusu.setText("已审查");
			else if (data.get(position).get("returnCarConfirm").toString().equals("已关门")) 
				holder.orderStatusu.setText("待付费");
			
		} else 
			holder.orderStatusu.setText(data.get(position).get("orderStatus").toString());
		
		
		//取车地址
		holder.pickUpLocationu.setText(data.get(position).get("relityGetSiteName").toString());
		
		//取车时间
		if (data.get(position).get("orderStatus").toString().equals("已取消")) {
			// For "已取消" orders the pickup slots show createdTime instead of realityGetTime; both
			// values are split at the space into day and time parts, as in init.
			String time[] = data.get(position).get("createdTime").toString().split(" ");
			holder.pickUpTimeHoursu.setText(DateUtils.getFormatHours(time[1]));
			holder.pickUpTimeDaysu.setText(DateUtils.getFormatDay(time[0]));
		} else {
			String time[] = data.get(position).get("realityGetTime").toString().split(" ");
			holder.pickUpTimeHoursu.setText(DateUtils.getFormatHours(time[1]));
			holder.pickUpTimeDaysu.setText(DateUtils.getFormatDay(time[0]));
		}
		
		
		//还车地址和时间
		//已取车和已取消为""
		if (!data.get(position).get("orderStatus").toString().equals("已取车") &&
				!data.get(position).get("orderStatus").toString().equals("已取消")) {
			//还车地址
			holder.theCarLocationu.setText(data.get(position).get("realityReturnSiteName").toString());
			//还车时间
			String time1[] = data.get(position).get("realityReturnTime").toString().split(" ");
			// Return place and time are filled only for statuses other than "已取车" and "已取消", and
			// realityReturnTime must then contain a space.
			holder.theCarTimeHoursu.setText(DateUtils.getFormatHours(time1[1]));
			holder.theCarTimeDaysu.setText(DateUtils.getFormatDay(time1[0]));
		} else {
			// The two excluded statuses get empty text so a recycled row does not show another
			// order's return data.
			holder.theCarLocationu.setText("");
			holder.theCarTimeHoursu.setText("");
			holder.theCarTimeDaysu.setText("");
		}

		//套餐类型
		holder.packageNameu.setText(data.get(position).get("priceTypeName").toString());
		
		//总费用
		if ((data.get(position).get("orderStatus").toString().equals("已还车") &&
				data.get(position).get("returnCarConfirm").toString().equals("已关门")) ||
				(data.get(position).get("orderStatus").toString().equals("已还车") &&
						data.get(position).get("returnCarConfirm").toString().equals("已审查")) ||
				(data.get(position).get("orderStatus").toString().equals("已付费"))) {
			// The total appears only for "已还车" with "已关门" or "已审查", or for "已付费"; e.g. a totalCost
			// of "35.0" is shown as "总费用:35.00元".
			holder.amountu.setText("总费用:" + checkNumber(data.get(position).get("totalCost").toString()) + "元");
		} else 
			holder.amountu.setText("");
		
		
		//--------------按钮设置
		holder.relativeLayout.setVisibility(View.GONE);
		// Visibility is reset to defaults first, then the status blocks below run in order, and
		// later blocks override earlier ones: e.g. a "已取车" order whose deviceNO is "null" first
		// shows its buttons, then ends with them all hidden.
		holder.mShare2.setVisibility(View.GONE);
		holder.layout3.setVisibility(View.VISIBLE);
		// An order in use gets the "我要还车" button plus the open and close door buttons.
		if (data.get(position).get("orderStatus").toString().equals("已取车")) {
			holder.mButtonu.setText("我要还车");
			holder.mOpen.setVisibility(View.VISIBLE);
			holder.mShut.setVisibility(View.VISIBLE);
			holder.mButtonu.setVisibility(View.VISIBLE);
		}
		if (data.get(position).get("orderStatus").toString().equals("已还车")) {
			holder.mOpen.setVisibility(View.VISIBLE);
			holder.mShut.setVisibility(View.VISIBLE);
			// These checks call equals on the stored object itself rather than its toString, so
			// they match only when the map holds a String with that text.
			if (data.get(position).get("returnCarConfirm").equals("等待审查")) {
				holder.mButtonu.setText("");
				holder.mButtonu.setVisibility(View.GONE);
			} else if (data.get(position).get("returnCarConfirm").equals("已审查")) {
				// After review the main button becomes "熄火锁门"; the door buttons stay visible.
				holder.mButtonu.setText("熄火锁门");
				holder.mButtonu.setVisibility(View.VISIBLE);
			} else if(data.get(position).get("returnCarConfirm").equals("已关门")){
				// Once doors are closed only payment remains, so the door buttons are hidden.
				holder.mButtonu.setText("立即付费");
				holder.mOpen.setVisibility(View.GONE);
				holder.mShut.setVisibility(View.GONE);
				holder.mButtonu.setVisibility(View.VISIBLE);
			} 
		} 
		
		//已付费
		if (data.get(position).get("orderStatus").toString().equals("已付费")) {
			// redShare "1" swaps layout3 for relativeLayout; "2" makes mShare2 visible; any other
			// value changes neither.
			if (data.get(position).get("redShare").equals("1")) {
				holder.layout3.setVisibility(View.GONE);
				holder.relativeLayout.setVisibility(View.VISIBLE);
			} else if (data.get(position).get("redShare").equals("2")) {
				holder.mShare2.setVisibility(View.VISIBLE);
			}
			// For paid orders layout3 and all car-control buttons end hidden whichever redShare
			// branch ran.
			holder.layout3.setVisibility(View.GONE);
			holder.mButtonu.setVisibility(View.GONE);
			holder.mOpen.setVisibility(View.GONE);
			holder.mShut.setVisibility(View.GONE);
		} 
		
		//已取消
		if (data.get(position).get("orderStatus").toString().equals("已取消")) {
			// Cancelled orders show no action buttons at all.
			holder.mButtonu.setVisibility(View.GONE);
			holder.mOpen.setVisibility(View.GONE);
			holder.mShut.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
		} 
		
		//设备码为空
		if (data.get(position).get("deviceNO").toString().equals("null")) {
			// Without a device no car-control buttons are shown, overriding every status block
			// above.
			holder.mButtonu.setVisibility(View.GONE);
			holder.mOpen.setVisibility(View.GONE);
			holder.mShut.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			
			//判断已还车已关门
			if (data.get(position).get("orderStatus").toString().equals("已还车") &&
					data.get(position).get("returnCarConfirm").equals("已关门")) {
				// The one exception is an order waiting for payment, whose pay button and its
				// container are shown again.
				holder.mButtonu.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		//----------------按钮的接口回调控制
		holder.mOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick.theCarAlso(v, position, "开门");
			}
		});
		
		holder.mShut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick.theCarAlso(v, position, "关门");
			}
		});
		
		holder.mButtonu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The action is chosen from the order state at tap time and mirrors the label set
				// above: "熄火锁门" sends "关门还车", "立即付费" sends "支付", "我要还车" sends "申请还车"; other states
				// send nothing.
				if (data.get(position).get("orderStatus").toString().equals("已还车")) {
					if (data.get(position).get("returnCarConfirm").equals("已审查")) {
						onclick.theCarAlso(v, position, "关门还车");
					} else if(data.get(position).get("returnCarConfirm").equals("已关门")){
						onclick.onThreeClick(v, position, "支付");
					}
				} else if (data.get(position).get("orderStatus").toString().equals("已取车")) {
					onclick.theCarAlso(v, position, "申请还车");
				}
				
			}
		});
		
		holder.mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share button only reports a tap for paid orders; otherwise the tap is
				// ignored.
				if (data.get(position).get("orderStatus").toString().equals("已付费")) {
					onclick.theCarAlso(v, position, "发红包");
				} 
			}
		});
		
		
		//进入详情
		holder.linearlayoutu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , OrderDetailsActivity.class);
				
				// Unlike the first layout, this passes the actual pickup site and the real return
				// place and time, as raw strings without formatting.
				intent.putExtra("merchantId", data.get(position).get("merchantId").toString());
				intent.putExtra("returnCarConfirm", data.get(position).get("returnCarConfirm").toString());
				intent.putExtra("LicensePlateNumber", data.get(position).get("carNumber").toString());// 车牌号
				intent.putExtra("deviceNO", data.get(position).get("deviceNO").toString());// 机器码
				intent.putExtra("carId", data.get(position).get("carId").toString());
				intent.putExtra("orderStatus", data.get(position).get("orderStatus").toString());
				intent.putExtra("littleIcon", data.get(position).get("littleIcon").toString());// 图片路径
				intent.putExtra("pickUpLocation", data.get(position).get("relityGetSiteName").toString());// 取车地址
			
				// Keeps the pickupTime extra consistent with the slot shown in the row: creation
				// time for cancelled orders, real pickup time otherwise.
				if (data.get(position).get("orderStatus").equals("已取消")) {
					intent.putExtra("pickUpTime", data.get(position).get("createdTime").toString());// 下单时间
				} else 
					intent.putExtra("pickUpTime", data.get(position).get("realityGetTime").toString());// 取车时间
			
				
				intent.putExtra("theCarLocation", data.get(position).get("realityReturnSiteName").toString());// 还车地址
				intent.putExtra("theCarTime", data.get(position).get("realityReturnTime").toString());// 还车时间
				intent.putExtra("orderId", data.get(position).get("orderId").toString());// 订单编号
				context.startActivity(intent);
				
			}
		});
		
		
		//图片
		SApplication app = SApplication.getInstance();
		// Same loader as in init, but the failure handler here does nothing, so no fallback icon
		// is set for this sub-layout.
		app.getImageLoader().displayImage(data.get(position).get("littleIcon").toString(),
				holder.mImageViewu, app.getDisplayImageOptions(), new ImageLoadingListener() { 
					
			@Override 
			public void onLoadingStarted(String imageUri, View view) { 
			} 
                                                                                                 
			@Override         
			public void onLoadingFailed(String imageUri,    
					View view, FailReason failReason) {
			} 
			
			@Override  
			public void onLoadingComplete(String imageUri, 
					View view, Bitmap loadedImage) { 
			} 
                                                                                                 
			@Override   
			public void onLoadingCancelled(String imageUri, View view) { 
			} 
		});
		
		holder.mImageViewu.setScaleType(ImageView.ScaleType.FIT_CENTER);
	
	}
	
	//只有一位小数".0"的价格补齐为两位
	public String checkNumber(String str) {
		// Only a single trailing zero decimal is padded: "12.0" becomes "12.00", while "12.5" and
		// "12" are returned unchanged.
		if (str.endsWith(".0")) {
			str += "0";
		}
		return str;
	}
	
	/**
	 * One holder caches the views of both sub-layouts of a row; fields ending in u are the ones
	 * init1 fills, the others are filled by init.
	 */
	class ViewHolder {
		TextView plateNumber , equipmentState , orderStatus , appointmentTime;// 预约界面
		TextView bookingTheCar ,packageName , amount;// 预约中
		Button mButton , mButton2 , mButton3;
		
		TextView appointmentTimeu , bookingTheCaru;
		LinearLayout layout , layout2 ,layout3 ,linearlayout , layoutu , layout2u , linearlayoutu;
		
		Button mButtonu , mOpen , mShut , mShare, mShare2;
		RelativeLayout relativeLayout;
		
		ImageView mImageView , mImageViewu;

		TextView pickUpLocation, pickUpTimeHours, pickUpTimeDays, theCarLocation, theCarTimeHours, theCarTimeDays;

		TextView plateNumberu, equipmentStateu, orderStatusu, pickUpLocationu, pickUpTimeHoursu, pickUpTimeDaysu, theCarTimeHoursu , theCarTimeDaysu , packageNameu
		,amountu , theCarLocationu;
	}

}
