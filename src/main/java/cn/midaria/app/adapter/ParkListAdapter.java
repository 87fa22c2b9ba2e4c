/*
 * Backs a list of parking spaces, one row per map, showing a space number, parking type and memo,
 * a label chosen by isCharge, a status icon chosen by PStatus, and a picture from the
 * application's image loader. getView reuses recycled rows through a ViewHolder tag and reads each
 * field from the row's map. downImage starts the load and puts pic_park in the view when the load
 * fails, is cancelled or completes without a bitmap.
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

public class ParkListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map must hold non-null values for spaceNO, parkingType, memo, isCharge, PStatus and
	 * imgUrl, since getView calls toString or equals on each.
	 */
	private ArrayList<HashMap<String, Object>> data;

	private SApplication app;

	private String status;

	public ParkListAdapter(Context context,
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
		// Inflation and view lookup run only for a fresh row; a recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater
					.inflate(R.layout.item_park_list, null);
			holder.mParkNumber = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.mParkDescribe = (TextView) convertView
					.findViewById(R.id.textView2);

			holder.mParkWay = (TextView) convertView
					.findViewById(R.id.textView3);

			holder.mPayWay = (TextView) convertView.findViewById(R.id.textView1);
			holder.mParkIcon = (ImageView) convertView
					.findViewById(R.id.ImageView01);
			holder.mParkImage = (ImageView) convertView
					.findViewById(R.id.ImageView02);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.data.size() > 0) {
			holder.mParkNumber.setText(data.get(position)
					.get("spaceNO").toString());

			holder.mParkDescribe.setText(this.data.get(position)
					.get("parkingType").toString());
			
			holder.mPayWay.setText(this.data.get(position).get("memo").toString());

			// equals is called on the stored value, so only a value equal to the literal 是 picks
			// 带充电桩; anything else gets 不带充电桩.
			if (this.data.get(position).get("isCharge").equals("是")) {

				holder.mParkWay.setText("带充电桩：");

			} else {

				holder.mParkWay.setText("不带充电桩：");

			}

			// The key is PStatus with a capital P; only an exact match on 空闲 shows pic_free, and
			// every other value shows pic_full.
			if (this.data.get(position).get("PStatus").equals("空闲")) {

				holder.mParkIcon
						.setImageResource(R.drawable.pic_free);
			} else {
				holder.mParkIcon
						.setImageResource(R.drawable.pic_full);

			}
			
			// Runs on every bind, so a recycled row requests the picture for the row it now shows.
			this.downImage(this.data.get(position).get("imgUrl").toString(),
					holder.mParkImage);

		}
		return convertView;
	}

	class ViewHolder {
		TextView mParkWay;
		TextView mPayWay;
		TextView mParkNumber;
		TextView mParkDescribe;

		ImageView mParkIcon;
		ImageView mParkImage;

	}

	/**
	 * Three of the four callbacks set pic_park, so a failed, cancelled or bitmap-less load ends
	 * with that drawable; onLoadingStarted leaves the view to the loader.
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
						mlittleImage.setImageResource(R.drawable.pic_park);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A completed load can still report a null bitmap, and this falls back to
						// the same drawable as a failure.
						if (loadedImage == null) mlittleImage.setImageResource(R.drawable.pic_park);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mlittleImage.setImageResource(R.drawable.pic_park);
					}
				});

	}

}
