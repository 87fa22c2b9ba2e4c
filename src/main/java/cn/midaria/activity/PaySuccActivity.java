/*
 * Shows the paid amount and offers two buttons that both close this page. The order button also
 * opens the rental order details when the payment was for a rental.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 支付成功：显示实付金额，可查看刚付完的订单或回到首页（下面是 MainActivity）。
 * 启动参数都在 Bundle 型的 extra "data" 里：key_pay_price、type（"rent" 租车）、plateNumber、orderId、carId
 */
public class PaySuccActivity extends BaseActivity implements View.OnClickListener {

    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that data is already set for any view setup the base class
        // starts; a missing bundle becomes an empty one.
        data = getIntent().getBundleExtra("data");
        if (data == null) {
            data = new Bundle();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_succ;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        ((TextView) findViewById(R.id.tv_pay_price)).setText("实付 " + data.getString("key_pay_price", "0.00") + "元");
        findViewById(R.id.btn_show_order).setOnClickListener(this);
        findViewById(R.id.btn_go_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other type, or the home button, only finishes this page and returns to whatever is
        // below it.
        if (v.getId() == R.id.btn_show_order && "rent".equals(data.getString("type"))) {
            Intent intent = new Intent(this, OrderDetailsRentCarActivity.class);
            intent.putExtra("plateNumber", data.getString("plateNumber"));
            intent.putExtra("orderId", data.getString("orderId"));
            intent.putExtra("carId", data.getString("carId"));
            intent.putExtra("payredpageflag", "succeed");
            startActivity(intent);
        }
        finish();
    }
}
