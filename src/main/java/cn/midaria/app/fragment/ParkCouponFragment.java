/*
 * Shows a paged, pull-to-refresh list of the signed-in user's usable coupons fetched from a
 * server. onActivityCreated binds the views and requests page 1, and the reply arrives in
 * handSuccess. There the rows either replace or extend the shared data list, depending on the
 * mIsRefresh flag that onRefresh or onLoadMore sets before each request. The adapter holds that
 * same list object, so changes appear once notifyDataSetChanged runs. Two text links open a rules
 * web page and the expired-coupons screen.
 */
package cn.midaria.app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.user.ExpiredCouponsActivity;
import cn.midaria.app.activity.user.WebViewActivity;
import cn.midaria.app.adapter.CouponAdapter;
import cn.midaria.framework.fragment.BaseFragment;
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
 * 功能描述:底部导航条====>我的优惠劵===》即可用
 */
public final class ParkCouponFragment extends BaseFragment implements OnClickListener,IXListViewListener{
	
	/**
	 * Endpoint posted to by requestCoupon; it is static and not final, so one value is shared by
	 * every instance.
	 */
	private static String URL_COUPON = "https://api.parking-coupons.example/api/newcoupon/queryCouponById.htm";
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private XListView mListView;
	private CouponAdapter adapter;
	/**
	 * Starts true so the first reply, for page 1, is handled as a refresh and replaces the list.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Only compared against the size of a reply, to decide whether load-more stays enabled; it is
	 * never sent to the server.
	 */
	private int mPrePageCount = 7;// 每页显示的数据总条数，默认7条
	private int mCurrentPage = 1;// 当前页数
	private int mMinId = 0;// 最小id
	private ImageView mImageView;
	private TextView mExpiredCoupon;//过期优惠券
	private TextView  mUseRules;//使用优惠劵规则	

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		return inflater.inflate(cn.midaria.R.layout.fragment_coupon, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// mIsRefresh is still true here, so this initial load goes through the refresh branch.
		requestCoupon(1);
	}
	
	public void initView() {
		// getView() is non-null only after onCreateView, so initView must run from
		// onActivityCreated or later.
		mListView = (XListView) getView().findViewById(cn.midaria.R.id.listView1);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		adapter = new CouponAdapter(getActivity(), data);
		mListView.setAdapter(adapter);
		mImageView = (ImageView) getView().findViewById(cn.midaria.R.id.imageVie1);
		mExpiredCoupon = (TextView) getView().findViewById(cn.midaria.R.id.textView2);
		// setFlags replaces every paint flag with the underline flag, so anti-aliasing is switched
		// back on in the next line.
		mExpiredCoupon.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mExpiredCoupon.getPaint().setAntiAlias(true); 
		mExpiredCoupon.setOnClickListener(this);
		mUseRules = (TextView) getView().findViewById(cn.midaria.R.id.textVew1);
		mUseRules.setOnClickListener(this);
		
	}
	/**
	 * The mCurrentPage field moves only in handSuccess, so a failed load-more leaves it unchanged
	 * and the next attempt asks for the same page.
	 */
	public void requestCoupon(int currentPage){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Falls back to an empty string when no user id has been stored.
		hashMap.put("customerId", SPUtils.get(getActivity(), "userId", "").toString());
		hashMap.put("currentPage", currentPage+"");
		// The same coupon value is passed to ExpiredCouponsActivity in onClick.
		hashMap.put("coupon", "3");
		showLoadingDialog();
		// The tag string comes back as the tag argument of handSuccess.
		post(URL_COUPON, hashMap, SPUtils.get(getActivity(), "userToken", "").toString(), "requestCoupon");
	}
	
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
	
		try {
			JSONArray jsonArray = obj.getJSONArray("list");
			int size = jsonArray.length();
			if (size != 0) {
				if (mIsRefresh) {// 下拉刷新
					data.clear();// 清空集合数据
					// A refresh always restarts paging, so the next load-more asks for page 2.
					mCurrentPage = 1;
					mListView.stopRefresh();
				} else {
					// Example: after page 1, onLoadMore requests page 2, and only a non-empty
					// reply moves mCurrentPage to 2.
					mCurrentPage += 1;// 当前页数
					mListView.stopLoadMore();
				}
				// Full height for the list while it has rows; the empty case below shrinks it to
				// wrap content to make room for the placeholder image.
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				mListView.setLayoutParams(mParams);
				mImageView.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("balance", jsonObject.getString("balance"));
					hashMap.put("id", jsonObject.getString("id"));// 优惠券订单id
					hashMap.put("toDate", jsonObject.getString("toDate"));// 有效期
					hashMap.put("couponName", jsonObject.getString("couponName"));// 优惠券名称
					hashMap.put("couponType", jsonObject.getString("couponType"));// 优惠券类型
					hashMap.put("describe", jsonObject.getString("describe"));// 描述效果
					hashMap.put("status", jsonObject.getString("status"));// 状态
					hashMap.put("couponTable", "stake_coupon");// 优惠券所在表
					hashMap.put("isLast", false);// 是否为往期--true是，false不是

					// 列表中，最后一条数据，获取当前页id最小值
					if ((i + 1) == jsonArray.length()) {
						mMinId = jsonObject.getInt("id");
					}
					data.add(hashMap);// 装入集合中
				}
				// 是否可以上拉加载数据
				if (size < mPrePageCount) {
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(true);
				} else {
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}

				// 获取当前页的最小ID号
				mMinId = Integer.valueOf(data.get(data.size() - 1).get("id").toString());
				adapter.notifyDataSetChanged();// 刷新当前列表
			} else {// 当集合中无数据
				// An empty refresh empties the list; an empty load-more keeps existing rows and
				// shows a toast instead.
				if (mIsRefresh) {// 下拉刷新
					data.clear();
					adapter.notifyDataSetChanged();
					mCurrentPage = 1;
					mListView.stopRefresh();// 下拉刷新完毕
				} else {
					mListView.stopLoadMore();
					T.showShort(getActivity(), "已经到底了.");
				}
				mListView.setPullLoadEnable(false);// 禁止加载
				mListView.setPullRefreshEnable(true);// 允许刷新
				/** 无数据且总页数为 0,则显示默认布局 **/
				if (Integer.parseInt(obj.getString("pageCount")) == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					mListView.setLayoutParams(params);
					mImageView.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.handSuccess(obj, tag);
	}
	
	
	@Override
	public void onClick(View v) {
		//使用优惠劵规则
		if(v.getId() == mUseRules.getId()){
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("key","优惠劵规则");
			startActivity(intent);
		}
		//过期优惠券
	 if (v.getId() == mExpiredCoupon.getId()) {
		 	Intent intent = new Intent(getActivity(), ExpiredCouponsActivity.class);
		 	intent.putExtra("coupon", "3");
			startActivity(intent);
		}
	}
	@Override
	public void onRefresh() {
		// Set before the request so handSuccess picks the replace path.
		mIsRefresh = true;
		requestCoupon(1);
	}
	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// Requests the page after the last one loaded; mIsRefresh false makes handSuccess append
		// and advance mCurrentPage.
		requestCoupon(mCurrentPage+1);
	}
}
