/*
 * Balance screen: onViewCreated finds the balance text and wires the recharge button to
 * ReserveActivity, and every onResume asks the data manager for fresh user info and writes the
 * balance into the text. Because the fetch runs on each resume, returning from the recharge screen
 * shows the new amount without any extra call.
 */
package cn.midaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.ReserveActivity;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.result.UserInfoResult;
import cn.midaria.util.StringUtil;

import java.util.HashMap;

/**
 * 我的余额：显示当前余额，充值进入余额充值页
 */
public class MyReserveFragment extends BaseFragment {

    private TextView reserveText;

    public static MyReserveFragment newInstance() {
        return new MyReserveFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_reserve;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reserveText = (TextView) view.findViewById(R.id.tv_reserve);
        view.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReserveActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 充值回来后刷新余额
        MyApplication.getDataManager().getNewUserInfo(getActivity(), new HashMap<String, String>(), new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The reply can arrive after the fragment is detached. getString needs an attached
                // fragment, so the update is skipped in that case.
                if (isAdded()) {
                    // Negative balances show as zero: -3.5 becomes 0, while 12.8 stays 12.8.
                    double reserve = Math.max(0, ((UserInfoResult) response).getReserve());
                    reserveText.setText(getString(R.string.unit_rmb, StringUtil.formatPrice(reserve)));
                }
            }
        }, UserInfoResult.class);
    }
}
