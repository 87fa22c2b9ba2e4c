/*
 * Lets the user pick a city and returns it to the caller as the cityName extra with result code 1.
 * onCreate shows the current location city on a button and requests the list of open cities.
 * handSuccess then rebuilds the list that backs the grid adapter. Tapping a grid item returns that
 * city, and tapping the button returns the location city.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.midaria.R;
import cn.midaria.app.adapter.NewCitySwitchAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Each entry holds one key, cityName. The adapter was given this same list, so it is changed
	 * in place and never replaced.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private NewCitySwitchAdapter mOpenCityAdapter;

	private MyGridView mOpenCity;

	private Button mCurrentCity;
	// 请求的Url
	private static final String URL_CITY = "https://api2.carshare.example/api/MiteSite/findAllCity.htm";
	private String currentLocationCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_switch_city);
		ActivityTaskManager.getInstance().putActivity("SwitchCityActivity", this);
		mOpenCity = (MyGridView) findViewById(R.id.openCity);
		mOpenCity.setOnItemClickListener(this);
		mCurrentCity = (Button) findViewById(R.id.currentCity);
		mCurrentCity.setOnClickListener(this);

		// If the caller passed no extra this is null; the button then shows empty text and onClick
		// returns a null cityName.
		currentLocationCity = getIntent().getStringExtra("currentLocationCity");
		mCurrentCity.setText(currentLocationCity);
		data = new ArrayList<>();
		mOpenCityAdapter = new NewCitySwitchAdapter(this, data);
		mOpenCity.setAdapter(mOpenCityAdapter);
		city();
	}

	/**
	 * 获取城市数据
	 */
	public void city() {
		HashMap<String, String> parames = new HashMap<>();
		parames.put("customerId", (String) SPUtils.get(SwitchCityActivity.this, "userId", ""));
		// Sends the stored userId and userToken; the reply arrives in handSuccess with tag "city".
		super.post(URL_CITY, parames, (String) SPUtils.get(SwitchCityActivity.this, "userToken", ""), "city");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		if (tag.equals("city")) {
			// Cleared before parsing so a repeated reply replaces the cities instead of appending
			// them.
			data.clear();
			try {
				JSONArray jsonArray = obj.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					// Only the city field of each list element is kept.
					map.put("cityName", jsonObject.getString("city"));
					data.add(map);

				}
				mOpenCityAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reuses the launching intent to carry the result; position indexes data, which is the
		// adapter's own list and so matches the grid order.
		Intent it = getIntent();
		it.putExtra("cityName", data.get(position).get("cityName").toString());
		setResult(1, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent it = getIntent();
		it.putExtra("cityName", currentLocationCity);
		setResult(1, it);
		finish();
	}
}
