/*
 * Shows the user's coupons in a paged list with pull-to-refresh and pull-to-load. onCreate wires
 * the list to the shared data list and loads page 1. requestCoupon posts the stored user id and
 * token. The overridden handSuccess turns the response's "list" array into maps, adds them to data
 * and notifies the adapter. onRefresh or onLoadMore sets mIsRefresh before each request, which
 * decides whether a response replaces the list or extends it. Two text links open the coupon rules
 * page and the expired coupons screen.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.CouponAdapter;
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
 * 我的优惠劵Activity
 * 
 */
public class CouponActivity extends BaseActivity implements IXListViewListener, OnClickListener {

	private CouponAdapter adapter;
	/**
	 * The adapter reads this same list, so every change here must be followed by
	 * adapter.notifyDataSetChanged() to show up.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private XListView mListView;
	private TextView mTitle;
	private ImageView mImageView;
	private TextView mCouponRule;
	private TextView mExpiredCoupons;
	/**
	 * Starts true so the first request from onCreate is handled as a refresh that replaces the
	 * list.
	 */
	private boolean mIsRefresh = true;
	/**
	 * A page with fewer rows than this is treated as the last one, and pull-to-load is switched
	 * off.
	 */
	private int mPrePageCount = 7;
	private int mCurrentPage = 1;
	/**
	 * Holds the id of the last coupon loaded so far, parsed as an int.
	 */
	private int mMinId = 0;
	private static final String URL_COUPON = "https://api.carshare.example/api/coupon/queryAllCouponById.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		ActivityTaskManager.getInstance().putActivity("CouponActivity", this);
		// 初始化视图
		mListView = (XListView) findViewById(R.id.listView1);
		mTitle = (TextView) findViewById(R.id.textVew2);
		mTitle.setText("优惠劵");
		// 创建适配器
		adapter = new CouponAdapter(this, data);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mImageView = (ImageView) findViewById(R.id.imageVie1);
		mCouponRule = (TextView) findViewById(R.id.textVew1);
		mCouponRule.setOnClickListener(this);
		mExpiredCoupons = (TextView) findViewById(R.id.textView2);
		mExpiredCoupons.setOnClickListener(this);
		requestCoupon(1);
	}

	/* 请求优惠劵数据 */
	public void requestCoupon(int currentPage) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id and token come from SPUtils with "" as the default, so a user who is not
		// logged in sends empty strings.
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("merchantId", "");
		params.put("currentPage", currentPage + "");
		params.put("type", "1");
		// The "requestCoupon" tag comes back as handlerWhat, but handSuccess here never checks it
		// and parses every success response as a coupon page.
		post(URL_COUPON, params, SPUtils.get(this, "userToken", "").toString(),
				"requestCoupon");
	}

	/**
	 * 网络请求成功
	 */
	@Override
	protected void handSuccess(JSONObject response, Object handlerWhat) {
		super.handSuccess(response, handlerWhat);
		try {
			JSONArray array = response.getJSONArray("list");
			int pageCount = array.length();
			if (pageCount != 0) {
				// Refresh starts over from page 1; load-more advances the counter only after rows
				// arrive. For example, with pages 1 and 2 shown, load-more asks for 3, and a
				// non-empty reply sets mCurrentPage to 3.
				if (mIsRefresh) {
					data.clear();
					mCurrentPage = 1;
					mListView.stopRefresh();
				} else {
					mCurrentPage++;
					mListView.stopLoadMore();
				}
				// Gives the list its full height back and hides the empty-state image, which an
				// earlier empty result may have shown.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				mListView.setLayoutParams(params);
				mImageView.setVisibility(View.GONE);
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
					item.put("couponTable", object.getString("couponTable"));
					item.put("isLast", false);
					if (i + 1 == array.length()) {
						mMinId = object.getInt("id");
					}
					data.add(item);
				}
				// For example, 5 rows (fewer than 7) disables pull-to-load, while exactly 7 keeps
				// it on because another page may exist.
				if (pageCount < mPrePageCount) {
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(true);
				} else {
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}
				// Sets the same id as the loop's last item did, read back from data as text.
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
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(true);
				// 如果列表为空则不显示ListView显示图片
				int serverPageCount = Integer.parseInt(response
						.getString("pageCount"));
				if (serverPageCount == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					mListView.setLayoutParams(params);
					mImageView.setVisibility(View.VISIBLE);
				}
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
		// The mode must be set before the request so that handSuccess replaces the list. The
		// header is stopped at once, not when the reply arrives.
		mIsRefresh = true;
		requestCoupon(1);
		// 停止刷新
		mListView.stopRefresh();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Asks for the page after the last one loaded; an empty or failed reply leaves
		// mCurrentPage unchanged, so the next pull asks for the same page.
		mIsRefresh = false;
		requestCoupon(mCurrentPage + 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textVew1) {
			Intent intent = new Intent(CouponActivity.this,
					WebViewActivity.class);
			// Passes the page title under "key"; what WebViewActivity loads from it is decided
			// there.
			intent.putExtra("key", "优惠劵规则");
			startActivity(intent);

		}

		if (v.getId() == R.id.textView2) {
			startActivity(new Intent(CouponActivity.this,
					ExpiredCouponsActivity.class));
		}
	}
}
