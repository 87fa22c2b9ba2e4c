/*
 * Shows the rentable cars of one site in a paged pull-to-refresh list and opens the car
 * reservation screen with the tapped car's details. onCreate only sets up views and reads the
 * intent, and initData starts the first request, with a loading dialog, only when a siteId extra
 * was supplied. Replies tagged "findCarBySiteCode" reach updateBySiteCodefindCar, which turns each
 * JSON car into a map in the data list behind VehiclelistAdapter. onRefresh and onLoadMore set
 * mIsRefresh before requesting, and that flag decides whether the reply replaces or extends the
 * rows.
 */
package cn.midaria.app.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.VehicleReservationsActivity;
import cn.midaria.app.adapter.VehiclelistAdapter;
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

public class VehicleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private final static String URL_GETPRICE = "https://api.leasing.example/api/price/getPrice.htm";
    private final static String URL_MITESITE = "https://api.leasing.example/api/MiteSite/findCarBySiteCode.htm";

    private XListView mListView;
    private VehiclelistAdapter mVehicleListAdapter;
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Holds -1 when the launching intent carried no siteId extra; in that case initData sends no
     * request.
     */
    private int siteId;
    private String schemingGetSiteId;
    private String siteName;
    private TextView mSiteName;

    /**
     * These fields are filled from the tapped row in onItemClick just before being copied into the
     * launch bundle. They hold nothing before the first tap.
     */
    private String merchantId;
    private String carId;
    private String manufacturerName;
    private String carTypeName;
    private String carNumber;
    private String mLittleImage;
    private String littleImgs;
    private boolean hasDevice;
    private double lat;
    private double lng;


    /**
     * Starts true, so the reply to the first request is handled as a refresh that clears the list
     * and sets the page to 1.
     */
    private boolean mIsRefresh = true;
    /**
     * A non-empty page with fewer rows than this is taken as the last one and disables
     * pull-to-load.
     */
    private int mPrePageCount = 7;
    /**
     * Last page merged into data. Only a non-empty load-more reply advances it, so a failed or
     * empty load-more retries the same next page.
     */
    private int mCurrentPage = 1;

    public static VehicleListActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        ActivityTaskManager.getInstance().putActivity("VehicleListActivity",
                this);
        initView();
        // initView must run before initData, which sets mSiteName's text and may start a request
        // whose reply fills the adapter's list.
        initData();

    }

    public void initView() {
        mSiteName = ((TextView) findViewById(R.id.siteName));
        mListView = (XListView) findViewById(R.id.avl_listView);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        data = new ArrayList<HashMap<String, Object>>();
        mVehicleListAdapter = new VehiclelistAdapter(this, data, app);
        mListView.setAdapter(mVehicleListAdapter);
    }

    public void initData() {

        Intent it = getIntent();
        if (it != null) {
            siteId = it.getIntExtra("siteId", -1);
            siteName = it.getStringExtra("siteName");
            lat = it.getDoubleExtra("lat", 0);
            lng = it.getDoubleExtra("lng", 0);
        }
        currentActivity = this;
        // No site id: only a toast is shown, the title stays unset and the list stays empty. A
        // later pull-to-refresh would send the request with id -1.
        if (siteId == -1) {
            T.showShort(VehicleListActivity.this, "当前租赁点没有可租车辆!");
        } else {
            requestBySiteCodefindCarFirst();
            mSiteName.setText(siteName);
        }
    }


    /**
     * Sends the same request as requestBySiteCodefindCarFirst but without the loading dialog.
     * Pull-to-refresh and load-more use it, since their own list indicators show progress. The
     * page number decides what comes back.
     */
    public void requestBySiteCodefindCar(boolean isRefresh, int currentPage) {
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("id", String.valueOf(siteId));
        param.put("customerId", (String) SPUtils
                .get(this, "userId", ""));
        param.put("user_token", (String) SPUtils
                .get(this, "userToken", ""));
        param.put("currentPage", String.valueOf(currentPage));
        post(URL_MITESITE, param, null, "findCarBySiteCode");
    }

    /**
     * 第一次获取数据时候，需要提示正在加载中
     */
    public void requestBySiteCodefindCarFirst() {
        // The dialog is closed in handSuccess when the tagged reply arrives.
        showLoadingDialog();
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("id", String.valueOf(siteId));
        param.put("customerId", (String) SPUtils
                .get(this, "userId", ""));
        param.put("user_token", (String) SPUtils
                .get(this, "userToken", ""));
        param.put("currentPage", String.valueOf(1));
        post(URL_MITESITE, param, null, "findCarBySiteCode");
    }


    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        if (tag.equals("findCarBySiteCode")) {
            // This also runs for refresh and load-more replies, which opened no dialog.
            closeDialog();
            try {

                // A reply without a "list" array throws JSONException, which is only logged here,
                // so the list does not change.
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
        if (tag.equals("findCarBySiteCode")) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    private void updateBySiteCodefindCar(JSONArray array) throws JSONException {
        int size = array.length();
        if (size != 0) {
            // Non-empty page: a refresh replaces all rows and returns the counter to 1. A
            // load-more appends and advances it, e.g. from 2 to 3 after page 3 arrives.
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
                map.put("carNumber", obj.getString("carNumber"));


                map.put("littleIcon", obj.getString("littleIcon"));
                map.put("littleImgs", obj.getString("littleImgs"));
                map.put("manufacturerName", obj.getString("manufacturerName"));

                map.put("carTypeName", obj.getString("carTypeName"));
                map.put("seatCount", obj.getString("seatCount"));
                map.put("merchantId", obj.getString("merchantId"));
                map.put("describe", obj.getString("describe"));
                map.put("status", obj.getString("status"));
                // The car's "id" is stored under "carId", the key onItemClick reads.
                map.put("carId", obj.getString("id"));
                // isNull is true both when "deviceNO" is absent and when it holds JSON null, so
                // either case gives hasDevice false. This entry is a Boolean, unlike the String
                // values around it.
                if (obj.isNull("deviceNO")){
                    map.put("hasDevice",false);
                }else {
                    map.put("hasDevice",true);
                }

                // getString throws when any of these keys is missing, which ends the loop for the
                // rest of the page.
                map.put("surplusKms", obj.getString("surplusKms"));
                data.add(map);
            }
            mVehicleListAdapter.notifyDataSetChanged();

            // Example: with mPrePageCount at 7, a page of 3 cars turns pull-to-load off, while 7
            // cars leave it on. Refresh stays enabled either way.
            if (size < mPrePageCount) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(true);
            } else {
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
            }
        } else {
            // Empty page: a refresh clears the list and shows the no-cars toast, while a load-more
            // keeps the rows and shows the end-of-list toast. Load-more is disabled in both cases.
            if (mIsRefresh) {
                data.clear();
                mVehicleListAdapter.notifyDataSetChanged();
                mCurrentPage = 1;
                mListView.stopRefresh();
                T.showShort(VehicleListActivity.this, "该租赁点没有可租车辆");
            } else {
                mListView.stopLoadMore();
                T.showShort(VehicleListActivity.this, "已经到底了.");
            }

            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of data indices, so position 1 reads data[0].
        int i = position - 1;
        merchantId = data.get(i).get("merchantId").toString();
        carId = data.get(i).get("carId").toString();
        carNumber = data.get(i).get("carNumber").toString();
        mLittleImage = data.get(i).get("littleImgs").toString();
        manufacturerName = data.get(i).get("manufacturerName").toString();
        littleImgs = data.get(i).get("littleImgs").toString();
        carTypeName = data.get(i).get("carTypeName").toString();
        // The cast holds because updateBySiteCodefindCar always stores hasDevice as a Boolean.
        hasDevice = (Boolean) data.get(i).get("hasDevice");
        Intent intent = new Intent(VehicleListActivity.this, VehicleReservationsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("manufacturerName", manufacturerName);
        bundle.putString("carTypeName", carTypeName);
        bundle.putString("carNumber", carNumber);
        bundle.putString("carId", carId);
        bundle.putString("merchantId", merchantId);
        bundle.putString("mLittleImage", mLittleImage);
        bundle.putString("schemingGetSiteId", schemingGetSiteId);
        bundle.putString("littleImgs", littleImgs);
        // siteId goes in as an int and lat/lng as doubles, so the receiving screen must read them
        // with the matching typed getters.
        bundle.putInt("siteId", siteId);
        bundle.putBoolean("hasDevice",hasDevice);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        requestBySiteCodefindCar(mIsRefresh, 1);
    }

    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        // Requests the page after the last merged one. mCurrentPage only advances once that reply
        // brings rows.
        requestBySiteCodefindCar(mIsRefresh, mCurrentPage + 1);
    }
}
