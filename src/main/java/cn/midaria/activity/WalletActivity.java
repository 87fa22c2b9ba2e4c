/*
 * Shows the wallet screen, whose reserve, margin, coupon, code and invoice rows open other screens
 * and display figures fetched from the server. The rows are bound by id and all clicks go through
 * OnClick. A needRefresh flag is set when the view is created and again before the reserve or
 * margin screens open. When it is set, onResume calls loadWalletInfo once, and its success
 * callback passes the result to showWalletInfo to update the row texts and the coupon red dot. The
 * margin row first queries the deposit state and then opens one of two screens depending on
 * whether the deposit is paid.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.user.CouponTabActivity;
import cn.midaria.app.activity.user.MarginActivity;
import cn.midaria.app.activity.user.MoneyOfAssureRecordActivity;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.result.DepositInfoResult;
import cn.midaria.model.result.UserInfoResult;
import cn.midaria.util.EventTracker;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.PreferenceItemView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包
 */

public class WalletActivity extends BaseActivity {

    @BindView(R.id.piv_reserve)
    PreferenceItemView mPivReserve;
    @BindView(R.id.piv_margin)
    PreferenceItemView mPivMargin;
    @BindView(R.id.piv_coupon)
    PreferenceItemView mPivCoupon;
    @BindView(R.id.piv_cdkey)
    PreferenceItemView mPivCDKEY;
    @BindView(R.id.piv_invoice)
    PreferenceItemView mPivInvoice;

    /**
     * Starts false. onViewCreated sets it so the first onResume loads data, and OnClick sets it
     * before opening the reserve or margin screens so that returning from them reloads.
     */
    private boolean needRefresh = false;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        needRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes, such as returning from the coupon
        // or invoice screens, do not reload.
        if (needRefresh) {
            needRefresh = false;
            //刷新提示小红点
            loadWalletInfo();
        }
    }

    @OnClick({R.id.piv_reserve, R.id.piv_margin, R.id.piv_coupon, R.id.piv_cdkey, R.id.piv_invoice})
    public void OnClick(View container) {
        switch (container.getId()) {
            case R.id.piv_reserve:
                EventTracker.onEvent(this, "evt_wallet_remaining");
                needRefresh = true;
                Intent intent = new Intent(this, ReserveActivity.class);
                intent.putExtra("show_my_reserve", true);
                startActivity(intent);
                break;
            case R.id.piv_margin:
                EventTracker.onEvent(this, "evt_wallet_deposite");
                needRefresh = true;
                checkMarginStatus();
                break;
            case R.id.piv_coupon:
                // The red dot is hidden locally at once, and markCouponsRead then reports this to
                // the server without waiting for a reply. needRefresh is not set on this path.
                mPivCoupon.setPrompVisibility(View.GONE);
                markCouponsRead();
                startActivity(new Intent(this, CouponTabActivity.class));
                break;
            case R.id.piv_cdkey:
                startActivity(new Intent(this, CouponBinderActivity.class));
                break;
            case R.id.piv_invoice:
                // The session user id is inserted into the invoice page address as its customerId
                // query value. If the id is null, String.format writes the text null.
                String customerId = UserSession.getInstance().getUserId();
                //跳转到h5开发票模块
                Intent h5Intent = new Intent(this, WebActivity.class);
                h5Intent.putExtra(WebActivity.EXTRA_URL,
                        String.format("https://api.carshare.example/order-api/web/invoice/home.htm?customerId=%s&merchantId=1", customerId));
                startActivity(h5Intent);
                break;
            default:
                break;
        }
    }

    private void loadWalletInfo() {
        Map<String, String> values = new HashMap<>();
        // Only success updates the screen. Network and server errors are ignored, so the rows keep
        // their previous texts.
        MyApplication.getDataManager().getNewUserInfo(this, values, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                UserInfoResult r = (UserInfoResult) response;
                showWalletInfo(r);
            }

            @Override
            public void showNetworkError(String msg, String err) {

            }

            @Override
            public void showErrorMessage(BaseResponse response) {

            }
        }, UserInfoResult.class);
    }

    private void showWalletInfo(UserInfoResult info) {

        double margin = info.getMargin();
        // Zero or negative margin shows the to_pay_margin prompt instead of an amount: 0.0 shows
        // the prompt, while 200.0 shows the formatted price through unit_rmb.
        if (margin <= 0) {
            mPivMargin.setDescription(R.string.to_pay_margin);
        } else {
            String text = getString(R.string.unit_rmb, StringUtil.formatPrice(margin));
            mPivMargin.setDescription(text);
        }

        // A negative reserve is clamped, so -5.0 displays the unit_rmb text for 0.
        double reserve = Math.max(0, info.getReserve());
        String text = getString(R.string.unit_rmb, StringUtil.formatPrice(reserve));
        mPivReserve.setDescription(text);

        if (info.hasNewCoupon()) {
            mPivCoupon.setPrompVisibility(View.VISIBLE);
        } else {
            mPivCoupon.setPrompVisibility(View.GONE);
        }
        //显示优惠券数量
        if (info.getCouponCount() > 0) {
            // Reached only for a positive count. At 0 the description keeps whatever text it
            // already had, either the layout default or an earlier count.
            String couponText = getString(R.string.unit_ge, info.getCouponCount());
            mPivCoupon.setDescription(couponText);
        }
    }

    /**
     * 查询交押金订单信息
     */
    private void checkMarginStatus() {
        // Each of the three callbacks dismisses the loader, so every outcome closes it.
        showLoading();
        MyApplication.getDataManager()
                .queryDepositInfo(this, 1, new BaseCallback() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        DepositInfoResult result = (DepositInfoResult) response;
                        // A null result after success opens no screen, and the loader has already
                        // been dismissed.
                        if (result != null) {
                            if (result.isDepositPaid()) {//已交押金
                                Intent intent = new Intent(WalletActivity.this, MoneyOfAssureRecordActivity.class);
                                // The record screen receives key_record_type as the string "1",
                                // not as an int.
                                intent.putExtra("key_record_type", "1");
                                startActivity(intent);
                            } else {
                                //未交押金
                                Intent intent = new Intent(WalletActivity.this, MarginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void showNetworkError(String msg, String err) {
                        dismissLoading();
                        WalletActivity.this.showNetworkError(WalletActivity.this);
                    }

                    @Override
                    public void showErrorMessage(BaseResponse response) {
                        dismissLoading();
                        // Shows the status message carried by the failing response as a toast.
                        showToast(WalletActivity.this, response.getStatus().getMessage());
                    }
                });
    }

    private void markCouponsRead() {
        HashMap<String, String> values = new HashMap<>();
        values.put("type", "1");
        // No callback is passed, so the result of this update is never observed and the screen
        // does not wait for it.
        MyApplication.getDataManager().updateUserCommonInfo(this, values, null, BaseResponse.class);
    }
}
