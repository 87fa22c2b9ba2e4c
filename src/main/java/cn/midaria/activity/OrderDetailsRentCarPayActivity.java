/*
 * Shows the fees of an unpaid car-rental order and takes payment for it. initData fetches the
 * order detail, and showOrderDetail fills the fee, balance, coupon and range views and keeps the
 * fee parts in fields. refreshPayAmounts combines those fields with the chosen coupon and wallet
 * balance whenever either checkbox changes. The confirm button sends a coupon-and-balance-only
 * payment when nothing is left to pay; otherwise it creates a payment record on the server and
 * hands the amount to Alipay or WeChat, depending on the checked channel. Results come back
 * through onPayResult and onActivityResult, which report to the server and open the success or
 * order screens.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.ApiUrls;
import cn.midaria.app.activity.user.SelectCarCouponActivity;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.FeeDetail;
import cn.midaria.bean.FeeDetailHolder;
import cn.midaria.bean.OrderDetailData;
import cn.midaria.bean.pay.PayInfoResponse;
import cn.midaria.pay.AlipayUtils;
import cn.midaria.util.ClickUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.wechat.pay.WxPayer;
import cn.midaria.widget.RentOrderDetailPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * The fee parts and the coupon and balance choices live in fields shared by the click listeners,
 * the server callbacks and the calc helpers. Amounts are yuan held as doubles and rounded with
 * StringUtil.roundMoney before they are shown or sent.
 */
public class OrderDetailsRentCarPayActivity extends MidariaPayActivity {
    /**
     * Stays empty unless the orderId extra is present; it is sent unchanged in every server
     * request this screen makes.
     */
    private String orderId = "";
    //车牌号
    private TextView plateNumberView;
    private String plateNumber = "";
    private TextView totalCostView;
    private TextView couponMoneyView;
    private CheckBox couponCheckBox;
    private TextView balanceMoneyView;
    private CheckBox balanceCheckBox;
    private TextView payTotalView;
    private RelativeLayout balanceLayout;
    private RelativeLayout couponLayout;
    private TextView couponHideView;
    private TextView savingHideView;
    private TextView carTypeView;

    //carId
    private String carId = "";
    private TextView confirmPayButton;

    /**
     * Face value of the coupon picked in the coupon screen. It is reset to zero when the coupon
     * box is unchecked, so refreshPayAmounts then applies no discount.
     */
    private double couponDiscount;

    /**
     * Number of usable coupons from the order detail, shown as the coupon label whenever no coupon
     * is applied.
     */
    private int couponCount = 0;
    /**
     * Fee parts from the last order detail; each is overwritten only when its server string is
     * non-empty. Base plus insurance is the part a coupon can reduce, while extra and service fees
     * are paid in full or from the balance.
     */
    private double baseFee = 0;
    /**
     * Holds extra fee plus supplement fee when the detail carries a supplement.
     */
    private double extraFee = 0;
    private double serviceFee = 0;

    private double insuranceFee = 0;

    //实付金额
    private double payableTotal = 0;
    //用户余额
    private double balanceAmount = 0;
    //扣除的余额
    private double balanceUsed = 0;
    //给服务器传递的优惠券钱数
    private double couponCost = 0;

    /**
     * Coupon ids returned by the picker; sent only while the coupon box is checked, otherwise the
     * string 0 is sent in their place.
     */
    private String couponIds = "";
    //表示没有数据的界面
    private RelativeLayout noDataLayout;
    //正常的界面
    private ScrollView mainScrollView;

    //升价与罚金范围
    private TextView risePriceExplainView;
    private TextView priceRangeView;
    private TextView penaltyRangeView;
    private TextView placeOrderView;
    private TextView showDetailView;
    /**
     * Last order detail response, also handed to the fee breakdown popup; null until the first
     * load succeeds.
     */
    private FeeDetailHolder orderDetailResponse;
    private CheckBox wxCheckBox;
    private CheckBox alipayCheckBox;

    private RelativeLayout wxPayLayout;
    private RelativeLayout alipayLayout;
    //支付方式：1 微信，2 支付宝，-1 未选择
    private int payChannel;
    private TextView penaltyView;
    private Double couponEligibleAmount = 0.0;
    /**
     * Filled by the generated view binder rather than findViewById; made visible only when the fee
     * detail carries a pay hint.
     */
    @BindView(R.id.tvPayHide)
    TextView tvPayHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate is called; a missing extra leaves the empty-string
        // default in place.
        if (getIntent().hasExtra("plateNumber")) {
            plateNumber = getIntent().getStringExtra("plateNumber");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        if (getIntent().hasExtra("carId")) {
            carId = getIntent().getStringExtra("carId");
        }
        super.onCreate(savedInstanceState);
        // Joining the group lets the successful-payment path in onActivityResult close this screen
        // along with the rest of the group through finishGroupActivities.
        ActivityStack.addGroupActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_rent_car_pay;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        finish();
    }

    @Override
    protected void initViews() {
        plateNumberView = (TextView) findViewById(R.id.tvCarNum);
        carTypeView = (TextView) findViewById(R.id.tvCarType);
        couponHideView = (TextView) findViewById(R.id.tvPayCouponHide);
        savingHideView = (TextView) findViewById(R.id.tvPaySavingHide);
        totalCostView = (TextView) findViewById(R.id.tvCostTotal);
        couponLayout = (RelativeLayout) findViewById(R.id.rlSelectCoupon);
        balanceLayout = (RelativeLayout) findViewById(R.id.rlSelectAccount);
        couponMoneyView = (TextView) findViewById(R.id.tvPayCouponMoney);
        couponCheckBox = (CheckBox) findViewById(R.id.rbCheckCoupon);
        balanceMoneyView = (TextView) findViewById(R.id.tvPaySavingMoney);
        balanceCheckBox = (CheckBox) findViewById(R.id.rbCheckSaving);
        payTotalView = (TextView) findViewById(R.id.tvPayTotal);
        confirmPayButton = (TextView) findViewById(R.id.bt_confirm_pay);
        placeOrderView = (TextView) findViewById(R.id.tv_place_an_order);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data_view);
        mainScrollView = (ScrollView) findViewById(R.id.sl_view_main);
        risePriceExplainView = (TextView) findViewById(R.id.tv_rise_in_price_explain_hide);
        priceRangeView = (TextView) findViewById(R.id.tv_price_range_info);
        penaltyRangeView = (TextView) findViewById(R.id.tv_penalty_range_info);

        showDetailView = (TextView) findViewById(R.id.tvShowDetail);
        wxCheckBox = (CheckBox) findViewById(R.id.rb_pay_wx);
        alipayCheckBox = (CheckBox) findViewById(R.id.rb_alipay);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wxpay_view);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay_view);
        penaltyView = (TextView) findViewById(R.id.tvPayPenalty);

        // Reloads the same order; the load callbacks switch between the no-data view and the main
        // view again.
        placeOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetail(orderId);
            }
        });

        confirmPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick flags are ignored, so a quick double tap sends one
                // request. The choice rests on the amount left after coupon and balance: zero or
                // less goes to the wallet-only endpoint, anything above zero goes through a
                // payment channel.
                if (!ClickUtils.isFastClick()) {
                    if (payableTotal > 0){
                        submitPayment();
                    }else{
                        submitFreePayment();
                    }
                }

            }
        });


        // Tapping the row only toggles the box; the box's own listener then recomputes the
        // amounts.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balanceCheckBox.isChecked()) {
                    balanceCheckBox.setChecked(false);
                } else {
                    balanceCheckBox.setChecked(true);
                }
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an applied coupon removes it and also clears the balance, and each
                // change that flips a box runs refreshPayAmounts through that box's listener. With
                // no coupon applied, the tap opens the picker instead, and its result returns to
                // onActivityResult under request code 10001.
                if (couponCheckBox.isChecked()) {
                    couponCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(false);
                } else {
                    Intent intent = new Intent(OrderDetailsRentCarPayActivity.this, SelectCarCouponActivity.class);
                    intent.putExtra("key_wanna_pick_coupon", true);
                    intent.putExtra("key_coupon_type", "1");
                    Bundle startBundle = new Bundle();
                    // couponEligibleAmount is base fee plus insurance fee, the only part a coupon can
                    // discount.
                    startBundle.putString("fillbalance", "" + couponEligibleAmount);
                    startBundle.putString("orderid", orderId);

                    intent.putExtra("key_extras_params", startBundle);
                    // 旧版的租车优惠券选择页按 merchantId、orderId 查可用的券
                    intent.putExtra("merchantId", "");
                    intent.putExtra("orderId", orderId);
                    // 10001 must match the request code checked in onActivityResult, or the chosen
                    // coupon is never applied.
                    startActivityForResult(intent, 10001);
                }

            }
        });

        couponCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On uncheck, the discount is zeroed before the refresh so the refresh drops it.
                // On check, the discount already stored by onActivityResult is applied.
                if (!isChecked) {
                    couponMoneyView.setText(couponCount + "张可用");
                    couponDiscount = 0.00;
                }
                refreshPayAmounts();
            }
        });
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The refresh comes first because the label below shows balanceUsed, which
                // refreshPayAmounts has just updated.
                refreshPayAmounts();
                if (isChecked) {
                    balanceMoneyView.setText("-" + StringUtil.roundMoney(balanceUsed) + "元");

                } else {
                    // Unchecked shows the whole balance, printed as Java formats a double, for
                    // example 50.0.
                    balanceMoneyView.setText("余额" + balanceAmount + "元");

                }
            }
        });
        //点击详细订单详情按钮后出的popup界面
        showDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the breakdown from the last loaded response, centred over the root view.
                new RentOrderDetailPopup(OrderDetailsRentCarPayActivity.this, orderDetailResponse)
                        .showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }
        });

        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two pay rows act as one choice: tapping either clears the other, and tapping
                // the checked one clears it too. That leaves no channel, which submitPayment
                // answers with a prompt to choose one.
                alipayCheckBox.setChecked(false);
                if (wxCheckBox.isChecked()) {
                    wxCheckBox.setChecked(false);
                } else {
                    wxCheckBox.setChecked(true);
                }
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxCheckBox.setChecked(false);
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                } else {
                    alipayCheckBox.setChecked(true);
                }
            }
        });


    }

    /**
     * Settles an order whose payable amount is zero, using only coupon and wallet balance. It
     * sends the coupon ids (or 0), the rounded balance used and the coupon cost, and on success
     * opens the pay success screen. A network error only closes the loading view; a server error
     * also shows the server's message.
     */
    private void submitFreePayment(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        if (couponCheckBox.isChecked()) {
            params.put("couponIds", couponIds);
        } else {
            params.put("couponIds", "0");
        }

        params.put("balance", "" + StringUtil.roundMoney(balanceUsed));
        params.put("couponCost", "" + couponCost);
        params.put("customerId", UserSession.getInstance().getUserId());
        showLoading();
        MyApplication.getDataManager().payNewCarOrderByWalletMoney(this, params, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                Bundle bundle = new Bundle();

                // The price is fixed at 0.00 because no payment channel was used.
                payPrice = "0.00";

                bundle.putString("key_pay_price", payPrice);
                bundle.putString("type", "rent");
                bundle.putString("plateNumber", plateNumber);
                bundle.putString("orderId", orderId);
                bundle.putString("carId", carId);
                IntentHelper.openPaySuccess(OrderDetailsRentCarPayActivity.this, bundle);
            }

            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(OrderDetailsRentCarPayActivity.this, response.getError().getMessage());
            }
        }, BaseResponse.class);
    }
    /**
     * Creates a payment record on the server for the amount still due, then starts the checked
     * channel with the trade number the server returns. The record request is sent before the
     * channel is read, so with no channel checked the request still goes out and only a prompt
     * follows.
     */
    private void submitPayment() {


        Map<String, String> params = new HashMap<String, String>();
        // payFee, balance and couponCost together describe the split. For example, with fees of
        // 100 base, 20 insurance, 10 extra and 5 service, a 30 coupon and a 50 balance,
        // refreshPayAmounts gives payFee 55, balance 50 and couponCost 30.
        params.put("payFee", "" + StringUtil.roundMoney(payableTotal));
        params.put("appClient", "android");
        params.put("appVersion", MyApplication.versionName);
        params.put("subject", "租赁付费");
        params.put("code", "1000");
        params.put("orderId", orderId);
        params.put("customerId", UserSession.getInstance().getUserId());

        if (couponCheckBox.isChecked()) {
            params.put("couponIds", couponIds);
        } else {
            params.put("couponIds", "0");
        }

        params.put("codeDesc", "准备支付");
        params.put("balance", "" + StringUtil.roundMoney(balanceUsed));
        params.put("couponCost", "" + StringUtil.roundMoney(couponCost));
        showLoading();

        MyApplication.getDataManager().addAlipayRecordWithBalance(this, params, new BaseCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                PayInfoResponse payInfoResponse = (PayInfoResponse) response;
                if (payInfoResponse != null) {
                    // The channel is read from the checkboxes when the response arrives, not when
                    // the button was tapped.
                    if (wxCheckBox.isChecked()) {
                        payChannel = 1;
                    } else if (alipayCheckBox.isChecked()) {
                        payChannel = 2;
                    } else {
                        payChannel = -1;
                    }

                    // Outside production the charged price is 0.01 whatever payableTotal is.
                    // payPrice is also what onPayResult later passes to the success screen.
                    if (ApiUrls.isProduction) {
                        payPrice = "" + StringUtil.roundMoney(payableTotal);
                    } else {
                        payPrice = "0.01";
                    }
                    // Both channels are started with this trade number from the server record,
                    // which links the channel payment to that record.
                    outTradeNo = payInfoResponse.getOutTradeNo();

                    switch (payChannel) {
                        case -1:
                            ToastUtil.show(OrderDetailsRentCarPayActivity.this, "请选择支付方式");
                            break;
                        case 2:
                            AlipayUtils.init(OrderDetailsRentCarPayActivity.this);
                            // Alipay also receives the notify URL returned with the server record.
                            AlipayUtils.pay2("租赁付费", "示例平台租赁费用", payPrice, outTradeNo, payInfoResponse.getNotifyUrl(), OrderDetailsRentCarPayActivity.this);
                            break;
                        case 1:
                            WxPayer wxPayer = new WxPayer();
                            // WeChat takes the amount in whole fen, rounded to the nearest fen.
                            // For example, 25.50 becomes 2550 and 0.01 becomes 1.
                            double amount = Double.valueOf(payPrice);
                            // WeChat is started with the prepay id issued together with the server
                            // record.
                            wxPayer.pay(OrderDetailsRentCarPayActivity.this, "租赁付费",
                                    payInfoResponse.getPrepayId(), outTradeNo, "" + Math.round(amount * 100));

                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(OrderDetailsRentCarPayActivity.this, response.getError().getMessage());
            }

        }, PayInfoResponse.class);

    }


    /**
     * Sets the title and starts the first order load as soon as the screen is set up.
     */
    @Override
    protected void initData() {
        super.initData();
        toolbar.setTitle("订单详情");
        loadOrderDetail(orderId);

    }

    /**
     * Copies the fee parts into fields and fills the views, resetting the amount to pay to the
     * full total; coupon and balance are only offered here, not applied. For example, base 100,
     * extra 10, supplement 3, service 5 and insurance 20 give extraFee 13, a total of 138 and a
     * coupon-eligible amount of 120.
     */
    private void showOrderDetail(OrderDetailData orderDetail) {
        FeeDetail feeDetail = orderDetail.getFeeDetail();

        String payHint = feeDetail.getPayHint();
        // The pay hint view is only ever made visible here, never hidden again.
        if(!TextUtils.isEmpty(payHint)){
            tvPayHide.setVisibility(View.VISIBLE);
            tvPayHide.setText(payHint);
        }

        if (!TextUtils.isEmpty(feeDetail.getBaseFee())) {
            baseFee = StringUtil.parseMoney(feeDetail.getBaseFee());
        }
        if (!TextUtils.isEmpty(feeDetail.getExtraFee())) {
            extraFee = StringUtil.parseMoney(feeDetail.getExtraFee());
        }
        if (!TextUtils.isEmpty(feeDetail.getSupplementFee())) {
            // With a supplement present, extraFee becomes extra plus supplement, so
            // refreshPayAmounts charges both; for example, extra 10 and supplement 3 give 13.
            extraFee = StringUtil.parseMoney(feeDetail.getExtraFee()) + StringUtil.parseMoney(feeDetail.getSupplementFee());
        }
        if (!TextUtils.isEmpty(feeDetail.getServiceFee())) {
            serviceFee = StringUtil.parseMoney(feeDetail.getServiceFee());
        }

        if (!TextUtils.isEmpty(feeDetail.getInsuranceFee())) {
            insuranceFee = StringUtil.parseMoney(feeDetail.getInsuranceFee());
        }

        plateNumberView.setText(plateNumber);

        // All five parsed parts are added here, so the total and the initial amount to pay include
        // the supplement, for example 100+10+5+20+3 = 138.
        double totalFee = StringUtil.parseMoney(feeDetail.getBaseFee()) + StringUtil.parseMoney(feeDetail.getExtraFee()) +
                StringUtil.parseMoney(feeDetail.getServiceFee()) + StringUtil.parseMoney(feeDetail.getInsuranceFee()) + StringUtil.parseMoney(feeDetail.getSupplementFee());

        String total = StringUtil.formatMoney(StringUtil.roundMoney(totalFee));
        totalCostView.setText("合计  " + total + "元");

        couponMoneyView.setText("");

        balanceMoneyView.setText("");

        payTotalView.setText("实付 " + total + "元");
        carTypeView.setVisibility(View.VISIBLE);
        carTypeView.setText(feeDetail.getCarBrand() + feeDetail.getCarModel());
        carTypeView.setText(feeDetail.getCarBrand() + feeDetail.getCarModel());

        double base = StringUtil.parseMoney(feeDetail.getBaseFee());
        double insurance = StringUtil.parseMoney(feeDetail.getInsuranceFee());

        // Only base and insurance can be covered by a coupon; for example, 100 base and 20
        // insurance give 120, which is passed to the coupon picker.
        couponEligibleAmount = base + insurance;

        double balance = orderDetail.getBalance();

        // With no positive balance the checkbox is hidden and balanceAmount is zero. Any balance
        // deduction then computes to zero, even though the row can still toggle the hidden box.
        if (balance <= 0.00) {
            balanceCheckBox.setVisibility(View.GONE);
            balanceAmount = 0;

            balanceMoneyView.setText("余额" + balanceAmount + "元");
        } else {
            balanceCheckBox.setVisibility(View.VISIBLE);
            balanceAmount = balance;
            balanceMoneyView.setText("余额" + StringUtil.formatMoney(balanceAmount) + "元");
        }

        couponCount = orderDetail.getCouponCount();
        // The label shows the count either way; the checkbox appears only when at least one coupon
        // is usable.
        if (couponCount > 0) {
            couponCheckBox.setVisibility(View.VISIBLE);
            couponMoneyView.setText(couponCount + "张可用");
        } else {
            couponMoneyView.setText(couponCount + "张可用");
            couponCheckBox.setVisibility(View.GONE);
        }

        // Starts at the undiscounted total and changes only when refreshPayAmounts runs after a
        // coupon or balance change.
        payableTotal = totalFee;

        String penaltyRange = "";
        String priceRange = "";
        // The explanation block shows when either range text is non-empty; a missing key counts as
        // empty.
        Map<String, String> rangeInfo = orderDetail.getRangeInfo();
        if (rangeInfo.containsKey("penaltyRangeInfo")) {
            penaltyRange = rangeInfo.get("penaltyRangeInfo");
        }
        if (rangeInfo.containsKey("priceRangeInfo")) {
            priceRange = rangeInfo.get("priceRangeInfo");
        }
        if (TextUtils.isEmpty(penaltyRange) && TextUtils.isEmpty(priceRange)) {
            risePriceExplainView.setVisibility(View.GONE);
        } else {
            risePriceExplainView.setVisibility(View.VISIBLE);
            priceRangeView.setText(priceRange);
            penaltyRangeView.setText(penaltyRange);
        }
    }

    /**
     * Fetches the unpaid order detail for the current user. On success a non-null detail fills the
     * screen, while a null detail, a network error or a server error switches to the no-data view.
     * Loading is shown before the request and dismissed in every callback.
     */
    public void loadOrderDetail(String orderId) {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderId);

        showLoading();
        MyApplication.getDataManager().getUnpaidOrderDetail(this, params, new BaseCallback() {
            @Override
            public void showNetworkError(String code, String msg) {
                setEmptyViewVisible(true);
                dismissLoading();
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                setEmptyViewVisible(true);
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // Stored before the null check, so the breakdown popup always gets the latest
                // response.
                orderDetailResponse = (FeeDetailHolder) response;
                OrderDetailData orderDetail = orderDetailResponse.getOrderDetail();
                if (orderDetail != null) {
                    setEmptyViewVisible(false);
                    showOrderDetail(orderDetail);
                } else {
                    setEmptyViewVisible(true);
                }
            }
        }, FeeDetailHolder.class);

    }


    /**
     * Two results are handled: request 1001 with RESULT_OK carries a payment status, and request
     * 10001 with result code 91 carries the coupon chosen in the picker. Any other pair of codes
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            boolean payResult = data.getBooleanExtra("key_result_pay_status", false);
            // On success the rent order screen opens with the order extras, and every activity in
            // the group is finished, this one included. On failure, the trade number, code,
            // description and type from the result are reported to the server.
            if (payResult) {
                Intent intent = new Intent(OrderDetailsRentCarPayActivity.this, OrderDetailsRentCarActivity.class);
                intent.putExtra("plateNumber", plateNumber);
                intent.putExtra("orderId", orderId);
                intent.putExtra("carId", carId);
                intent.putExtra("payredpageflag", "succeed");
                startActivity(intent);
                ActivityStack.finishGroupActivities();
            } else {
                String outTradeNo = data.getStringExtra("key_result_out_trade_no");
                String payCode = data.getStringExtra("key_result_pay_code");
                String payDesc = data.getStringExtra("key_result_pay_desc");
                String payType = data.getStringExtra("key_result_pay_type");
                reportPayResult(outTradeNo, payCode, payDesc, payType);
            }
        } else if (requestCode == 10001 && resultCode == 91) {
            couponIds = data.getStringExtra("id");
            // The picker returns the coupon's face value as a string under the key balance.
            couponDiscount = StringUtil.parseMoney(data.getStringExtra("balance"));

            // Checking the coupon box runs refreshPayAmounts with the new discount through its
            // listener. Clearing the balance afterwards recomputes again if it had been checked,
            // leaving the balance unapplied.
            couponCheckBox.setChecked(true);
            balanceCheckBox.setChecked(false);
        }

    }

    /**
     * Sends the details of an unsuccessful payment result so the server can update the record for
     * outTradeNo. Every callback ignores its outcome, so a failed report goes unnoticed.
     */
    private void reportPayResult(String outTradeNo, String payCode, String payDesc, String payType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("outTradeNo", outTradeNo);
        params.put("code", payCode);
        params.put("codeDesc", payDesc);
        params.put("chargeType", payType);
        MyApplication.getDataManager().changeAlipayRecordCode(this, params, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void showNetworkError(String code, String msg) {

            }

            @Override
            public void showErrorMessage(BaseResponse response) {

            }
        }, BaseResponse.class);
    }

    /**
     * Recomputes the amount due from the fee fields, couponDiscount, balanceAmount and the two
     * checkboxes, and updates couponCost, balanceUsed and the labels. The coupon reduces only base
     * plus insurance, and never below zero. Extra and service fees are added after that, and the
     * balance then covers as much of the sum as it can. Example: base 100, insurance 20, extra 10,
     * service 5, coupon 30 and balance 50 give a coupon remainder of 90, a sum of 105,
     * payableTotal 55 and balanceUsed 50. With a balance of 200 instead, payableTotal is 0 and
     * balanceUsed is 105.
     */
    private void refreshPayAmounts() {
        double coupon = couponDiscount;

        double baseOnlyForCoupon = baseFee + insuranceFee;

        // A 150 coupon on a base-plus-insurance of 120 leaves 0 here, so extra and service fees
        // alone remain.
        double couponLeft = calcCouponDeduction(baseOnlyForCoupon, coupon);

        if (balanceCheckBox.isChecked()) {
            payableTotal = calcBalanceDeduction(extraFee + couponLeft + serviceFee, balanceAmount);
            balanceUsed = calcBalanceUsed(extraFee + couponLeft + serviceFee, balanceAmount);

        } else {
            balanceUsed = 0;
            payableTotal = couponLeft + extraFee + serviceFee;
        }

        if (couponCheckBox.isChecked()) {
            // couponCost is the part of the coupon actually used, capped at base plus insurance; a
            // 150 coupon on 120 costs 120.
            couponCost = calcCouponCost(baseOnlyForCoupon, coupon);
        } else {
            couponCost = 0;
        }

        if(couponCheckBox.isChecked()){
            couponMoneyView.setText("-"+couponCost+"元");
        }else{
            couponMoneyView.setText(couponCount + "张可用");
        }

        payTotalView.setText("实付 " + StringUtil.formatMoney(StringUtil.roundMoney(payableTotal)) + "元");

    }

    /**
     * Returns base plus insurance minus the coupon, rounded, or 0 when the coupon covers all of it
     * or more; for example, 120 and 30 give 90, and 120 and 120 give 0.
     */
    private double calcCouponDeduction(double baseOnlyForCoupon, double coupon) {
        double couponLeft = 0;
        if (baseOnlyForCoupon - coupon > 0) {
            couponLeft = baseOnlyForCoupon - coupon;
            couponLeft = StringUtil.roundMoney(couponLeft);
        }
        return couponLeft;
    }

    /**
     * Returns what is still owed after the balance, rounded, or 0 when the balance covers it; 105
     * owed with a balance of 50 gives 55, and with 200 gives 0.
     */
    private double calcBalanceDeduction(double payableTotal, double deposit) {
        double payTotal = 0;
        double payableTotalTmp;
        payableTotalTmp = payableTotal - deposit;
        if (payableTotalTmp > 0) {
            payTotal = payableTotal - deposit;
            payTotal = StringUtil.roundMoney(payTotal);
        }
        return payTotal;
    }

    /**
     * Returns how much balance is spent: the whole balance when it is smaller than the amount
     * owed, otherwise the rounded amount owed, and nothing when nothing is owed. For example, 105
     * owed with a balance of 50 spends 50, and with 200 spends 105.
     */
    private double calcBalanceUsed(double payable, double deposit) {
        double deposiUsed = 0;
        if (payable == 0) {
            deposiUsed = 0;
        } else {
            double left = payable - deposit;
            if (left > 0) {
                deposiUsed = deposit;
            } else {
                deposiUsed = StringUtil.roundMoney(payable);
            }
        }
        return deposiUsed;
    }

    /**
     * Returns the coupon value when it is below base plus insurance, otherwise base plus insurance
     * itself; 30 on 120 gives 30, and 150 on 120 gives 120.
     */
    private double calcCouponCost(double baseOnlyForCoupon, double couponDiscount) {
        double result = 0.00;
        double couponLeft = 0;
        couponLeft = baseOnlyForCoupon - couponDiscount;
        if (couponLeft > 0) {
            result = couponDiscount;
        } else {
            result = baseOnlyForCoupon;
        }
        return result;
    }

    /**
     * Afterwards exactly one of the no-data layout and the main scroll view is visible.
     */
    private void setEmptyViewVisible(Boolean isShowEmptyView) {
        if (isShowEmptyView) {
            noDataLayout.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            mainScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides by the description alone; the success flag is not read. When desc is exactly the
     * success text, the charge is reported with the channel number and the success screen opens
     * with payPrice. Any other desc does nothing here.
     */
    @Override
    public void onPayResult(boolean success, int channel, String code, String desc) {
        if (desc.equals("支付成功")) {
            reportCharge(orderId, "" + channel);
            Bundle bundle = new Bundle();
            bundle.putString("key_pay_price", payPrice);
            bundle.putString("type", "rent");
            bundle.putString("plateNumber", plateNumber);
            bundle.putString("orderId", orderId);
            bundle.putString("carId", carId);
            IntentHelper.openPaySuccess(this, bundle);
        }
    }

    /**
     * Tells the server the order was paid, sending the current payableTotal as the cost. The
     * tradeNo parameter carries the channel number and is sent as chargeType. Every callback
     * ignores its outcome.
     */
    private void reportCharge(String orderId, String tradeNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", String.valueOf(orderId));
        params.put("chargeType", tradeNo);
        params.put("cost", "" + payableTotal);
        params.put("customerId", UserSession.getInstance().getUserId());

        MyApplication.getDataManager().payCallback(this, params, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void showNetworkError(String code, String msg) {

            }

            @Override
            public void showErrorMessage(BaseResponse response) {

            }
        });
    }
}
