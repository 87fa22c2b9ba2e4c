/*
 * Shows the user's usable car coupons for a given merchant and order, and returns the one tapped
 * to the caller. onCreate binds the list, reads merchantId and orderId from the launching intent,
 * then posts the query. handSuccess rebuilds the shared data list that the adapter was built on
 * and notifies the adapter, and pull-to-refresh repeats the same request. Tapping a row sends its
 * name, balance, id and type back with result code 91 and closes the screen.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.SelectCouponAdapter;
import cn.midaria.app.fragment.CarRentalOrderFragment;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarCouponActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    private XListView mListView;
    private TextView mTitle;
    private SelectCouponAdapter adapter;
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private static final String URL_COUPON = "https://api2.carshare.example/api/coupon/newQueryUseCarCouponById.htm";
    private String merchantId;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        // Registered by name with ActivityTaskManager so it can be looked up from elsewhere.
        ActivityTaskManager.getInstance().putActivity("SelectCarCouponActivity", this);
        initView();
        initData();
        requestCoupon();
    }

    public void initView()
    {
        mListView=(XListView)this.findViewById(R.id.listView1);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Only pull-to-refresh is enabled, so onLoadMore below has nothing to do.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.changeState();
        // The adapter keeps this same list, so handSuccess changes data in place instead of
        // replacing it.
        adapter=new SelectCouponAdapter(this, data);
        mListView.setAdapter(adapter);
        mTitle=(TextView)this.findViewById(R.id.textVew2);

    }

    public void initData()
    {
        mTitle.setText("优惠劵");
        if(getIntent()!=null)
        {
            // An absent extra comes back as null and is then posted as a null value.
            merchantId=getIntent().getStringExtra("merchantId");
            orderId=getIntent().getStringExtra("orderId");
        }

    }


    public void requestCoupon() {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customerId", (String)SPUtils.get(this, "userId", ""));
        hashMap.put("merchantId",merchantId);
        hashMap.put("orderId",orderId);
        // Both customerId and the token come from stored preferences, and each defaults to an
        // empty string when nothing is stored.
        post(URL_COUPON, hashMap,(String)SPUtils.get(this, "userToken", ""), "requestCoupon");
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        try {
            // Cleared first so a refresh replaces the rows rather than appending. Every field is
            // read with getString, so an item missing any key throws, which ends the loop and
            // skips the notify below.
            data.clear();
            JSONArray jsonArray = obj.getJSONArray("carCoupon");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("balance", jsonObject.getString("balance"));
                hashMap.put("id", jsonObject.getString("id"));
                hashMap.put("couponType", jsonObject.getString("couponType"));
                hashMap.put("toDate", jsonObject.getString("toDate"));
                hashMap.put("couponName", jsonObject.getString("couponName"));
                hashMap.put("describe", jsonObject.getString("describe"));
                hashMap.put("status", jsonObject.getString("status"));
                data.add(hashMap);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        requestCoupon();
        // The refresh indicator is stopped right after the request is issued, not when its
        // response arrives.
        mListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is shifted down by one, so position 1 reads data index 0 and
        // position 3 reads index 2.
        int i=position-1;
        Intent intent=new Intent(this, CarRentalOrderFragment.class);
        intent.putExtra("conponName",data.get(i).get("couponName").toString());
        intent.putExtra("balance",data.get(i).get("balance").toString());
        intent.putExtra("id",data.get(i).get("id").toString());
        intent.putExtra("couponType",data.get(i).get("couponType").toString());
        // The caller checks result code 91. The coupon name travels under the extra key
        // "conponName", spelled as shown.
        setResult(91,intent);
        finish();

    }
}
