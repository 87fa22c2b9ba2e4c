/*
 * Inflates the charging-panel layout into a vertical LinearLayout and keeps its pile area, pile
 * label, port group and two buttons. It attaches no behaviour of its own; ChargingPanelController,
 * in the same package, reads these package-private fields and wires them.
 */
package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 首页的扫码充电面板：扫码按钮；扫到充电桩后展开，显示桩号、各充电口和“立即充电”
 */
public class ChargingPanel extends LinearLayout {
    /**
     * Package-private so the controller can show and hide the pile area and fill the port group
     * directly.
     */
    final View pileView;
    final TextView pileName;
    final RadioGroup portGroup;
    final Button startButton;
    final Button scanButton;

    public ChargingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_charging_panel, this);
        pileView = findViewById(R.id.ll_charging_pile);
        pileName = (TextView) findViewById(R.id.tv_charging_pile);
        portGroup = (RadioGroup) findViewById(R.id.rg_charging_ports);
        startButton = (Button) findViewById(R.id.btn_charging_start);
        scanButton = (Button) findViewById(R.id.btn_charging_scan);
    }
}
