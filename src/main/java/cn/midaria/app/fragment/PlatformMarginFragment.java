/*
 * Shows the user's platform margin balance and any pending refund status, and opens the record,
 * refund-request and recharge screens from its three controls. Each resume fetches the account
 * info, whose platMarginInfo reply fills the amount and status views, and may show a one-time gift
 * notice driven by a shared preference value. Views are bound in onActivityCreated, which must run
 * before any reply arrives because handSuccess writes to them.
 */
package cn.midaria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.user.ApplyForRefoundActivity;
import cn.midaria.app.activity.user.MoneyOfAssureRecordActivity;
import cn.midaria.app.activity.user.PlatformEarnestMoneyActivity;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.IOSAlertDialog;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 平台保证金页面
 *
 *
 */
public class PlatformMarginFragment extends BaseFragment implements View.OnClickListener {
    // 个人商户信息
    private static final String URL_MERCHANTS_INFO = "https://api.service.example/api/user/info/getUserAccountInfo.htm";
    /**
     * Bound in initView; onClick compares the clicked view's ID with each of these.
     */
    private RelativeLayout mMoneyOfAssureRecord, mApplyForRefound;
    private Button mRecharge;
    private TextView mMarginTv;
    private TextView mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platform_margin, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 初始化
     */
    public void initView() {
        mMoneyOfAssureRecord = (RelativeLayout) getView().findViewById(R.id.fpm_relate);
        mMoneyOfAssureRecord.setOnClickListener(this);
        mApplyForRefound = (RelativeLayout) getView().findViewById(R.id.fpm_relate2);
        mApplyForRefound.setOnClickListener(this);
        mRecharge = (Button) getView().findViewById(R.id.fpm_Chongzhi);
        mRecharge.setOnClickListener(this);

        mMarginTv = (TextView) getView().findViewById(R.id.fpm_margin_tv);
        mStatus = (TextView) getView().findViewById(R.id.fpm_status);

    }

    /**
     * 请求网络
     */
    private void requestMercantsInfo() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        // Tagged platMarginInfo, the only tag handSuccess acts on.
        post(URL_MERCHANTS_INFO, hashMap, (String) SPUtils.get(getActivity(), "userToken", ""), "platMarginInfo");
    }

    // 处理成功
    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        if (tag.equals("platMarginInfo")) {
            try {
                JSONObject jsonObject = obj.getJSONObject("moneyOfAssure");
                // The amount goes through check, so 12.5 displays as ￥12.50 and non-numeric text
                // is shown unchanged after the currency sign.
                mMarginTv.setText("￥" + check(jsonObject.getString("moneyOfassure")));
                // The status 无退款 hides the status line; any other status text is shown as
                // received.
                if (jsonObject.getString("status").equals("无退款")) {
                    mStatus.setVisibility(View.GONE);
                } else {
                    mStatus.setText(jsonObject.getString("status"));
                    mStatus.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mMoneyOfAssureRecord.getId()) {
            startActivity(new Intent(getActivity(), MoneyOfAssureRecordActivity.class));
        }

        if (v.getId() == mApplyForRefound.getId()) {
            startActivity(new Intent(getActivity(), ApplyForRefoundActivity.class));
        }
        if (v.getId() == mRecharge.getId()) {
            Intent it = new Intent(getActivity(), PlatformEarnestMoneyActivity.class);
            startActivity(it);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the balance every time the fragment resumes.
        requestMercantsInfo();

        // Any value other than "0" under MidariaCoinGivie is shown as the gifted stored-value
        // amount.
        if (!SPUtils.get(getActivity(), "MidariaCoinGivie", "0").equals("0")) {
            IOSAlertDialog iosAlertDialog = new IOSAlertDialog(getActivity());
            iosAlertDialog
                    .builder()
                    .setTitle("小易温馨提示")
                    .setMessage("充值成功，赠送您" + SPUtils.get(getActivity(), "MidariaCoinGivie", "0") + "储值金")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        // Reset after the check whether or not the dialog was shown, so each value written to this
        // key is announced at most once.
        SPUtils.put(getActivity(), "MidariaCoinGivie", "0");
    }

    /**
     * 格式化为两位小数
     */
    public String check(String string) {
        // Only plain decimals match: optional minus, digits, optional fraction. "3" becomes 3.00
        // and "-1.256" becomes -1.26, while ".5", "1e3" or an empty string are returned unchanged.
        if (string.matches("-?\\d+(\\.\\d+)?")) {
            // The "0.00" pattern always prints at least one integer digit and exactly two
            // decimals.
            DecimalFormat df = new DecimalFormat("0.00");
            double amount = Double.parseDouble(string);
            string = df.format(amount);
        }
        return string;
    }
}
