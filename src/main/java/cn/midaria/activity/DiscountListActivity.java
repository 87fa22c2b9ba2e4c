/*
 * Fetches the first page of discount cars once the view is ready and shows each car as a two-line
 * row of car and site details. A loading dialog covers the request. Errors close the dialog and
 * show either the network-error prompt or the server's status message.
 */
package cn.midaria.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.result.DiscountCarResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特惠车：首页的“惠”按钮打开，列出现有的优惠车辆
 */
public class DiscountListActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_list;
    }

    @Override
    protected void inflateView() {
        listView = (ListView) findViewById(R.id.lv_discount);
        // The empty view shows whenever the adapter has no rows, including before the request
        // returns.
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void onViewCreated() {
        Map<String, String> params = new HashMap<>();
        // Only page 1 is requested; no further pages are loaded.
        params.put("currentPage", "1");
        showLoading();
        MyApplication.getDataManager().findAllDiscountCar(this, params, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                dismissLoading();
                List<Map<String, String>> rows = new ArrayList<>();
                // The cast assumes this request always yields a DiscountCarResult.
                for (DiscountCarResult.DiscountCar car : ((DiscountCarResult) response).getData()) {
                    Map<String, String> row = new HashMap<>();
                    // For car number A, manufacturer B and type C, the first line reads "A  B C";
                    // the second line joins the site name and the discount the same way.
                    row.put("car", car.getCarNumber() + "  " + car.getManufacturerName() + " " + car.getCarTypeName());
                    row.put("site", car.getSiteName() + "  " + car.getDiscount());
                    rows.add(row);
                }
                listView.setAdapter(new SimpleAdapter(DiscountListActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"car", "site"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override public void showNetworkError(String code, String message) {
                dismissLoading();
                DiscountListActivity.this.showNetworkError(DiscountListActivity.this);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(DiscountListActivity.this, response.getStatus().getMessage());
            }
        });
    }
}
