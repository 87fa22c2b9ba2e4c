/*
 * Shows one paid car-rental order. It copies the plate number, order id, car id and a share flag
 * from the launching intent, then sends two independent requests: one for the order detail, which
 * fills the price, site and time views, and one for the car photos, which feed a horizontal
 * picture list. When the share flag is present and the loaded order reports a red-page flag of
 * "1", a tappable share image pops up. Tapping it requests share content and opens
 * ShareDialogActivity. With the flag present, leaving the screen closes the grouped activities and
 * opens the order tabs instead.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.CarPicAdapter;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.CarPicListResponse;
import cn.midaria.bean.OrderDetail;
import cn.midaria.bean.RentOrder;
import cn.midaria.model.ShareInfo;
import cn.midaria.model.ShareInfoResponse;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.Md5Util;
import cn.midaria.util.StringUtil;
import cn.midaria.util.TimeUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.OrderDetailPopup2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情(租车)
 */
public class OrderDetailsRentCarActivity extends BaseActivity {

    private TextView plateNumberView;

    private LinearLayout mainLayout;
    private TextView carTypeView;

    private TextView costTotalView;
    private TextView couponMoneyView;
    private TextView savingMoneyView;
    private TextView payTotalView;

    private TextView payPenaltyView;

    private TextView getCarSiteView;
    private TextView getCarTimeView;
    private TextView returnCarSiteView;
    private TextView returnCarTimeView;

    private RecyclerView carPicsRecycler;
    private CarPicAdapter carPicAdapter;
    /**
     * Holds the photo URLs from loadCarPics. Each successful response appends to it and nothing
     * here clears it, so the adapter receives every URL gathered so far.
     */
    private List<String> carPicUrls = new ArrayList<String>();

    /**
     * The intent fields default to empty strings, so a missing extra is sent to the server as ""
     * in the request maps rather than as null.
     */
    private String plateNumber = "";
    private String carId = "";
    private String orderId = "";
    /**
     * Any non-empty value switches on the post-payment behaviour: the share popup check after
     * loading and the redirect to the order tabs on leaving.
     */
    private String payRedPageFlag="";


    /**
     * Set only when the detail request succeeds. Until then the detail popup is built with null.
     */
    private RentOrder rentOrder;
    private OrderDetail orderDetail;


    private CheckBox couponCheckBox;
    private CheckBox savingCheckBox;
    private TextView showDetailView;
    /**
     * Stays as the layout defines it unless the order carries a non-empty remark.
     */
    TextView payHideView;//订单备注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are copied before super.onCreate runs, and onViewCreated later reads orderId
        // and carId for its requests.
        if(getIntent().hasExtra("plateNumber")){
            plateNumber =  getIntent().getStringExtra("plateNumber");
        }

        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }

        if (getIntent().hasExtra("carId")) {
            carId = getIntent().getStringExtra("carId");
        }

        if (getIntent().hasExtra("payredpageflag")) {
            payRedPageFlag = getIntent().getStringExtra("payredpageflag");
        }

        super.onCreate(savedInstanceState);
        // Joins the activity group so that ActivityStack.finishGroupActivities can close this
        // screen together with the others in the group.
        ActivityStack.addGroupActivity(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_rent_history;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        // This screen finishes first. Only when the share flag is set are the rest of the group
        // cleared and the order tabs opened with key "0".
        finish();
        if(!TextUtils.isEmpty(payRedPageFlag)){
            ActivityStack.finishGroupActivities();
            Intent intentOrder = new Intent(this,OrderTabActivity.class);
            intentOrder.putExtra("key","0");
            startActivity(intentOrder);
        }

    }

    @Override
    public void onBackPressed() {
        // Mirrors onNavigationClick, with super.onBackPressed doing the finishing.
        super.onBackPressed();
        if(!TextUtils.isEmpty(payRedPageFlag)){
            ActivityStack.finishGroupActivities();
            Intent intentOrder = new Intent(this,OrderTabActivity.class);
            intentOrder.putExtra("key","0");
            startActivity(intentOrder);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void inflateView() {
        super.inflateView();
        plateNumberView = (TextView) findViewById(R.id.tvCarNum);

        carTypeView = (TextView) findViewById(R.id.tvCarType);


        costTotalView = (TextView) findViewById(R.id.tvCostTotal);
        couponMoneyView = (TextView) findViewById(R.id.tvPayCouponMoney);

        savingMoneyView = (TextView) findViewById(R.id.tvPaySavingMoney);
        couponCheckBox = (CheckBox) findViewById(R.id.rbCheckCoupon);
        // Both check boxes are hidden because this screen only displays amounts that are already
        // settled.
        couponCheckBox.setVisibility(View.GONE);
        savingCheckBox = (CheckBox) findViewById(R.id.rbCheckSaving);
        savingCheckBox.setVisibility(View.GONE);

        getCarSiteView = (TextView) findViewById(R.id.tv_get_car_site);
        getCarTimeView = (TextView) findViewById(R.id.tv_get_car_time);

        carPicsRecycler = (RecyclerView) findViewById(R.id.recy_car_pics);

        returnCarSiteView = (TextView) findViewById(R.id.tv_return_car_site);
        returnCarTimeView = (TextView) findViewById(R.id.tv_return_car_time);

        payTotalView = (TextView) findViewById(R.id.tvPayTotal);

        payPenaltyView = (TextView) findViewById(R.id.tvPayPenalty);

        mainLayout = (LinearLayout) findViewById(R.id.main);

        showDetailView = (TextView)findViewById(R.id.tvShowDetail);
        payHideView = (TextView)findViewById(R.id.tvPayHide);

        showDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click with the current rentOrder, so it shows
                // whatever detail has loaded by then.
                OrderDetailPopup2 orderDetailPopup = new OrderDetailPopup2(OrderDetailsRentCarActivity.this, rentOrder);

                orderDetailPopup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Puts 10dp of spacing between the car photos, converted to pixels for this device, in a
        // list that scrolls horizontally.
        int picSpacing = DensityUtil.dp2px(this, 10.0F);
        carPicsRecycler.addItemDecoration(new CarPicAdapter.SpaceItemDecoration(picSpacing));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        carPicsRecycler.setLayoutManager(linearLayoutManager);
        carPicAdapter = new CarPicAdapter(this);
        carPicsRecycler.setAdapter(carPicAdapter);

        toolbar.setTitle("订单详情");
        // The detail and photo requests are fired back to back without waiting on each other, so
        // their callbacks may arrive in either order.
        loadOrderDetail(orderId);

        loadCarPics();
    }


    public void loadOrderDetail(String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("customerId", UserSession.getInstance().getUserId());
        hashMap.put("orderId", orderId);
        // The request always asks for red-share data ("1"). The popup check further down reads the
        // red-page flag from the result.
        hashMap.put("redShareFlag", "1");

        showLoading();
        MyApplication.getDataManager().getPaidOrderDetail(this, hashMap,
                new BaseCallback() {
                    @Override
                    public void showNetworkError(String code, String message) {
                        dismissLoading();
                    }

                    @Override
                    public void showErrorMessage(BaseResponse baseResponse) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        dismissLoading();
                        // Only a success status fills the screen. The cast works because
                        // RentOrder.class is the response type passed to the call. On network or
                        // server errors the loading indicator is dismissed and the views keep
                        // their layout defaults.
                        if (baseResponse.getStatus().isSuccess()) {
                            rentOrder = (RentOrder) baseResponse;
                            orderDetail = rentOrder.getOrderDetail();
                            fillOrderDetail(orderDetail);

                            //分享红包
                            if(!TextUtils.isEmpty(payRedPageFlag)){

                                String redPageFlag = orderDetail.getRedPageFlag();

                                // Writing "1".equals keeps a null red-page flag from throwing, and
                                // a null flag simply skips the popup.
                                if("1".equals(redPageFlag)){
                                    showSharePopup();

                                }
                            }
                        }
                    }
                }, RentOrder.class);
    }

    private void showSharePopup(){
        LinearLayout linearLayout = new LinearLayout(this);

        final ImageView imageView = new ImageView(this);

        imageView.setImageResource(R.drawable.pic_share);

        linearLayout.addView(imageView);

        // The window is focusable and wraps the share image.
        final PopupWindow popupWindow = new PopupWindow(linearLayout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // A non-null background lets the popup be dismissed by an outside touch or the back key on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        linearLayout.setFocusable(true);

        popupWindow.setTouchable(true);

        linearLayout.setFocusableInTouchMode(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap closes the popup and then starts the share request for this order.
                if(popupWindow != null)
                {

                    popupWindow.dismiss();

                    shareOrder(orderId);
                }
            }
        });

        // Centres the popup over the main layout, which has to be attached by the time the detail
        // callback arrives.
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);


    }

    private void fillOrderDetail(OrderDetail orderDetail) {
        // A null detail leaves every view untouched.
        if (orderDetail != null) {
            // The plate number comes from the intent, not from the response.
            plateNumberView.setText(plateNumber);

            String remark = orderDetail.getRemark();

            if(!TextUtils.isEmpty(remark)){
                payHideView.setVisibility(View.VISIBLE);
                payHideView.setText(remark);
            }

            String totalCost = orderDetail.getTotalCost();

            StringBuilder totalCostBuilder  = new StringBuilder();

            // The total goes through parseAmount before formatting. For example, "128.5" becomes
            // 128.5, is formatted by StringUtil.formatMoney, and ends up between "合计  " and "元".
            // An unparseable total is shown as the formatted zero.
            totalCostBuilder.append("合计  ").append(StringUtil.formatMoney(parseAmount(totalCost))).append("元");

            costTotalView.setText(totalCostBuilder);

            // Coupon and saving amounts are inserted exactly as returned, with no parsing or
            // formatting, between "-" and "元".
            couponMoneyView.setText("-"+orderDetail.getCouponMoney() +"元");
            savingMoneyView.setText("-"+orderDetail.getSavingMoney()+"元");
            StringBuilder payTotalBuilder = new StringBuilder();
            payTotalBuilder.append("实付").append(StringUtil.formatMoney(parseAmount(orderDetail.getPayTotal()))).append("元");
            payTotalView.setText(payTotalBuilder.toString());

            getCarSiteView.setText(orderDetail.getGetCarSite());
            getCarTimeView.setText(orderDetail.getGetCarTime());
            returnCarSiteView.setText(orderDetail.getReturnCarSite());
            returnCarTimeView.setText(orderDetail.getReturnCarTime());
            carTypeView.setVisibility(View.VISIBLE);
            // Car type and model are joined with no separator.
            carTypeView.setText(orderDetail.getCarType() + orderDetail.getCarModel());

        }
    }

    /**
     * Converts server amount text to a Double, falling back to 0 for null, empty, the literal
     * "null" or any text Double.parseDouble rejects. For example, "12.50" gives 12.5 and "abc"
     * gives 0.0.
     */
    private Double parseAmount(String str){
        Double d = 0d;
        if(TextUtils.isEmpty(str)){
            d = 0d;

        }else if(str.equals("null")){
            d = 0d;

        }else {
            try{
                d = Double.parseDouble(str);
            }catch (Exception ex){
                d = 0d;
            }

        }
        return d;
    }

    /**
     * Rounds half-up to two decimals from the exact binary value of d. For example, 2.675 is
     * stored as slightly less than 2.675, so the result is 2.67.
     */
    private Double formatAmount(Double d){
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Builds the share request for an order. The token is an MD5 of "app" plus the guid,
     * lowercased, with the current timestamp appended and hashed again, then lowercased once more.
     */
    private void shareOrder(final String orderId){

        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("ruleCode", "order");
        hashMap.put("serviceId", orderId); //订单Id

        hashMap.put("sysName", "app"); //系统标识
        hashMap.put("customerId", UserSession.getInstance().getUserId());

        String guid = "YOUR_APP_GUID";

        String md5Guid = "app" + guid;
        md5Guid = Md5Util.encode(md5Guid);
        md5Guid = md5Guid.toLowerCase();
        String token = md5Guid + TimeUtil.getTimestamp();

        token = Md5Util.encode(token).toLowerCase();

        hashMap.put("token",token);

        // Network failures are ignored silently, while server errors show their status message as
        // a toast.
        MyApplication.getDataManager().redEnvelopeShare(this,hashMap,new BaseCallback() {
            @Override
            public void showNetworkError(String code, String message) {

            }

            @Override
            public void showErrorMessage(BaseResponse baseResponse) {

                ToastUtil.show(OrderDetailsRentCarActivity.this, baseResponse.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                ShareInfoResponse shareInfoResponse = (ShareInfoResponse) baseResponse;

                // A response without share info opens nothing.
                if(shareInfoResponse.getShareInfo()!=null){

                    ShareInfo payShareInfo = shareInfoResponse.getShareInfo();

                    Intent intent = new Intent(OrderDetailsRentCarActivity.this,ShareDialogActivity.class);
                    intent.putExtra("content",payShareInfo.getContent());
                    intent.putExtra("imgUrl",payShareInfo.getImgUrl());
                    intent.putExtra("title",payShareInfo.getTitle());
                    // Both the Sina and WeChat extras carry the same URL. The order id is passed
                    // along with the share texts and image.
                    intent.putExtra("urlSina",payShareInfo.getUrl());
                    intent.putExtra("urlWX",payShareInfo.getUrl());
                    intent.putExtra("AnimationTag","0");
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);
                }
            }

        },ShareInfoResponse.class);

    }

    /**
     * Requests the photos for this car and order. Unlike the detail request, it shows no loading
     * indicator.
     */
    public void loadCarPics() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("customerId", UserSession.getInstance().getUserId());
        hashMap.put("carId", carId);
        hashMap.put("orderId",orderId);

        MyApplication.getDataManager().getCarImagesOrder(this, hashMap,
                new BaseCallback() {
                    @Override
                    public void showNetworkError(String code, String message) {
                        // Only network failures are reported to the user. Server error responses
                        // are ignored.
                        ToastUtil.show(OrderDetailsRentCarActivity.this, message);
                    }

                    @Override
                    public void showErrorMessage(BaseResponse baseResponse) {
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.getStatus().isSuccess()) {
                            CarPicListResponse carPicListResponse = (CarPicListResponse) baseResponse;
                            // An empty photo list hides the picture row. Otherwise each picture's
                            // URL is appended and the whole list is handed to the adapter.
                            if (carPicListResponse.getCarPics().size() == 0) {
                                carPicsRecycler.setVisibility(View.GONE);
                            } else {
                                for (int i =0;i<carPicListResponse.getCarPics().size();i++){
                                    String picUrl = carPicListResponse.getCarPics().get(i).getPicUrl();
                                    carPicUrls.add(picUrl);
                                }
                                carPicsRecycler.setVisibility(View.VISIBLE);
                                carPicAdapter.setData(carPicUrls);
                            }
                        }
                    }
                }, CarPicListResponse.class);
    }

}
