/*
 * Lets the customer choose a deposit amount and pay it by Alipay or WeChat Pay. Tapping one of
 * three option rows sets total and the displayed price, and tvUpdate opens PayPopWindowUtil's
 * popup, which calls back onpay. onpay posts a pay record; handSuccess stores the returned order
 * number and notify URLs, then starts AliPay when PayPopWindowUtil.payType is 1 and WXAliPay
 * otherwise. AliPay reports back through finshPay, and a WeChat return is picked up in onResume
 * through the isWXPayReturn flag.
 */
package cn.midaria.app.activity.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.app.utils.alipay.AliPay;
import cn.midaria.app.utils.alipay.WXAliPay;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.PayPopWindowUtil;
import cn.midaria.framework.util.SPUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴纳保证金界面
 */
public class PlatformEarnestMoneyActivity extends BaseActivity implements PayPopWindowUtil.OnPayListener, AliPay.onAliPay {
    /**
     * Amount in yuan. It starts at 1500 to match rlGreen being selected in onCreate, and each row
     * click replaces it.
     */
    private BigDecimal total = new BigDecimal("1500");
    private View rlGreen;
    private View rlNormal;
    private View rlLast;
    private TextView tvPay;
    private TextView tvUpdate;
    private TextView tvPrePrice;
    private int payType;

    private static String URL_ADD_RECORD = "https://api2.rentapp.example/api/Account/addAlipayRecordWithBalance.htm";

    private String notify_url; //支付成功通知地址,服务器回调地址
    private String wxnotify_url; //微信支付服务器回调地址

    private String outOrderId;//订单号
    private static String URL_FAILURE_PAY = "https://api2.rentapp.example/api/Account/changeAlipayRecordCode.htm";
    private String codeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_earnestmoney);
        ActivityTaskManager.getInstance().putActivity("PlatformEarnestMoneyActivity", this);
        PayPopWindowUtil.setOnPayListener(this);
        setUpView();
        setListener();
        resetView();
        rlGreen.setSelected(true);

        // Resets the canClick gate that tvUpdate checks. It is also reset on resume, in finshPay
        // and when the addPayRecord request fails.
        SPUtils.put(this,"canClick","true");
    }

    private void setUpView() {
        rlGreen = findViewById(R.id.rlGreen);
        rlNormal = findViewById(R.id.rlNormal);
        rlLast = findViewById(R.id.rlLast);
        tvPay = (TextView) findViewById(R.id.tvPay);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        tvPrePrice = (TextView) findViewById(R.id.tvPrePrice);
        tvPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void setListener() {

        // Each row sets total, clears all three selections through resetView, selects itself and
        // updates tvPay. The string given to changePay has to be kept equal to the BigDecimal by
        // hand.
        rlGreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                total = new BigDecimal("1500");
                resetView();
                rlGreen.setSelected(true);
                changePay("1500");
            }
        });

        rlNormal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                total = new BigDecimal("2000");
                resetView();
                rlNormal.setSelected(true);
                changePay("2000");
            }
        });

        rlLast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                total = new BigDecimal("50");
                resetView();
                rlLast.setSelected(true);
                changePay("50");

            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored value is compared as text, so only the exact string true opens the
                // popup. The default false applies if the key was never written.
                if (SPUtils.get(PlatformEarnestMoneyActivity.this,"canClick","false").equals("true")) {
                    PayPopWindowUtil.showPopupWindos(PlatformEarnestMoneyActivity.this, v, total, PayPopWindowUtil.TOTAL_INTEGER);
                }
            }
        });
    }

    private void changePay(String amount) {
        if (tvPay != null) {
            tvPay.setText(amount + "元");
        }
    }

    private void resetView() {
        rlGreen.setSelected(false);
        rlNormal.setSelected(false);
        rlLast.setSelected(false);
    }

    @Override
    public void onpay() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(this, "userId", ""));
        // The concatenation uses BigDecimal.toString, so a total of 1500 is sent as 1500.
        param.put("payFee", "" + total);
        param.put("appClient", "android");
        param.put("appVersion", AppInfoUtils.getVersionName(this));
        param.put("subject", "保证金充值");
        // Code 1000 with the description 准备支付 marks the record as about to be paid. The server
        // reply carries the order number used for payment.
        param.put("code", "1000");
        param.put("orderId", "");
        param.put("couponId", "");
        param.put("codeDesc", "准备支付");
        showLoadingDialog();
        post(URL_ADD_RECORD, param, (String) SPUtils.get(this, "userToken", ""), "addPayRecord");
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        closeDialog();
        if (tag.equals("addPayRecord")) {
            try {
                // If one of these keys is missing, the catch leaves the later fields unset, yet
                // the payment step below still runs.
                outOrderId = obj.getString("out_trade_no");
                SPUtils.put(this, "chooseType", "baozhengjin");
                SPUtils.put(this, "out_trade_no", obj.getString("out_trade_no"));
                // total is saved so that finshPay can read the amount back after the payment app
                // returns.
                SPUtils.put(this, "total", total);
                notify_url = obj.getString("returnUrlBalance");
                wxnotify_url = obj.getString("wxReturnUrlBalance");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (PayPopWindowUtil.payType == 1) {
                try {
                    AliPay.setOnAliPay(this);
                    // AliPay receives the amount as a double string, so 1500 becomes 1500.0.
                    AliPay.pay("缴纳押金", "畅行租车缴纳押金",
                            total.doubleValue() + "",
                            obj.getString("out_trade_no"), notify_url, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    WXAliPay wxAliPay = new WXAliPay();
                    // WeChat Pay takes the amount in fen: total times 100, so 1500 gives 150000.
                    // The product is truncated to an int before it is turned into text.
                    wxAliPay.wxPay(this, app,"缴纳押金",wxnotify_url,obj.getString("out_trade_no"),(int) total.multiply(new BigDecimal(100)).doubleValue()+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tag.equals("personalCharge")) {
            // codeString is set in finshPay, so this branch finishes only when the last Alipay
            // result was 9000.
            if (TextUtils.equals(codeString, "9000")) {
                finish();
            }
        }
    }


    @Override
    public void finshPay(String content, String resultStatus) {
        SPUtils.put(this,"canClick","true");
        codeString = resultStatus;
        if(TextUtils.equals(resultStatus, "9000")){
            // On 9000, content is split on &, the third field is split on =, and that value has
            // its first and last characters dropped to give the trade number. Fewer than three
            // fields, or no = in the third, throws an index exception.
            String[] fields = content.split("&");
            String outTradeNo = fields[2];
            String[] keyValue = outTradeNo.split("=");
            outTradeNo = keyValue[1].substring(1, keyValue[1].length()-1);
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            // Reads back the total saved in handSuccess. compareTo ignores scale, and only an
            // amount equal to 1500 sets the gift value 50.
            BigDecimal savedTotal = new BigDecimal(SPUtils.get(this,"total","0").toString());
            if(savedTotal.compareTo(new BigDecimal("1500")) == 0){
                SPUtils.put(this, "MidariaCoinGivie", "50");
            }
            finish();
        }else {
            // A result code outside the four listed here only resets canClick and stores
            // codeString, with no toast and no request.
            if(TextUtils.equals(resultStatus, "8000")){//支付结果确认中
                Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                personalFailureCharge(resultStatus,"支付结果确认中");//请求接口，流水状态失败
            }
            if(TextUtils.equals(resultStatus, "4000")){//支付失败
                Toast.makeText(this, "订单支付失败", Toast.LENGTH_SHORT).show();
                personalFailureCharge(resultStatus,"订单支付失败");//请求接口，流水状态失败
            }
            if(TextUtils.equals(resultStatus, "6001")){//用户中途取消
                Toast.makeText(this, "用户中途取消", Toast.LENGTH_SHORT).show();
                personalFailureCharge(resultStatus,"用户中途取消");//请求接口，流水状态失败
            }
            if(TextUtils.equals(resultStatus, "6002")){//网络连接出错
                Toast.makeText(this, "网络连接出错", Toast.LENGTH_SHORT).show();
                personalFailureCharge(resultStatus,"网络连接出错");//请求接口，流水状态失败
            }
        }
    }

    /**
     * 流水失败时的调用的接口
     * 参数：用户id、订单号、流水状态码、流水状态信息、chargeType(1 个人充值)，
     */
    public void personalFailureCharge(String code,String codeDesc){
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("customerId", (String)SPUtils.get(this, "userId", ""));
        // outOrderId is the number from the last addPayRecord reply, so it is null if no record
        // reply has arrived. The reply tag personalFailureCharge has no branch in handSuccess.
        param.put("outTradeNo", outOrderId);
        param.put("code", code);
        param.put("codeDesc", codeDesc);
        param.put("chargeType","1");
        post(URL_FAILURE_PAY, param, (String)SPUtils.get(this, "userToken", ""), "personalFailureCharge");
    }

    @Override
    protected void handError(Object tag, String errorInfo) {
        // Reopens the pay gate only when the record request fails, before the base class handles
        // the error.
        if (tag.equals("addPayRecord")) {
            SPUtils.put(this,"canClick","true");
        }
        super.handError(tag, errorInfo);
    }



    @Override
    protected void onResume() {
        SPUtils.put(this,"canClick","true");
        if (SPUtils.get(this,"isWXPayReturn","").equals("true")) {
            // The flag is cleared before finishing, so it triggers once for each WeChat return.
            SPUtils.put(this,"isWXPayReturn","false");
            finish();
        }
        super.onResume();
    }
}
