/*
 * Shows the car photos handed over by the caller as a swipeable pager with a dot indicator, along
 * with the hotline number and the car number. The user can confirm taking the car, which returns
 * result code 90, or tap the number to open the dialer. `initView` must run before `initData`,
 * because `initData` writes into the views that `initView` looks up. Touches on the surrounding
 * container are passed through to the pager, so the pager reacts to touches outside its own
 * bounds.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.CarImageAdapter;
import cn.midaria.app.fragment.CarRentalOrderFragment;
import cn.midaria.app.view.ClipViewPager;
import cn.midaria.app.view.ScalePageTransformer;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆图片
 */
public class CarImagesActivity extends BaseActivity implements OnTouchListener, OnClickListener
{

	/**
	 * One map of strings per photo; the caller's "photos" extra replaces this empty default.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	private ClipViewPager mViewPager;

	private RelativeLayout page_container;

	private CarImageAdapter mPagerAdapter;

	private CirclePageIndicator mIndicator;

	private LinearLayout mDot_layout;
	
	private Button mTakeCar;
	
	private TextView mPhone;
	
	private TextView mCarNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_image);
		ActivityTaskManager.getInstance().putActivity("CarImagesActivity", this);
		// `initView` must come first, since `initData` sets text on `mPhone` and `mCarNumber` and
		// configures `mViewPager`.
		initView();
		initData();
	}

	private void initView()
	{
		mViewPager = (ClipViewPager) findViewById(R.id.viewpager);
		page_container = (RelativeLayout) findViewById(R.id.page_container);
		// Container touches go through `onTouch`, which forwards them into the pager.
		page_container.setOnTouchListener(this);
		mDot_layout = (LinearLayout) findViewById(R.id.dotView);
		mTakeCar = (Button) findViewById(R.id.button1);
		mTakeCar.setOnClickListener(this);
		mPhone = (TextView) findViewById(R.id.textView5);
		// Underlining marks the hotline number as tappable; the same view dials it in `onClick`.
		mPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mPhone.getPaint().setAntiAlias(true);
		mPhone.setOnClickListener(this);
		mCarNumber = (TextView) findViewById(R.id.textView1);
	}

	private void initData()
	{
		mViewPager.setPageTransformer(true, new ScalePageTransformer());
		if (getIntent() != null)
		{
			data =(ArrayList<HashMap<String,String>>) getIntent().getSerializableExtra("photos");
			mPhone.setText(getIntent().getStringExtra("hotTel"));
			mCarNumber.setText(getIntent().getStringExtra("carNumber"));
		}
		mPagerAdapter = new CarImageAdapter(this, data);
		// The offscreen limit equals the photo count, so every page stays created; with 5 photos
		// the limit is 5.
		mViewPager.setOffscreenPageLimit(data.size());
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is bound only after the adapter is set, so it has pages to follow.
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The event first goes to the pager's `viewOfClickOnScreen`, then is dispatched normally;
		// the pager's return value tells the container whether the touch was consumed.
		mViewPager.viewOfClickOnScreen(event);
		return mViewPager.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v)
	{
		// These are two separate checks rather than if/else; only one can match, because the two
		// views have different ids.
		if(v.getId() == mTakeCar.getId())
		{
			Intent intent =new  Intent(this,CarRentalOrderFragment.class);
			// Result code 90 tells the calling screen the user chose to take this car; `finish`
			// then hands that result back.
			setResult(90,intent);
			finish();
		}
		if(v.getId() == mPhone.getId())
		{
			// `ACTION_DIAL` only opens the dialer prefilled with "tel:" plus the shown number, so
			// no call is placed without the user.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse( "tel:"+ mPhone.getText().toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	

}
