/*
 * Shows the wallet screen: the deposit amount, the merchant count and a paged list of account
 * records in an XListView backed by MyWalletAdapter. Each resume and each pull-to-refresh requests
 * page 1, and pull-to-load-more requests the page after mCurrentPage. The reply tagged
 * "byCustomerId" is parsed in handSuccess. mIsRefresh, set before each request, tells
 * updateByCustomerId whether to replace the list or append to it, and the page size decides
 * whether load-more stays enabled.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.MyWalletAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private static final String URL_BYCUSTOMERID = "https://api2.carshare.example/api/Account/findAccountByCustomerId.htm";
	private XListView mListView;
	private MyWalletAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so rows are changed in place and then
	 * announced with notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	//保证金
	private String moneyOfassure;
	private TextView mUserName, mPhoneNumber, mMargin_Tv,mMerchants;
	private ImageView mImageView;
	private LinearLayout mCouponsLayout, mRecordTitleLayout, mRecordHeaderLayout,mMargin,mMerchantsLayout;
	// 标记是刷新还是加载更多
	private boolean mIsRefresh = true;
	/**
	 * A reply with fewer rows than this is treated as the last page.
	 */
	private int mPrePageCount = 7;
	/**
	 * Holds the last page successfully loaded. It is reset to 1 on refresh and advanced only when
	 * a load-more reply has rows.
	 */
	private int mCurrentPage = 1;
	private IOSAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		ActivityTaskManager.getInstance().putActivity("MyWalletActivity", this);
		
		initView();

	}

	public void initView() {
		dialog = new IOSAlertDialog(this);
		mCouponsLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		mCouponsLayout.setOnClickListener(this);
		mMerchantsLayout = (LinearLayout) findViewById(R.id.LinearLayout2);
		mMerchantsLayout.setOnClickListener(this);
		mRecordHeaderLayout = (LinearLayout) findViewById(R.id.linearLayout4);
		mImageView = (ImageView) findViewById(R.id.imageView1);
		mRecordTitleLayout = (LinearLayout) findViewById(R.id.LinearLayou3);
		mMargin = (LinearLayout) findViewById(R.id.amw_margin);
		mMargin.setOnClickListener(this);
		mMargin_Tv = (TextView) findViewById(R.id.amw_baozhengjin);
		mUserName = (TextView) findViewById(R.id.amw_UserName);
		mListView = (XListView) findViewById(R.id.amw_listview);
		mPhoneNumber = (TextView) findViewById(R.id.amw_PhoneNumber);
		mMerchants = (TextView) findViewById(R.id.textView6);
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		data = new ArrayList<HashMap<String, Object>>();
		mAdapter = new MyWalletAdapter(this, data);
		mListView.setAdapter(mAdapter);

		
		// 判断实名认证的状态
		if (SPUtils.get(this, "realName", "").toString().equals("")) {
			mUserName.setText("游客");
		} else {
			mUserName.setText(SPUtils.get(this, "realName", "").toString());
		}
		mPhoneNumber.setText(SPUtils.get(this, "userName", "").toString());
	}

	/**
	 * Customer id, token and page number travel as form parameters, and no token is passed as the
	 * third argument of post.
	 */
	public void requestByCustomerId(boolean isRefresh, int currentPage) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(this, "userId", ""));
		param.put("user_token", (String) SPUtils.get(this, "userToken", ""));
		param.put("currentPage", String.valueOf(currentPage));
		post(URL_BYCUSTOMERID, param, null, "byCustomerId");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		if (tag.equals("byCustomerId")) {
			closeDialog();
			try {
				// A missing "map", "moneyOfassure", "merchantCount" or "list" key throws before
				// updateByCustomerId runs, so the list and its refresh indicators are left as they
				// were.
				moneyOfassure = obj.getJSONObject("map").getString("moneyOfassure");
				mMerchants.setText(obj.getString("merchantCount"));
				// Drops a trailing ".0" only: "500.0" has lastIndexOf(".0") equal to 3 and shows
				// "500", while "500.50" is shown unchanged.
				if (moneyOfassure.endsWith(".0")) {
					mMargin_Tv.setText(moneyOfassure.substring(0,moneyOfassure.lastIndexOf(".0")));
				} else {
					mMargin_Tv.setText(moneyOfassure);
				}
				  JSONArray array = obj.getJSONArray("list");
				  updateByCustomerId(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handError(Object tag, String errorInfo) {
		super.handError(tag, errorInfo);
		// Stops both indicators on failure so neither the pull-down nor the load-more footer keeps
		// spinning.
		if (tag.equals("byCustomerId")) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	protected void onResume() {
		// The flag is set before the request because the reply handler reads it to decide between
		// replacing and appending rows.
		mIsRefresh = true;
		requestByCustomerId(mIsRefresh, 1);
		super.onResume();
	}

	private void updateByCustomerId(JSONArray array) throws JSONException {
		int size = array.length();
		if (size != 0) {
			if (mIsRefresh) {
				mImageView.setVisibility(View.GONE);
				mRecordTitleLayout.setVisibility(View.VISIBLE);
				mRecordHeaderLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				// On refresh the old rows are cleared before the new page is added, so pages never
				// mix.
				data.clear();
				mCurrentPage = 1;
				mListView.stopRefresh();
			} else {
				mImageView.setVisibility(View.GONE);
				mRecordTitleLayout.setVisibility(View.VISIBLE);
				mRecordHeaderLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				// onLoadMore asked for mCurrentPage + 1, so after page 1 a non-empty reply for
				// page 2 moves the counter to 2.
				mCurrentPage += 1;
				mListView.stopLoadMore();
			}

			JSONObject obj;
			for (int i = 0; i < size; i++) {
				obj = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", obj.getString("type"));
				map.put("createdTime", obj.getString("createdTime"));
				map.put("addBalance", obj.getString("addBalance"));
				data.add(map);
			}
			mAdapter.notifyDataSetChanged();
			// With a page size of 7, a reply of 7 rows keeps load-more enabled, while 5 rows
			// disables it as the final page.
			if (size < mPrePageCount) {
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(true);
			} else {
				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
			}
		} else {
			// An empty first page hides the list and headers and shows the empty-state image.
			if (mIsRefresh) {
				mImageView.setVisibility(View.VISIBLE);
				mRecordHeaderLayout.setVisibility(View.GONE);
				mRecordTitleLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				data.clear();
				mCurrentPage = 1;
				mListView.stopRefresh();
			} else {
				// An empty load-more keeps the rows already shown and only tells the user the end
				// has been reached.
				mImageView.setVisibility(View.GONE);
				mRecordTitleLayout.setVisibility(View.VISIBLE);
				mRecordHeaderLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mListView.stopLoadMore();
				T.showShort(MyWalletActivity.this, "已经到底了.");
			}
			// Any empty reply turns load-more off, while pull-to-refresh stays available.
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(true);

		}

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout1://优惠券
			startActivity(new Intent(MyWalletActivity.this,CouponActivity.class));
			break;
		case R.id.LinearLayout2://商户余额
			startActivity(new Intent(MyWalletActivity.this,MoneyOfAssureRecordActivity.class));
			break;
		case R.id.amw_margin://保证金详情
			startActivity(new Intent(MyWalletActivity.this, TheWalletMarginActivity.class));
			break;
		}

	}

	

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		requestByCustomerId(mIsRefresh, 1);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// Requests the next page without changing mCurrentPage, which only advances once rows
		// arrive.
		requestByCustomerId(mIsRefresh, mCurrentPage + 1);
	}
}
