/*
 * Lists expired coupons of one category with the same refresh and load-more paging as the coupon
 * list. initData reads the "coupon" extra to set the title, and requestCoupon sends that same
 * value with every request. When the extra is absent, as when opened from the coupon list's link,
 * coupon stays null, the title keeps its layout text and null goes into the params. An empty
 * result never shows a placeholder; it only clears the list or stops loading.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.ExpiredCouponAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.XListView;
import cn.midaria.framework.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 失效优惠劵Activity
 * 
 */
public class ExpiredCouponsActivity extends BaseActivity implements
		IXListViewListener {

	private ExpiredCouponAdapter adapter;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private XListView mListView;
	private TextView mTitle;
	private boolean mIsRefresh = true;
	private int mPrePageCount = 7;
	private int mCurrentPage = 1;
	private int mMinId = 0;
	/**
	 * Category code from the intent; "1", "2" and "3" each map to a title, and the raw value is
	 * sent as the "coupon" parameter.
	 */
	private String coupon;
	private static final String URL_COUPON = "https://api.carshare.example/api/newcoupon/queryUnUseCouponById.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expired_coupon);
		// Registers under the same "CouponActivity" key that CouponActivity itself uses.
		ActivityTaskManager.getInstance().putActivity("CouponActivity", this);
		// initView must run before initData, because initData writes to mTitle.
		initView();
		initData();
		requestCoupon(1);

	}

	/** 初始化视图 */
	public void initView() {
		mListView = (XListView) findViewById(R.id.listView1);
		mTitle = (TextView) findViewById(R.id.textVew2);

		// 创建适配器
		adapter = new ExpiredCouponAdapter(this, data);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	/** 初始化数据 */
	public void initData() {
		// Any other code, or none, leaves the title as the layout defines it.
		if (getIntent() != null) {
			coupon = getIntent().getStringExtra("coupon");
			if ("1".equals(coupon)) {
				mTitle.setText("租车失效劵");
			} else if ("2".equals(coupon)) {
				mTitle.setText("充电失效劵");
			} else if ("3".equals(coupon)) {
				mTitle.setText("停车失效劵");
			}

		}
	}

	/** 请求优惠劵数据 */
	public void requestCoupon(int currentPage) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("currentPage", currentPage + "");
		// Sends the category read in initData, so requests depend on initData having run first.
		params.put("coupon", coupon);
		post(URL_COUPON, params, (String) SPUtils.get(this, "userToken", ""),
				"requestCoupon");
	}

	/**
	 * 网络请求成功
	 */
	@Override
	protected void handSuccess(JSONObject response, Object handlerWhat) {
		// The tag is not checked, so every success response is parsed as a page of expired
		// coupons.
		super.handSuccess(response, handlerWhat);
		try {
			JSONArray array = response.getJSONArray("list");
			int pageCount = array.length();
			if (pageCount != 0) {
				if (mIsRefresh) {
					data.clear();
					mCurrentPage = 1;
					mListView.stopRefresh();
				} else {
					// The page counter advances only when a load-more reply has rows, so
					// mCurrentPage + 1 in onLoadMore always asks for the next unseen page.
					mCurrentPage++;
					mListView.stopLoadMore();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("balance", object.getString("balance"));
					item.put("id", object.getString("id"));
					item.put("toDate", object.getString("toDate"));
					item.put("couponName", object.getString("couponName"));
					item.put("couponType", object.getString("couponType"));
					item.put("describe", object.getString("describe"));
					item.put("status", object.getString("status"));
					if (i + 1 == array.length()) {
						mMinId = object.getInt("id");
					}
					data.add(item);
				}
				// Fewer than 7 rows means the last page; pull-to-load is disabled until a refresh
				// brings back a full page.
				if (pageCount < mPrePageCount) {
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(true);
				} else {
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}
				mMinId = Integer.valueOf(data.get(data.size() - 1).get("id")
						.toString());
				adapter.notifyDataSetChanged();
			} else {
				// 刷新
				if (mIsRefresh) {
					data.clear();
					adapter.notifyDataSetChanged();
					mCurrentPage = 1;
					mListView.stopRefresh();
				} else { // 加载
					mListView.stopLoadMore();
					T.showShort(this, "已经到底了.");
				}
				// After any empty reply only refresh stays enabled; a later full page turns
				// pull-to-load back on.
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mIsRefresh = true;
		// The header is stopped right after the request is sent, and again in handSuccess.
		requestCoupon(1);
		// 停止刷新
		mListView.stopRefresh();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Turns off refresh mode so the reply is added after the current rows instead of replacing
		// them.
		mIsRefresh = false;
		requestCoupon(mCurrentPage + 1);
	}
}
