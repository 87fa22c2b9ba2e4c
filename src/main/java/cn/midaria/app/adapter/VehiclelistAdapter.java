/*
 * Binds a list of vehicle records, each a map of field values, to rows built from
 * item_the_vehicle_list. getView fills each row with the plate number, manufacturer, type, seat
 * count, a condition text, a remaining-range text, a thumbnail and a status icon. A ViewHolder
 * stored as the row's tag keeps the looked-up child views, so recycled rows skip findViewById.
 * Thumbnails come from the image loader and display options that the SApplication supplies.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.SApplication;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VehiclelistAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept as the caller's own list, not a copy, so rows the owner adds or removes appear after it
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private String status;
	/**
	 * Source of the image loader and display options that downImage uses.
	 */
	private SApplication app;
	public VehiclelistAdapter(Context context,ArrayList<HashMap<String,Object>> data,SApplication app){
		
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.app = app;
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
		// A row's id is its position, so ids change when rows are inserted or removed ahead of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are cached in a new holder; a recycled row
		// gets its holder back from the tag set below.
		if(convertView==null){
			holder = new ViewHolder();
			status = data.get(position).get("status").toString();
			convertView = inflater.inflate(R.layout.item_the_vehicle_list, null);
			holder.mLicense_plate_number = (TextView) convertView.findViewById(R.id.itvl_License_plate_number);
			holder.mcarName = (TextView) convertView.findViewById(R.id.itvl_carName);
			holder.mcarTypeName = (TextView) convertView.findViewById(R.id.itvl_carTypeName);
			holder.mseatCount = (TextView) convertView.findViewById(R.id.itvl_seatCount);
			holder.mThe_Car_Condition = (TextView) convertView.findViewById(R.id.itvl_The_Car_Condition);
			holder.mLife_Mileage = (TextView) convertView.findViewById(R.id.itvl_Life_Mileage);
			holder.mlittleIcon = (ImageView) convertView.findViewById(R.id.itvl_littleIcon);
			holder.mlittleImage = (ImageView) convertView.findViewById(R.id.itvl_littleImage);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(data.size()>0){
			// Each value below is read with toString, so every map needs non-null carNumber,
			// manufacturerName, carTypeName, seatCount, describe, surplusKms, littleImgs and
			// status entries, and hasDevice must hold a Boolean.
			holder.mLicense_plate_number.setText(data.get(position).get("carNumber").toString());
			holder.mcarName.setText(data.get(position).get("manufacturerName").toString());
			holder.mcarTypeName.setText(data.get(position).get("carTypeName").toString());
			holder.mseatCount.setText(data.get(position).get("seatCount").toString());
			// A describe that is empty or a single space shows the fixed default condition text
			// instead.
			if(data.get(position).get("describe").toString().equals("") || data.get(position).get("describe").toString().equals(" ")){
				holder.mThe_Car_Condition.setText("车辆完好");
			}else{
				holder.mThe_Car_Condition.setText(data.get(position).get("describe").toString());
			}
			// With a device the range is framed as text, so a surplusKms of 120.5 ends in
			// "120.5km"; without one the raw value is shown.
			if((Boolean) data.get(position).get("hasDevice")){
				holder.mLife_Mileage.setText(" 可续航约"+data.get(position).get("surplusKms").toString()+"km");
			}else{
				// Only the exact text "0.0" becomes "--", so a value of "0" is still shown as it
				// is.
				if(data.get(position).get("surplusKms").toString().equals("0.0")){
					holder.mLife_Mileage.setText("--");
				}else{
					holder.mLife_Mileage.setText(data.get(position).get("surplusKms").toString());
				}
			}
			
			downImage(data.get(position).get("littleImgs").toString(),holder.mlittleImage);
			// Status "空闲" or "充电" shows pic_zizhu when the car has a device and pic_free when it
			// has none, "使用" shows pic_have_rent, and any other status shows pic_the_fault.
			if(data.get(position).get("status").toString().equals("空闲") || data.get(position).get("status").toString().equals("充电")){
				if((Boolean) data.get(position).get("hasDevice")){
					holder.mlittleIcon.setImageResource(R.drawable.pic_zizhu);
				}else{
					holder.mlittleIcon.setImageResource(R.drawable.pic_free);
				}
			}else if(data.get(position).get("status").toString().equals("使用")){
				holder.mlittleIcon.setImageResource(R.drawable.pic_have_rent);
			}else{
				holder.mlittleIcon.setImageResource(R.drawable.pic_the_fault);
			}
		}
		return convertView;
	}
	
	/**
	 * Loads the thumbnail URL into the given ImageView; only a failed load is handled, and it
	 * swaps in the ic_midaria drawable.
	 */
	private void downImage(String littleImageUrl,final ImageView mlittleImage) {
		
		app.getImageLoader().displayImage(littleImageUrl, mlittleImage,app.getDisplayImageOptions(),new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mlittleImage.setImageResource(R.drawable.ic_midaria);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}


	/**
	 * Caches one row's child views, so a recycled row is rebound without looking them up again.
	 */
	class ViewHolder{
		TextView mLicense_plate_number;
		TextView mcarName;
		TextView mcarTypeName;
		TextView mseatCount;
		TextView mThe_Car_Condition;
		TextView mLife_Mileage;
		ImageView mlittleIcon;
		ImageView mlittleImage;
	}
	
}
