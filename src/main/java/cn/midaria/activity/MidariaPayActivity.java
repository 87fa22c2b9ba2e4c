/*
 * Base for payment screens that turns the view lifecycle into two hooks: initViews after the
 * layout is inflated, and initData once the view is created. Alipay results arrive through
 * OnPayResultListener.
 */
package cn.midaria.activity;

import cn.midaria.pay.AlipayUtils;

/**
 * 支付页面的基类：子类在 initViews 里找控件、在 initData 里加载数据；
 * 支付宝的支付结果经 AlipayUtils 回到 onPayResult
 */
public abstract class MidariaPayActivity extends BaseActivity implements AlipayUtils.OnPayResultListener {

    //本次支付的金额
    protected String payPrice;
    //本次支付的商户订单号
    protected String outTradeNo;

    @Override
    protected void inflateView() {
        super.inflateView();
        initViews();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initData();
    }

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    protected void initViews() {
    }

    protected void initData() {
    }
}
