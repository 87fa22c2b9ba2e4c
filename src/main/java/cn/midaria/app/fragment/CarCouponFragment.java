/*
 * Shows the current user's coupons of kind "1" in a pull-to-refresh XListView, with links to a
 * rules page and to the expired-coupon screen. onActivityCreated builds the views and then asks
 * for page 1. onRefresh and onLoadMore set mIsRefresh before they post, and handSuccess reads that
 * flag to either replace the list or append to it. Requests go through BaseFragment.post with the
 * user id and token stored in SPUtils. The list and CouponAdapter share the data list, so a change
 * to it is followed by notifyDataSetChanged.
 */
package cn.midaria.app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券(租用优惠券)
 *
 */
public final class CarCouponFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener{

	private ImageView mImageView;
	private TextView mUseRules,mExpiredCoupon;
	private CouponAdapter adapter;
	private XListView mListView;
	/**
	 * Shared with the adapter and only cleared or appended in place, so the adapter keeps seeing
	 * the same list.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * The same endpoint serves both coupon tabs; the "coupon" parameter picks the kind.
	 */
	private static String URL_COUPON = "https://api2.rental.example/api/newcoupon/queryCouponById.htm";
	/**
	 * 控制当前app 的下拉加载
	 */
	private boolean mIsRefresh = true;
	/**
	 *预计一页要加载的数目
	 */
	private int mPrePageCount = 7;
	/**
	 * 加载到第几页
	 */
	private int mCurrentPage = 1;
	/**
	 * 加载到的最小
	 *  id
	 */
	private int mMinId = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because handSuccess uses mListView, mImageView and the adapter
		// that it creates.
		initView();
		requestCoupon(1);
	}

	public void initView(){
		
		// getView is non-null only after onCreateView has returned, which is why setup runs from
		// onActivityCreated.
		mListView = (XListView) getView().findViewById(R.id.listView1);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        adapter = new CouponAdapter(getActivity(), data);
	    mListView.setAdapter(adapter);
	    
		mImageView = (ImageView) getView().findViewById(R.id.imageVie1);
		mExpiredCoupon =(TextView) getView().findViewById(R.id.textView2);
		
		// 给TextView加下划线
		mExpiredCoupon.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mExpiredCoupon.getPaint().setAntiAlias(true);
		mExpiredCoupon.setOnClickListener(this);
		
		mUseRules = (TextView) getView().findViewById(R.id.textVew1);
		mUseRules.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The two views have different ids, so at most one of these branches runs for a click.
		if(v.getId() == mUseRules.getId()){
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("key", "优惠劵规则");
			startActivity(intent);
		}
		if(v.getId() == mExpiredCoupon.getId()){
			Intent intent = new Intent(getActivity(), ExpiredCouponsActivity.class);
			// Passes the same coupon kind code that this tab sends in its requests.
			intent.putExtra("coupon", "1");//1:租用优惠券  2：充电优惠券
			startActivity(intent);
		}
	}
	
	/**
	 * The mCurrentPage field changes only in handSuccess, after a non-empty page arrives.
	 */
	public void requestCoupon(int currentPage){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("customerId", SPUtils.get(getActivity(), "userId", "").toString());
		hashMap.put("currentPage",""+ currentPage);
		hashMap.put("coupon", "1");//1:租用优惠券  2：充电优惠券
		// The "requestCoupon" tag comes back to handSuccess, which here does not check it.
		post(URL_COUPON, hashMap, SPUtils.get(getActivity(), "userToken", "").toString(), "requestCoupon");
	}
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		
		try {
			JSONArray jsonArray = obj.getJSONArray("list");
			int size = jsonArray.length();
			if(size != 0){
				
				// A refresh drops the old rows and resets the page to 1. A load-more increments
				// the page only once a non-empty page has arrived: after page 1, onLoadMore asks
				// for 2, and mCurrentPage becomes 2 only when that answer has rows.
				if(mIsRefresh){
					data.clear();
					mCurrentPage = 1;
					mListView.stopRefresh();
				}else{
					mCurrentPage++;
					mListView.stopLoadMore();
				}
				
				// While there are rows the list fills the screen and the empty-state image is
				// hidden.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mListView.setLayoutParams(layoutParams);
				mImageView.setVisibility(View.GONE);
				
				for(int i=0;i<jsonArray.length();i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					
					hashMap.put("balance", jsonObject.getString("balance"));//优惠金额
					hashMap.put("id", jsonObject.getString("id"));//优惠劵id
					hashMap.put("toDate", jsonObject.getString("toDate"));
					hashMap.put("couponName", jsonObject.getString("couponName"));//优惠劵名称
					hashMap.put("couponType", jsonObject.getString("couponType"));//优惠劵类型名称
					hashMap.put("describe", jsonObject.getString("describe"));//优惠劵描述
					hashMap.put("status", jsonObject.getString("status"));//优惠劵是否可用：1.可用
					
					// Marks each entry as a rental coupon; the charge tab puts "stake_coupon" here
					// instead.
					hashMap.put("couponTable", "1");//租用优惠券
					//检查到底没的变量
					hashMap.put("isLast", false);
					if (i+1 == jsonArray.length()) {
						
						mMinId = jsonObject.getInt("id");
					}
					data.add(hashMap);
					
				}
				
				// A page shorter than 7 items is taken as the last one: 7 items leave load-more
				// on, while 5 items turn it off.
				if (size < mPrePageCount) {// 检查是否到底
					
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(true);
				}else{
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}
				// Sets mMinId from the last row's id, so that id must be integer text or
				// Integer.valueOf throws.
				mMinId = Integer.valueOf(data.get(data.size()-1).get("id").toString());
				adapter.notifyDataSetChanged();
			}else{
				// An empty answer to a refresh clears the rows; an empty answer to a load-more
				// keeps them and shows a toast.
				if(mIsRefresh){
					data.clear();
					adapter.notifyDataSetChanged();
					// This empty-refresh path also resets mCurrentPage to 1.
					mCurrentPage = 1;
					mListView.stopRefresh();
				}else{
					mListView.stopLoadMore();
					T.showShort(getActivity(), "已经到底了.");
				}
				
				// After an empty page load-more is turned off, and only a pull-to-refresh can
				// fetch again.
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(true);
				// A pageCount of 0 means there is no coupon at all. The list shrinks to its
				// content height so the placeholder image below it shows. pageCount must parse as
				// an integer.
				if(Integer.parseInt(obj.getString("pageCount")) == 0){//无数据时显示占位图
				
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mListView.setLayoutParams(layoutParams);
					mImageView.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.handSuccess(obj, tag);
	}
	
	@Override
	public void onRefresh() {
		// 下拉刷新触发的回调方法
		mIsRefresh = true;
		// A refresh always restarts from page 1.
		requestCoupon(1);
	}
	@Override
	public void onLoadMore() {
		// 上啦加载触发的回调方法
		mIsRefresh = false;
		// Asks for the page after the last one loaded; mCurrentPage itself changes only once the
		// answer arrives.
		requestCoupon(mCurrentPage+1);
	}
}
