/*
 * Lists the parking locks of one site in a paged pull-to-refresh list and, for a lock with a bound
 * price plan, opens the parking reservation screen. onCreate reads the site id, name and
 * coordinates from the launching intent and posts page 1. handSuccess hands the "list" array of
 * the "requestParkList" reply to updateBySiteCodefindCar, which fills the data list behind
 * ParkListAdapter. mIsRefresh, set by onRefresh or onLoadMore before each request, decides whether
 * a reply replaces or extends the rows, and mCurrentPage tracks the last merged page.
 */
package cn.midaria.app.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.ParkReservationsActivity;
import cn.midaria.app.adapter.ParkListAdapter;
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

public class ParkListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private final static String URL_GETPRICE = "https://api.leasing.example/api/price/getPrice.htm";
    private static final String URL_MITESITE = "https://api.leasing.example/api/park/parkLockList.htm";
    private XListView mListView;
    private ParkListAdapter parkListAdapter;
    private ArrayList<HashMap<String, Object>> data;
    private String parkId;
    private TextView mSiteName;
    private String parkName;
    /**
     * Starts true so the reply to the onCreate request is handled as a refresh, clearing the list
     * and setting the page to 1.
     */
    private boolean mIsRefresh = true;
    /**
     * A non-empty page with fewer rows than this is taken as the last one.
     */
    private int mPrePageCount = 7;
    /**
     * Advanced only by a non-empty load-more reply, so after a failed load-more the next attempt
     * requests the same page again.
     */
    private int mCurrentPage = 1;
    private double lat;
    private double lng;

    /**
     * Assigned the instance in initData; this class never reads it.
     */
    public static ParkListActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_list);
        ActivityTaskManager.getInstance().putActivity(
                "ParkListActivity", this);
        // Order matters: initView finds mListView and mSiteName, and initData then attaches the
        // adapter to that list and reads parkId, which requestParkList sends.
        initView();
        initData();
        requestParkList(1);
    }

    public void initView() {
        mSiteName = (TextView) findViewById(R.id.siteName);
        mListView = (XListView) findViewById(R.id.avl_listView);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    public void initData() {
        if (getIntent() != null) {
            Intent it = getIntent();
            parkId = it.getStringExtra("id");
            parkName = it.getStringExtra("siteName");
            lat = it.getDoubleExtra("lat", 0);
            lng = it.getDoubleExtra("lng", 0);
        }
        // The adapter wraps this same list instance. updateBySiteCodefindCar mutates it in place
        // and then notifies the adapter, so the field must not be reassigned afterwards.
        data = new ArrayList<HashMap<String, Object>>();
        parkListAdapter = new ParkListAdapter(this, data, app);
        mListView.setAdapter(parkListAdapter);
        currentActivity = this;
        mSiteName.setText(parkName);
    }

    public void requestParkList(int currentPage) {
        HashMap<String, String> param = new HashMap<String, String>();

        // String.valueOf turns a missing id into the text "null" rather than throwing.
        param.put("site_code", String.valueOf(parkId));
        param.put("customerId", SPUtils.get(this, "userId", "")
                .toString());
        param.put("user_token", SPUtils.get(this, "userToken", "")
                .toString());

        param.put("currentPage", String.valueOf(currentPage));
        post(URL_MITESITE, param, null, "requestParkList");
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        // Replies with any other tag are left to the base class only.
        if (tag.equals("requestParkList")) {
            closeDialog();
            try {
                // A reply without a "list" array, or an item missing a key, throws JSONException,
                // which is only logged here.
                JSONArray array = obj.getJSONArray("list");
                updateBySiteCodefindCar(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void handError(Object tag, String errorInfo) {
        super.handError(tag, errorInfo);
        if (tag.equals("requestParkList")) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    private void updateBySiteCodefindCar(JSONArray array) throws JSONException {
        int size = array.length();
        if (size != 0) {
            // Example: after pages 1 and 2 have loaded, mCurrentPage is 2. A further load-more
            // requests page 3 and, if rows come back, sets the counter to 3. A refresh drops
            // everything and returns to 1.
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
                // Every field is read with getString, so an item lacking any of these keys throws
                // and ends the loop.
                map.put("memo", obj.getString("memo"));
                map.put("spaceNO", obj.getString("spaceNO"));

                map.put("parkingType", obj.getString("parkingType"));
                map.put("site_code", obj.getString("site_code"));
                map.put("isCharge", obj.getString("isCharge"));

                map.put("merchantId", obj.getString("merchantId"));
                map.put("spaceId", obj.getString("spaceId"));
                map.put("PStatus", obj.getString("PStatus"));
                map.put("siteName", obj.getString("siteName"));
                map.put("imgUrl", obj.getString("imgUrl"));
                map.put("isPrice", obj.getString("isPrice"));
                data.add(map);
            }
            parkListAdapter.notifyDataSetChanged();

            // Example: with mPrePageCount at 7, a page of 4 locks disables pull-to-load, while a
            // full page of 7 leaves it on. Refresh stays available.
            if (size < mPrePageCount) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(true);
            } else {
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
            }
        } else {
            // Empty page: a refresh empties the list and shows the no-free-space toast, while a
            // load-more keeps the rows and shows the end-of-list toast. Load-more is switched off
            // in both cases.
            if (mIsRefresh) {
                data.clear();
                parkListAdapter.notifyDataSetChanged();
                mCurrentPage = 1;
                mListView.stopRefresh();
                T.showShort(ParkListActivity.this, "该停车场没有空闲车位了");
            } else {
                mListView.stopLoadMore();
                T.showShort(ParkListActivity.this, "已经到底了.");
            }

            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of data indices, so position 1 reads data[0].
        int i = position - 1;
        // An isPrice of "0" marks a lock with no bound parking plan: only a toast is shown and
        // nothing is launched. Any other value opens the reservation screen.
        if (data.get(i).get("isPrice").equals("0")) {
            T.showShort(ParkListActivity.this, "该地锁没有绑定停车套餐");
        } else {
            Intent intent = new Intent(ParkListActivity.this, ParkReservationsActivity.class);
            intent.putExtra("spaceId", data.get(i).get("spaceId").toString());
            intent.putExtra("merchantId", data.get(i).get("merchantId").toString());
            intent.putExtra("site_code", data.get(i).get("site_code").toString());
            // The lock's spaceNO, not the site name, is sent under the "siteName" extra.
            intent.putExtra("siteName", data.get(i).get("spaceNO").toString());
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        requestParkList(1);
    }

    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        // Asks for the page after the last merged one. mCurrentPage only moves when that reply
        // brings rows.
        requestParkList(mCurrentPage+1);
    }
}
