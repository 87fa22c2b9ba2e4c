/*
 * Shows the pile devices of one site in a paged pull-to-refresh list and opens the reservation
 * screen for a tapped row. onCreate reads the site id, name and coordinates from the launching
 * intent, then posts a page-1 request. handSuccess picks up the reply tagged "findCarBySiteCode",
 * and updateBySiteCodefindCharge turns each JSON object into a map in the data list that backs the
 * adapter. onRefresh and onLoadMore set mIsRefresh before posting, and that flag decides whether
 * the next reply replaces or extends the list.
 */
package cn.midaria.app.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.ElectricPileReservationsActivity;
import cn.midaria.app.adapter.ElectricPilelistAdapter;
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

public class ElectricPileListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private final static String URL_GETPRICE = "https://api.leasing.example/api/price/getPrice.htm";
    private static final String URL_MITESITE = "https://api.leasing.example/api/charge/stakeList.htm";
    private XListView mListView;
    private ElectricPilelistAdapter electricPilelistAdapter;
    private ArrayList<HashMap<String, Object>> data;
    private String chargeId;
    private TextView mSiteName;
    private String chargeName;
    private double lat;
    private double lng;

    /**
     * Set to the instance that last ran initData; this class only writes it.
     */
    public static ElectricPileListActivity currentActivity;

    /**
     * Starts true, so the first reply (from the onCreate request) is handled as a refresh: it
     * clears the list and resets the page counter.
     */
    private boolean mIsRefresh = true;
    /**
     * Page-size threshold: a non-empty page with fewer rows than this is taken as the last one, so
     * pull-to-load is turned off.
     */
    private int mPrePageCount = 7;
    /**
     * Last page merged into data. Only a non-empty load-more reply advances it, so a failed or
     * empty load-more asks for the same next page again.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricpile_list);
        ActivityTaskManager.getInstance().putActivity(
                "ElectricPileListActivity", this);
        // initView must run first because it creates the list, adapter and mSiteName that initData
        // and the reply handler use. The request follows initData because it sends chargeId.
        initView();
        initData();
        requestBySiteCodefindCharge(1);
    }

    public void initData() {
        Intent it = getIntent();
        if (it != null) {
            chargeId = it.getStringExtra("id");
            chargeName = it.getStringExtra("siteName");
            // Missing coordinates default to 0. They are only passed on to the reservation screen.
            lat = it.getDoubleExtra("lat", 0);
            lng = it.getDoubleExtra("lng", 0);
        }
        currentActivity = this;
        mSiteName.setText(chargeName);
    }

    public void initView() {
        mSiteName = ((TextView) findViewById(R.id.siteName));
        mListView = (XListView) findViewById(R.id.avl_listView);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        data = new ArrayList<HashMap<String, Object>>();
        electricPilelistAdapter = new ElectricPilelistAdapter(this, data, app);
        mListView.setAdapter(electricPilelistAdapter);
    }

    public void requestBySiteCodefindCharge(int currentPage) {
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("site_code", String.valueOf(chargeId));
        param.put("customerId", (String) SPUtils
                .get(this, "userId", ""));
        param.put("user_token", (String) SPUtils
                .get(this, "userToken", ""));
        param.put("currentPage", String.valueOf(currentPage));
        // handSuccess and handError act only on replies carrying this tag.
        post(URL_MITESITE, param, null, "findCarBySiteCode");
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        if (tag.equals("findCarBySiteCode")) {
            closeDialog();
            try {
                // A reply without a "list" array throws JSONException, which is only logged here,
                // so the rows shown do not change.
                JSONArray array = obj.getJSONArray("list");
                updateBySiteCodefindCharge(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void handError(Object tag, String errorInfo) {
        super.handError(tag, errorInfo);
        if (tag.equals("findCarBySiteCode")) {
            // Both indicators are stopped because the handler cannot tell whether the failed
            // request came from a refresh or a load-more.
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    private void updateBySiteCodefindCharge(JSONArray array) throws JSONException {
        int size = array.length();
        if (size != 0) {
            // Non-empty page: a refresh replaces the rows and resets the page to 1. A load-more
            // keeps the rows and advances mCurrentPage, so the next onLoadMore asks for
            // mCurrentPage+1.
            if (mIsRefresh) {
                data.clear();
                mCurrentPage = 1;
                mListView.stopRefresh();
            } else {
                mCurrentPage++;
                mListView.stopLoadMore();
            }
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("imgUrl", obj.getString("imgUrl"));
                map.put("deviceNo", obj.getString("deviceNo"));
                map.put("memo", obj.getString("memo"));
                map.put("status", obj.getString("status"));
                map.put("factoryNo", obj.getString("factoryNo"));
                map.put("fixedVoltage", obj.getString("fixedVoltage"));
                map.put("devicePower", obj.getString("devicePower"));
                map.put("deviceKind", obj.getString("deviceKind"));
                data.add(map);
            }
            electricPilelistAdapter.notifyDataSetChanged();

            // Example: with mPrePageCount at 7, a page of 7 rows keeps load-more enabled, while a
            // page of 5 is taken as the last and disables it. Refresh stays enabled either way.
            if (size < mPrePageCount) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(true);
            } else {
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
            }
        } else {
            // Empty page: a refresh clears the list and shows the no-piles toast, while a
            // load-more keeps the rows and shows the end-of-list toast. Load-more is disabled in
            // both cases.
            if (mIsRefresh) {
                data.clear();
                electricPilelistAdapter.notifyDataSetChanged();
                mCurrentPage = 1;
                mListView.stopRefresh();
                T.showShort(ElectricPileListActivity.this, "该租赁点没有可租电桩");
            } else {
                mListView.stopLoadMore();
                T.showShort(ElectricPileListActivity.this, "已经到底了.");
            }
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of data indices here, so position 1 reads data[0].
        int i = position - 1;
        Intent intent = new Intent(ElectricPileListActivity.this, ElectricPileReservationsActivity.class);

        intent.putExtra("deviceNo", data.get(i).get("deviceNo").toString());
        intent.putExtra("factoryNo", data.get(i).get("factoryNo").toString());
        intent.putExtra("chargeId",chargeId);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        requestBySiteCodefindCharge(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one merged. mCurrentPage itself only changes when a
        // non-empty reply arrives.
        mIsRefresh = false;
        requestBySiteCodefindCharge(mCurrentPage+1);

    }
}
