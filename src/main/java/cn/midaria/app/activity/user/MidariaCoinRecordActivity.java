/*
 * Shows the user's recharge records in a paged pull-to-refresh list. requestMidariaCoinRecord
 * posts the user id, flag "0" and the page number with a loading dialog. handSuccess checks the
 * tag and passes the "list" array to updateRecord. updateRecord uses mIsRefresh, set by the two
 * pull gestures, to either replace or extend data. The page counter moves only when a load-more
 * reply has rows.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;

import cn.midaria.R;
import cn.midaria.app.adapter.MidariaCoinRecordAdapter;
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
 * 充值记录
 *
 */
public class MidariaCoinRecordActivity extends BaseActivity implements
		IXListViewListener {
	
	/**  充值记录ListView */
	private XListView mRecordListView;
	/** 充值记录Adapter*/
	private MidariaCoinRecordAdapter mMidariaCoinRecordAdapter;
	/** 充值记录的接口 */
	private static String URL_RECORD = "https://api.carshare.example/api/Account/queryRechargeInfo.htm";
	/**
	 * Shared with the adapter; each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**是否刷新标记*/
	private boolean mIsRefresh = true;
	/**默认一页数量*/
	private int mPrePageCount = 7;
	/**当前第一页*/
	private int mCurrentPage = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midaria_coin_record);
		ActivityTaskManager.getInstance().putActivity("MidariaCoinRecordActivity", this);
		initView();
		requestMidariaCoinRecord(1);
	}
	
	public void initView(){
		mRecordListView = (XListView) findViewById(R.id.listView1);
		mRecordListView.setXListViewListener(this);
		mRecordListView.setPullLoadEnable(true);
		mRecordListView.setPullRefreshEnable(true);
		//适配器
		mMidariaCoinRecordAdapter = new MidariaCoinRecordAdapter(this,data);
		mRecordListView.setAdapter(mMidariaCoinRecordAdapter);
	}
	
	/* 请求小易币充值记录的接口 */
	public void requestMidariaCoinRecord(int currentPage){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("customerId", SPUtils.get(this, "userId", "").toString());
		params.put("flag","0");
		params.put("currentPage", currentPage+"");
		// Every request, including those from pull gestures, shows the dialog, and handSuccess
		// closes it.
		showLoadingDialog();
		post(URL_RECORD, params, SPUtils.get(this, "userToken", "").toString(), "requestMidariaCoinRecord");
	}
	
	/**
	 * 成功时回调接口
	 */
	@Override
	protected void handSuccess(JSONObject response, Object handlerWhat) {
		// Here the dialog is closed and the tag handled before super.handSuccess, the reverse
		// order of the other screens.
		closeDialog();
		if(handlerWhat.equals("requestMidariaCoinRecord")){
			try {
				JSONArray array = response.getJSONArray("list");
				updateRecord(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.handSuccess(response, handlerWhat);
	}

	/* 刷新充值记录UI */
	private void updateRecord(JSONArray array) throws JSONException{
		// The row count of this reply decides the branch; it is not the server's total page count.
		int pageCount = array.length();
		if(pageCount!=0){
			// 刷新
			if (mIsRefresh) {
				data.clear();
				mCurrentPage = 1;
				mRecordListView.stopRefresh();
			} else { // 加载
				// For example, with pages 1 and 2 loaded, a non-empty reply to a request for page
				// 3 sets the counter to 3.
				mCurrentPage++;
				mRecordListView.stopLoadMore();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, Object> record = new HashMap<String, Object>();
				// Amount, time and recharge type are stored as strings under the keys the adapter
				// reads.
				record.put("addBalance", object.getString("addBalance")); //金额
				record.put("createdTime", object.getString("createdTime")); //日期
				record.put("type", object.getString("type")); //充值类型
			    data.add(record);
			   }
			mMidariaCoinRecordAdapter.notifyDataSetChanged();
	    	// Fewer than 7 rows marks the last page and disables pull-to-load; a full page leaves
	    	// it on.
	    	if(pageCount < mPrePageCount){
				mRecordListView.setPullLoadEnable(false);
				mRecordListView.setPullRefreshEnable(true);
			}else{
				mRecordListView.setPullLoadEnable(true);
				mRecordListView.setPullRefreshEnable(true);
			}
		}else{
			// An empty refresh resets to page 1 and clears data, then tells the user there are no
			// records.
			if (mIsRefresh) {
				data.clear();
				mCurrentPage = 1;
				mRecordListView.stopRefresh();
				T.showShort(this, "已经没有更多记录");
			} else { // 加载
				mRecordListView.stopLoadMore();
				T.showShort(this, "已经到底了.");
			}
			mRecordListView.setPullLoadEnable(false);
			mRecordListView.setPullRefreshEnable(true);
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Unlike the coupon screens, the refresh header is stopped only in updateRecord when the
		// reply arrives.
		mIsRefresh = true;
		requestMidariaCoinRecord(1);
	}
	
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Asks for the page after mCurrentPage; the counter is raised only in updateRecord when
		// that page has rows.
		mIsRefresh = false;
		requestMidariaCoinRecord(mCurrentPage+1);
	}
}
