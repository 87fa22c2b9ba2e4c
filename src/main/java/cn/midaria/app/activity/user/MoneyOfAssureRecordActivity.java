/*
 * Lists the user's deposit records page by page in a pull-to-refresh list. onCreate binds the
 * adapter to the shared data list and requests page 1. onRefresh and onLoadMore set mIsRefresh and
 * request either page 1 or the page after mCurrentPage. Each reply reaches handSuccess under the
 * tag "requestMoneyOfAssureRecord". updateRecord then replaces or appends rows, advances the page
 * counter and turns load-more on only when a full page came back.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;

import cn.midaria.R;
import cn.midaria.app.adapter.MoneyOfAssureRecordAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyOfAssureRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView mRecordListView;
	/**
	 * The adapter holds this list, so rows are changed in place and the adapter is then notified,
	 * rather than a new list being assigned.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private MoneyOfAssureRecordAdapter mMoneyOfAssureRecordAdapter;

	private boolean mIsRefresh = true;
	/**
	 * Expected page size: a reply with fewer rows is taken to be the last page.
	 */
	private int mPrePageCount = 7;
	/**
	 * Last page loaded successfully; it advances only on a non-empty load-more reply.
	 */
	private int mCurrentPage = 1;//当前页
	private static String URL_RECORD = "https://api.example/api/Account/queryRechargeInfo.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_of_assure_record);
		ActivityTaskManager.getInstance().putActivity(
				"MoneyOfAssureRecordActivity", this);
		initView();
		requestMoneyOfAssureRecord(1);
	}

	public void initView() {
		mRecordListView = (XListView) findViewById(R.id.listView1);
		mRecordListView.setXListViewListener(this);
		mRecordListView.setPullLoadEnable(true);
		mRecordListView.setPullRefreshEnable(true);

		mMoneyOfAssureRecordAdapter = new MoneyOfAssureRecordAdapter(this, data);
		mRecordListView.setAdapter(mMoneyOfAssureRecordAdapter);
	}

	public void requestMoneyOfAssureRecord(int currentPage) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", SPUtils.get(MoneyOfAssureRecordActivity.this,
				"userId", "").toString());
		params.put("flag", "1"); // 1为保证金

		params.put("currentPage", currentPage + "");

		showLoadingDialog();
		post(URL_RECORD,
				params,
				SPUtils.get(MoneyOfAssureRecordActivity.this, "userToken", "")
						.toString(), "requestMoneyOfAssureRecord");

	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		// The loading dialog is closed for every reply before dispatching on the tag.
		closeDialog();

		if (tag.equals("requestMoneyOfAssureRecord")) {

			try {
				// A parse failure only prints the stack trace, and the list keeps its current
				// rows.
				updateRecord(obj.getJSONArray("list"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.handSuccess(obj, tag);
	}

	private void updateRecord(final JSONArray array) throws JSONException {

		int nLength = array.length();
		// Empty reply: a refresh clears the rows and resets to page 1, while a load-more keeps
		// both the rows and the page count. Either way load-more is turned off.
		if (nLength == 0) {
			if (mIsRefresh) {
				data.clear();
				mCurrentPage = 1;
				mRecordListView.stopRefresh();
				T.showShort(MoneyOfAssureRecordActivity.this, "已经没有更多记录");
			} else {
				mRecordListView.stopLoadMore();
				T.showShort(MoneyOfAssureRecordActivity.this, "已经到底了.");
			}

			mRecordListView.setPullLoadEnable(false);
			mRecordListView.setPullRefreshEnable(true);

			return;
		}

		if (mIsRefresh) {
			data.clear();
			mCurrentPage = 1;
			mRecordListView.stopRefresh();
		} else {
			// Example: with mCurrentPage 1, onLoadMore asks for page 2, and a non-empty reply sets
			// mCurrentPage to 2.
			mCurrentPage++;
			mRecordListView.stopLoadMore();
		}

		for (int i = 0; i < nLength; i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("addBalance", jsonObject.getString("addBalance"));
			map.put("createdTime", jsonObject.getString("createdTime"));
			map.put("type", jsonObject.getString("type"));

			data.add(map);

		}

		mMoneyOfAssureRecordAdapter.notifyDataSetChanged();

		// Example: a page of 7 rows keeps load-more on, while 5 rows turns it off; pull-to-refresh
		// stays on in both cases.
		if (nLength < mPrePageCount) {
			mRecordListView.setPullLoadEnable(false);
			mRecordListView.setPullRefreshEnable(true);
		} else {
			mRecordListView.setPullLoadEnable(true);
			mRecordListView.setPullRefreshEnable(true);
		}

	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		requestMoneyOfAssureRecord(1);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// The next page is derived from mCurrentPage, so after an empty or failed reply the same
		// page is requested again.
		requestMoneyOfAssureRecord(mCurrentPage + 1);
	}

}
