/*
 * Each page is a fresh ImageView that loads one row's "photo" URL through the application's image
 * loader and display options. The view itself is returned as the page key and removed again when
 * the pager discards the page.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.midaria.framework.SApplication;

import java.util.List;
import java.util.Map;

/**
 * 车辆图片轮播：每页一张图片，地址取自每行的"photo"
 */
public class CarImageAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Each row's "photo" value must be a String or null; any other type fails the cast in
	 * instantiateItem.
	 */
	private List<? extends Map<String, ?>> data;
	private SApplication app;

	public CarImageAdapter(Context context, List<? extends Map<String, ?>> data) {
		// Falls back to the SApplication singleton; the other constructor lets the caller pass the
		// app object explicitly.
		this(context, data, SApplication.getInstance());
	}

	public CarImageAdapter(Context context, List<? extends Map<String, ?>> data, SApplication app) {
		this.context = context;
		this.data = data;
		this.app = app;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		app.getImageLoader().displayImage((String) data.get(position).get("photo"), imageView,
				app.getDisplayImageOptions());
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
