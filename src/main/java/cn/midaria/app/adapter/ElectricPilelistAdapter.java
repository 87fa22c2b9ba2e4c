/*
 * Backs a list view with one row per map in the caller's list, showing a device number, a power
 * and voltage line, a memo, a label chosen by deviceKind, an icon chosen by status, and a picture
 * from the application's image loader. getView reuses recycled rows through a ViewHolder stored as
 * the view's tag, then reads each value from the row's map by key. downImage hands the URL to the
 * loader and puts a fallback drawable in the view if loading fails. The list is held by reference,
 * so its contents at draw time decide what each row shows.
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

public class ElectricPilelistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map is one row; getView calls toString or equals on the values for deviceNo,
	 * devicePower, fixedVoltage, memo, deviceKind, status and imgUrl, so each key must be present
	 * with a non-null value.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Supplies the image loader and its shared display options used by downImage.
	 */
	private SApplication app;

	private String status;

	public ElectricPilelistAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, SApplication app) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.app = app;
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
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once and cached in a ViewHolder kept as the tag; recycled rows
		// skip both steps.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.item_the_electricpile_list, null);
			holder.mElectricPileNumber = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.mElectricPileDescribe = (TextView) convertView
					.findViewById(R.id.textView2);

			holder.mChargingWay = (TextView) convertView
					.findViewById(R.id.textView3);

			holder.mChargeGunState = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.mElectricPileIcon = (ImageView) convertView
					.findViewById(R.id.ImageView01);
			holder.mElectricPileImage = (ImageView) convertView
					.findViewById(R.id.ImageView02);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.data.size() > 0) {
			holder.mElectricPileNumber.setText(data.get(position)
					.get("deviceNo").toString());

			// Power and voltage share one line, e.g. devicePower 7 and fixedVoltage 220 give "7kw
			// 220v" with two spaces between.
			holder.mElectricPileDescribe.setText(this.data.get(position)
					.get("devicePower").toString()
					+ "kw"
					+ "  "
					+ this.data.get(position).get("fixedVoltage").toString()
					+ "v");

			holder.mChargeGunState.setText(this.data.get(position).get("memo")
					.toString());

			// An exact match on the literal 交 selects the 慢充 label; any other kind value gets 快充.
			if (this.data.get(position).get("deviceKind").equals("交")) {

				holder.mChargingWay.setText("慢充：");

			} else {

				holder.mChargingWay.setText("快充：");

			}

			// Only a status exactly equal to 空闲 shows pic_free; every other status shows pic_full.
			if (this.data.get(position).get("status").equals("空闲")) {

				holder.mElectricPileIcon
						.setImageResource(R.drawable.pic_free);
			} else {
				holder.mElectricPileIcon
						.setImageResource(R.drawable.pic_full);

			}
			
			// Runs on every bind, including recycled rows, so the loader is asked for the current
			// row's URL each time the row is shown.
			this.downImage(this.data.get(position).get("imgUrl").toString(),
					holder.mElectricPileImage);

		}
		return convertView;
	}

	/**
	 * Caches the six child views of one row so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView mChargingWay;
		TextView mChargeGunState;
		TextView mElectricPileNumber;
		TextView mElectricPileDescribe;

		ImageView mElectricPileIcon;
		ImageView mElectricPileImage;

	}

	/**
	 * Starts a load into the given view with the application's shared options; only a failure is
	 * handled, by setting ic_midaria, and the other callbacks leave the view to the loader.
	 */
	private void downImage(String littleImageUrl,
			final ImageView mlittleImage) {

		app.getImageLoader().displayImage(littleImageUrl, mlittleImage,
				app.getDisplayImageOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mlittleImage.setImageResource(R.drawable.ic_midaria);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

}
