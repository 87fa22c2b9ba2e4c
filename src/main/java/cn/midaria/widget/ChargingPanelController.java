/*
 * Drives the home-screen charging panel as one chain of steps. Scanning a code leads to
 * handleScanResult, which looks up the pile and fills one radio button per port. The start button
 * then checks the merchant agreement, checks that the port is free, and finally posts the charge
 * command to the pile's own control server. pile and port hold the current scan and the current
 * choice between these asynchronous steps. A loading indicator shown at the first request is
 * dismissed either on the final success or by the shared error handlers in Callback.
 */
package cn.midaria.widget;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.BaseActivity;
import cn.midaria.activity.MerchantsDealDialogActivity;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.utils.MipcaActivityCapture;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.ContractResult;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 首页的扫码充电：扫码（请求码 25，MainActivity 把扫到的 factoryNo 交回 handleScanResult），查出充电桩及其充电口，
 * 选口后“立即充电”：商家协议未读先去阅读（请求码 101），再判断充电口可用，最后向充电桩控制服务发充电指令
 */
public class ChargingPanelController {
    private final BaseActivity activity;
    private final ChargingPanel panel;
    /**
     * Set by showPile and cleared by reset; checkPort and startCharging read its factoryNo,
     * siteCode, groupNo and deviceNo.
     */
    private Pile pile;
    /**
     * Follows the checked radio button: every button carries its Port as its tag. Null means no
     * port is chosen, and the start button refuses to continue.
     */
    private Port port;

    public ChargingPanelController(final BaseActivity activity, ChargingPanel panel) {
        this.activity = activity;
        this.panel = panel;
        panel.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, MipcaActivityCapture.class), 25);
            }
        });
        panel.portGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radio = group.findViewById(checkedId);
                // When the check is cleared, checkedId is View.NO_ID, findViewById returns null,
                // and port becomes null.
                port = radio == null ? null : (Port) radio.getTag();
            }
        });
        panel.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole start sequence begins only once a port is chosen; later steps read
                // port.merchantId and port.name without further checks.
                if (port == null) {
                    ToastUtil.show(activity, "请选择充电口");
                } else {
                    checkAgreement();
                }
            }
        });
    }

    /** 收起面板并清掉扫到的充电桩 */
    public void reset() {
        // Clears both fields and the radio buttons, so a later start needs a new scan.
        pile = null;
        port = null;
        panel.portGroup.removeAllViews();
        collapse();
    }

    public void collapse() {
        panel.pileView.setVisibility(View.GONE);
    }

    /** 扫码充电要先登录：未登录时不显示面板 */
    public void refreshState() {
        // An empty user id means nobody is logged in, and the panel is hidden.
        panel.setVisibility(StringUtil.isEmpty(UserSession.getInstance().getUserId()) ? View.GONE : View.VISIBLE);
    }

    public void handleScanResult(String factoryNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("factoryNo", factoryNo);
        activity.showLoading();
        MyApplication.getDataManager().queryErService(activity, params, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                activity.dismissLoading();
                // Casts to PileResponse because that class was passed as the response type for
                // parsing.
                showPile(((PileResponse) response).data);
            }
        }, PileResponse.class);
    }

    private void showPile(Pile pile) {
        this.pile = pile;
        // A new pile drops the earlier choice before the buttons are rebuilt.
        port = null;
        panel.pileName.setText(pile.deviceNo);
        panel.portGroup.removeAllViews();
        for (Port p : pile.portList) {
            boolean three = "三插".equals(p.memo);
            // Picks one of four layouts from two flags: free plus three-pin gives item_radio_two,
            // free plus other gives item_radio_one, not free plus three-pin gives
            // item_radio_three, and not free plus other gives item_radio_four.
            int layout = "空闲".equals(p.parkingStatus) ? (three ? R.layout.item_radio_two : R.layout.item_radio_one)
                    : (three ? R.layout.item_radio_three : R.layout.item_radio_four);
            RadioButton radio = (RadioButton) LayoutInflater.from(activity).inflate(layout, panel.portGroup, false);
            // RadioGroup tracks the checked button by view id, so each inflated button needs its
            // own id.
            radio.setId(View.generateViewId());
            radio.setTag(p);
            radio.setText(p.name + " " + p.currents);
            panel.portGroup.addView(radio);
        }
        panel.pileView.setVisibility(View.VISIBLE);
    }

    private void checkAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("merchantId", port.merchantId);
        activity.showLoading();
        MyApplication.getDataManager().findMerchantAgreement(activity, params, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                activity.dismissLoading();
                ContractResult contract = (ContractResult) response;
                // Only the exact value "no" sends the user to read the agreement (request code
                // 101), and the chain stops there. Any other value goes on to the port check.
                if ("no".equals(contract.getAgreementState())) {
                    Intent intent = new Intent(activity, MerchantsDealDialogActivity.class);
                    intent.putExtra("contractNO", contract.getContractNo());
                    intent.putExtra("merchantId", port.merchantId);
                    activity.startActivityForResult(intent, 101);
                } else {
                    checkPort();
                }
            }
        }, ContractResult.class);
    }

    /**
     * Its success callback neither dismisses the loading indicator nor reads the response; it goes
     * straight to startCharging, so one indicator covers both requests.
     */
    private void checkPort() {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("factoryNo", pile.factoryNo);
        params.put("chargePara", port.name);
        params.put("merchantId", port.merchantId);
        activity.showLoading();
        MyApplication.getDataManager().judgePortIsUsing(activity, params, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                startCharging();
            }
        }, BaseResponse.class);
    }

    private void startCharging() {
        String customerId = UserSession.getInstance().getUserId();
        // "左" maps to "left"; any other value, null included, maps to "right". The same word goes
        // into ControlKey and parkingPosition.
        String position = "左".equals(port.pos) ? "left" : "right";
        JSONObject data = new JSONObject();
        try {
            data.put("IsOverComputeCost", "true");
            data.put("IsNotification", "false");
            data.put("IsHeart", "false");
            data.put("StationCode", pile.siteCode);
            data.put("BookingNo", "0");
            data.put("FactoryNo", pile.factoryNo);
            data.put("GrooveNo", port.grooveNo);
            data.put("CtrlOrderType", "0");
            data.put("GroupNo", pile.groupNo);
            data.put("IsCancelBooking", "false");
            // Plain concatenation with no separators. Example: groupNo "G1", siteCode "S2",
            // deviceNo "D3", "left", grooveNo "5" and customer "u9" give "G1S2D3left5u9".
            data.put("ControlKey", pile.groupNo + pile.siteCode + pile.deviceNo + position + port.grooveNo + customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("carTableName", "");
        params.put("carNumber", "");
        params.put("data", data.toString());
        params.put("customerID", customerId);
        params.put("isControlSpot", "true");
        params.put("deviceNo", pile.deviceNo);
        params.put("parkingPosition", position);
        params.put("user_token", UserSession.getInstance().getUserToken());
        // Posts to the server address that the pile lookup returned, not to a fixed endpoint. On
        // success the panel is reset.
        MyApplication.getDataManager().sendToUrl(pile.chargeControllerSystemServer, activity, params, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                activity.dismissLoading();
                ToastUtil.show(activity, "充电成功!");
                reset();
            }
        }, BaseResponse.class);
    }

    /** 失败时收起加载框并提示 */
    private abstract class Callback extends BaseCallback {
        /**
         * Shared by all four requests, so any network failure or error status hides the loading
         * indicator and stops the chain at that step.
         */
        @Override
        public void showNetworkError(String title, String message) {
            activity.dismissLoading();
            activity.showNetworkError(activity);
        }

        @Override
        public void showErrorMessage(BaseResponse response) {
            activity.dismissLoading();
            ToastUtil.show(activity, response.getStatus().getMessage());
        }
    }

    /** 查询充电桩的返回 */
    public static class PileResponse extends BaseResponse {
        /**
         * Filled by Gson from the response's data object.
         */
        Pile data;
    }

    static class Pile {
        String chargeControllerSystemServer;
        String deviceNo;
        String factoryNo;
        String groupNo;
        /**
         * Maps the JSON key site_code; the other fields match their JSON keys by name.
         */
        @SerializedName("site_code")
        String siteCode;
        List<Port> portList;
    }

    static class Port {
        String grooveNo;
        String merchantId;
        String name;
        String currents;
        String memo;
        String parkingStatus;
        String pos;
    }
}
