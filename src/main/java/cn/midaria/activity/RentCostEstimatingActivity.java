/*
 * Estimates the rental cost of a trip that starts at a site passed in the launch Intent. A list of
 * route points has fixed roles counted from its end: the second-to-last row picks a site from the
 * home-loaded sites, the last row holds the departure time, and other rows except position 0 open
 * an address picker. Every pick, from onActivityResult or the time picker, calls planRoute. If
 * walkingDuration is still 0, planRoute plans a walk from the device location to the site first,
 * and that callback starts the driving plan through all filled points. The driving distance and a
 * minute count go to getCostEstimate, whose reply fills the price rows. The adapter items,
 * clickedIndex, spareRows, the walking figures and timeSelected are the state shared across these
 * callbacks.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.SiteAdapter;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.ListModeActivity;
import cn.midaria.bean.HomeSitesResponse;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.CostEstimateResult;
import cn.midaria.bean.SitePoint;
import cn.midaria.util.EventTracker;
import cn.midaria.util.StringUtil;
import cn.midaria.util.TimeUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.map.MapData;
import cn.midaria.util.map.RoutePlanner;
import cn.midaria.widget.timepicker.TimePickerDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 租金预估
 */

public class RentCostEstimatingActivity extends BaseActivity {

    /**
     * These are read from the launch extras in inflateView. siteLat and siteLng are 0 when the
     * extra is absent.
     */
    String priceId;
    String merchantId;
    String siteName;
    double siteLat;
    double siteLng;

    @BindView(R.id.lv_cost_estimate)
    ListView listView;
    @BindView(R.id.tv_estimate)
    TextView tvEstimate;
    @BindView(R.id.tv_cost_duration)
    TextView tvCostDuration;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_cost_km)
    TextView tvCostKm;
    @BindView(R.id.tv_km)
    TextView tvKm;
    @BindView(R.id.tv_cost_total)
    TextView tvCostTotal;
    @BindView(R.id.tv_cost_discountDes)
    TextView tvDiscountDes;
    @BindView(R.id.layout_estimate_result)
    LinearLayout layoutResult;
    @BindView(R.id.ic_estimate_help)
    ImageView ivHelp;
    @BindView(R.id.rl_cost_estimate_duration)
    RelativeLayout rlDuration;
    @BindView(R.id.rl_cost_estimate_km)
    RelativeLayout rlKm;
    @BindView(R.id.rl_cost_estimate_start)
    RelativeLayout rlStart;
    @BindView(R.id.tv_cost_start)
    TextView tvCostStart;

    SiteAdapter adapter;
    /**
     * This holds the row a picker was opened for, so onActivityResult writes the picked place into
     * that same row.
     */
    int clickedIndex;

    private TimePickerDialog timePicker;
    /**
     * This is set by each successful estimate and opened by the help icon. It is null until the
     * first estimate succeeds.
     */
    private String helpUrl;
    private SitePoint selectedSite;
    /**
     * This is the row last filled by the address picker, used to prefill the next address search.
     */
    private SitePoint lastSite;
    /**
     * This is in seconds. A value of 0 tells planRoute that the walking leg is still unknown, so
     * the walk is planned before driving.
     */
    private int walkingDuration;
    /**
     * Once this is true, the minute count comes from the chosen departure time instead of the
     * driving duration.
     */
    private boolean timeSelected;
    private int spareCount;
    /**
     * This is in metres. Above 5000 it stops the walking time from being added to the computed
     * departure time.
     */
    private int walkingDistance;
    int spareIndex = 0;
    /**
     * This holds the rows sent to the site list. The returned position indexes into this same
     * list, so it must not change between launch and result.
     */
    private ArrayList<Map<String, Object>> spareRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rent_cost_estimating;
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        priceId = getIntent().getStringExtra("priceId");
        merchantId = getIntent().getStringExtra("merchantId");
        siteName = getIntent().getStringExtra("siteName");
        siteLat = getIntent().getDoubleExtra("siteLat", 0);
        siteLng = getIntent().getDoubleExtra("siteLng", 0);
        // The launching site seeds the adapter.
        SitePoint site = new SitePoint(siteName, siteLat, siteLng);
        adapter = new SiteAdapter(this, site);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are counted from the end, so the site row and the time row stay the
                // last two whatever the adapter's size.
                if (position == adapter.getCount() - 2) {// 备选点
                    clickedIndex = position;
                    // 旧版的列表页选租赁点：传入首页已加载的租赁点，选中的一行以 91 和它的下标返回
                    spareRows = new ArrayList<>();
                    // If the home sites have not loaded, an empty list is sent.
                    if (MapData.homeSitesResponse != null) {
                        for (HomeSitesResponse.HomeSite homeSite : MapData.homeSitesResponse.getSites()) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("site_name", homeSite.getSiteName());
                            row.put("lat", homeSite.getLat());
                            row.put("lng", homeSite.getLng());
                            row.put("useable", homeSite.getUseable());
                            row.put("address", homeSite.getAddress());
                            row.put("isNightReturnCar", homeSite.getIsNightReturnCar());
                            row.put("isNightGetCar", homeSite.getIsNightGetCar());
                            spareRows.add(row);
                        }
                    }
                    Intent intent = new Intent(RentCostEstimatingActivity.this, ListModeActivity.class);
                    // An ArrayList of HashMaps is Serializable, so the whole list travels as one
                    // extra.
                    intent.putExtra("data", spareRows);
                    intent.putExtra("currentTab", 1);
                    intent.putExtra("lat", siteLat);
                    intent.putExtra("lng", siteLng);
                    // Request code 1 is handled by case 1 in onActivityResult, which reads the
                    // returned position into spareRows.
                    startActivityForResult(intent, 1);
                } else if (position == adapter.getCount() - 1) {// 出发时间
                    // The picker opens at the current time on every tap. It must already exist,
                    // which initTimePicker guarantees.
                    timePicker.show(TimeUtil.getCurrentTime());
                } else if (position != 0) {
                    // 出发地不能点击
                    clickedIndex = position;
                    Intent intent = new Intent(RentCostEstimatingActivity.this,
                            AddrsSuggestionWithMapActivity.class);
                    // The search is prefilled with the previous pick. On the first use no location
                    // extras are sent.
                    if (lastSite != null) {
                        intent.putExtra("key_addrs_name", lastSite.getName());
                        intent.putExtra("key_city", lastSite.getCity());
                        intent.putExtra("key_latitude", lastSite.getLat());
                        intent.putExtra("key_longitude", lastSite.getLng());
                    }
                    // Request code 0 is handled by case 0 in onActivityResult, which copies the
                    // name, city and coordinates into the clicked row.
                    startActivityForResult(intent, 0);
                }
            }
        });

        tvEstimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged first, then the screen closes and control returns to the
                // previous screen.
                EventTracker.onEvent(RentCostEstimatingActivity.this, "evt_usecar_now");
                finish();
            }
        });

        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RentCostEstimatingActivity.this, WebActivity.class);
                intent.putExtra("title", getString(R.string.title_cost_estimate_info));
                // helpUrl is null here until an estimate has succeeded.
                intent.putExtra("url", helpUrl);
                startActivity(intent);
            }
        });

        // This must run before any tap on the time row, because that tap calls timePicker.show.
        initTimePicker();
    }

    /**
     * 初始化路线
     */
    public void planRoute() {
        //如果还木有选择终点站，则不进行路线规划
        if (TextUtils.isEmpty(adapter.getItem(adapter.getCount() - 2).getName())) {
            // This returns before showLoading, so no loading state is left open.
            return;
        }
        showLoading();
        // The nodes are rebuilt from scratch on each call, so points from an earlier plan do not
        // linger.
        planNodes.clear();

        for (int i = 0; i < adapter.getCount(); i++) {
            SitePoint item = adapter.getItem(i);
            // Rows without a name or with a zero coordinate are dropped, such as a middle row
            // never picked. The driving route therefore passes only filled points, in list order.
            if (TextUtils.isEmpty(item.getName()) || item.getLat() == 0 || item.getLng() == 0) {
                continue;
            }
            PlanNode node = PlanNode.withLocation(new LatLng(item.getLat(), item.getLng()));
            planNodes.add(node);
        }
        // When the walk is planned first, its callback starts the driving plan. Either way one
        // driving plan runs per call.
        if (walkingDuration == 0) {
            planRouteFromCurrent();
            return;
        }
        planRouteByNodes();
    }

    /**
     * Filled by planRoute and read by planRouteByNodes, this list holds the route points.
     */
    ArrayList<PlanNode> planNodes = new ArrayList<>();

    public void planRouteByNodes() {
        // The result arrives in routeListener.onGetDrivingRouteResult.
        RoutePlanner.planDrivingRoute(planNodes, routeListener);
    }

    public void planRouteFromCurrent() {
        // The walk runs from the device's current location to the launching site's coordinates.
        RoutePlanner.planWalkingRoute(PlanNode.withLocation(MyApplication.getInstance().getLocation()),
                PlanNode.withLocation(new LatLng(siteLat, siteLng)),
                routeListener);
    }

    private OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            if (result.getRouteLines() != null) {
                // Only the first route line is used. When no route lines arrive, driving is planned
                // without the walk.
                walkingDistance = result.getRouteLines().get(0).getDistance();
                // Both values come from the first route line: distance in metres and duration in
                // seconds, as the minute division below relies on.
                walkingDuration = result.getRouteLines().get(0).getDuration();

                Log.d("算路", "onGetWalkingRouteResult: 步行🚫" + walkingDuration + "秒");
            }
            // Driving is planned even when the walk failed. walkingDuration then stays 0, so the
            // next planRoute tries the walk again.
            planRouteByNodes();
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // On failure, loading is dismissed and a toast is shown. Any earlier result panel
            // stays as it was.
            if (result.getRouteLines() == null) {
                dismissLoading();
                ToastUtil.show("算路失败");
            } else {
                int distance = result.getRouteLines().get(0).getDistance();
                int duration = result.getRouteLines().get(0).getDuration();
                Log.d("算路", "onGetDrivingRouteResult: " + duration);
                // 获取价格接口
                String km = StringUtil.formatDecimal((double) distance / 1000);
                String startTime = adapter.getItem(adapter.getCount() - 1).getName();
                long minute;
                if (timeSelected) {
                    // 选择了出发时间，使用出发时间的分钟数
                    long time = TimeUtil.parseTime(startTime) - System.currentTimeMillis();
                    // This gives the milliseconds until departure divided by 60000. For example, a
                    // departure 90 minutes away gives 5,400,000 ms, which becomes 90. A time
                    // already past gives a negative count.
                    minute = time / 1000 / 60;
                } else {
                    // 使用驾车的时间的分钟数
                    minute = duration / 60;
                    // 还要更新出发时间
                    long nowMills = System.currentTimeMillis();
                    // The departure time is now plus driving plus walking seconds, with walking
                    // dropped when the walk exceeds 5000 m. For example, a 1200 s drive and a 600
                    // s, 800 m walk give now plus 30 minutes.
                    String timeStr = TimeUtil.formatTime(nowMills + duration * 1000 + (walkingDistance > 5000 ? 0 : walkingDuration) * 1000);
                    // timeSelected stays false here, so later plans keep recomputing this
                    // displayed time.
                    adapter.getItem(adapter.getCount() - 1).setName(timeStr);
                    adapter.notifyDataSetChanged();
                }
                MyApplication.getDataManager().getCostEstimate(RentCostEstimatingActivity.this, priceId, km, minute + "",
                        merchantId, new BaseCallback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                dismissLoading();
                                // The response is cast to CostEstimateResult, so getCostEstimate
                                // must deliver that type on success.
                                CostEstimateResult.EstimateDetail detail = ((CostEstimateResult) response).getData();
                                helpUrl = detail.getInfoUrl();
                                // When the total is below the start price, only the start-price
                                // row is shown and the total shows the start price. For example, a
                                // total of "8.5" against a start price of "10" shows ¥ 10. Both
                                // strings must parse as numbers or parseDouble throws.
                                if (Double.parseDouble(detail.getTotalPrice()) < Double.parseDouble(detail.getStartPrice())) {
                                    rlDuration.setVisibility(View.GONE);
                                    rlKm.setVisibility(View.GONE);
                                    rlStart.setVisibility(View.VISIBLE);
                                    tvCostStart.setText(detail.getStartPrice() + "元");
                                    tvCostTotal.setText("¥ " + detail.getStartPrice());
                                } else {
                                    rlDuration.setVisibility(View.VISIBLE);
                                    rlKm.setVisibility(View.VISIBLE);
                                    rlStart.setVisibility(View.GONE);
                                    tvCostKm.setText(detail.getKmCost() + "元");
                                    tvKm.setText("里程：" + detail.getKm() + "公里");
                                    tvCostDuration.setText(detail.getDurationCost() + "元");
                                    tvDuration.setText("时长：" + detail.getDuration() + "分钟");
                                    tvCostTotal.setText("¥ " + detail.getTotalPrice());
                                }

                                String discountDes = detail.getDiscountDes();
                                if (!TextUtils.isEmpty(discountDes)) {
                                    tvDiscountDes.setVisibility(View.VISIBLE);
                                    tvDiscountDes.setText(discountDes);
                                } else {
                                    tvDiscountDes.setVisibility(View.GONE);
                                }
                                // The result panel is revealed only once an estimate succeeds.
                                layoutResult.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void showErrorMessage(BaseResponse response) {
                                super.showErrorMessage(response);
                                // Loading is dismissed after the base error handling on both
                                // failure paths.
                                dismissLoading();
                            }

                            @Override
                            public void showNetworkError(String title, String errmsg) {
                                super.showNetworkError(title, errmsg);
                                dismissLoading();
                            }
                        });
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result code is accepted for both requests. Per the comment above, 91 is what the
        // site list returns.
        if (resultCode == RESULT_OK || resultCode == 91) {
            // The row is the one recorded in clickedIndex at tap time. The picked data is written
            // straight into it.
            selectedSite = adapter.getItem(clickedIndex);
            switch (requestCode) {
                case 0:
                    // This case reads data without a null check, so the picker must return an
                    // Intent with these extras.
                    selectedSite.setName(data.getStringExtra("key_addrs_name"));
                    selectedSite.setCity(data.getStringExtra("key_city"));
                    selectedSite.setLat(data.getDoubleExtra("key_latitude", 0));
                    selectedSite.setLng(data.getDoubleExtra("key_longitude", 0));
                    // lastSite refers to the same object as the row, so later edits to that row
                    // also change the next prefill.
                    lastSite = selectedSite;
                    planRoute();
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A missing position extra falls back to index 0, the first site.
                    Map<String, Object> row = spareRows.get(data.getIntExtra("position", 0));
                    selectedSite.setName((String) row.get("site_name"));
                    // The casts require the stored values to be a boxed Double and a String. This
                    // path sets neither a city nor lastSite.
                    selectedSite.setLat((Double) row.get("lat"));
                    selectedSite.setLng((Double) row.get("lng"));
                    adapter.notifyDataSetChanged();
                    planRoute();
                    break;
            }
        }
    }

    private void initTimePicker() {

        // The picker's range runs from now to one year ahead. The L suffix keeps 365×24×3600×1000
        // = 31,536,000,000 ms in long, since it exceeds the int range.
        timePicker = new TimePickerDialog(this, new TimePickerDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(String time, String date, String clock) {
                // The chosen time text goes into the last row, which is where
                // onGetDrivingRouteResult parses it back.
                RentCostEstimatingActivity.this.adapter.getItem(adapter.getCount() - 1).setName(time);
                adapter.notifyDataSetChanged();
                // This flag is set before planRoute, so the new estimate uses the chosen time.
                timeSelected = true;
                planRoute();
            }

        }, TimeUtil.getCurrentTime(), TimeUtil.formatTime(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        timePicker.setShowTime(true);
        timePicker.setLoop(false);
    }
}
