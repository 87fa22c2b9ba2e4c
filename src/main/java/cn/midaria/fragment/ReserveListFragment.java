/*
 * Recharge prompt screen: the WebView shows the top-up page from ApiUrls.topupPageUrl, and the
 * button starts MidariaCoinRechargeActivity for the actual recharge.
 */
package cn.midaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.midaria.R;
import cn.midaria.api.ApiUrls;
import cn.midaria.app.activity.user.MidariaCoinRechargeActivity;

/**
 * 余额充值：充值提示页，去充值进入充值页
 */
public class ReserveListFragment extends BaseFragment {

    public static ReserveListFragment newInstance() {
        return new ReserveListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reserve_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WebView) view.findViewById(R.id.webview)).loadUrl(ApiUrls.topupPageUrl);
        view.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new activity, and nothing is returned to this fragment.
                startActivity(new Intent(getActivity(), MidariaCoinRechargeActivity.class));
            }
        });
    }
}
