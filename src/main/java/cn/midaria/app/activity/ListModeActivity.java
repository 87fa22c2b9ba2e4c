/*
 * Shows a searchable list of lease points, charging stations or parking lots, and lets the user
 * pick one to show on the map. onCreate builds the views, reads the full list and the user's
 * position from the launching intent, and runs the first filter. serch copies matching entries
 * from data into dList, the list the adapter shows, and stamps each with a distance label.
 * Pull-to-refresh posts a city request; handSuccess routes the reply by tag to an update method,
 * which rebuilds data and filters again. Picking a row returns its index in the unfiltered list to
 * MainActivity.
 */
package cn.midaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.MainListAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.Myedittext;
import cn.midaria.framework.widget.XListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListModeActivity extends BaseActivity implements TextWatcher, MainListAdapter.navigationListener,XListView.IXListViewListener{

	private Myedittext myedittext;
	private XListView mListView;
	private TextView mLocationName;
	private MainListAdapter mainListAdapter;
	/**
	 * Full unfiltered list, first taken from the intent and later rebuilt by the update methods;
	 * serch keeps the same map objects in dList, so a change to one entry shows up in both lists.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Filtered entries shown by the adapter; the adapter keeps this reference, so it is only
	 * cleared and refilled, never replaced.
	 */
	private ArrayList<Map<String, Object>> dList;
	private View mView;
	private String cityName;
	/**
	 * 1 selects lease points, 2 charging stations, and any other value parking lots; it picks the
	 * title, the name key serch matches on, and the request sent on refresh.
	 */
	private int currentTab=1;
	private LatLng Location;
	private Double lat;
	private Double lng;
	/**
	 * Origin for every distance label; it becomes (0.0, 0.0) when the intent has no coordinates.
	 */
	private LatLng myCurrentLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);	
		// initView must run first because initData sets the title and the adapter on views that
		// initView looks up; serch runs last because it needs both data and the adapter.
		initView();
		initData();
		serch();
	}

	public void initView(){
		myedittext=(Myedittext)findViewById(R.id.editText1);
		myedittext.addTextChangedListener(this);
		mListView=(XListView)findViewById(R.id.listView1);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.changeState();
		mListView.setPullRefreshEnable(true);
		mLocationName=(TextView)findViewById(R.id.textView1);

	}

	public void initData(){ 
		dList=new ArrayList<Map<String,Object>>();
		if (getIntent()!=null) {
			cityName=getIntent().getStringExtra("cityName");
			// serch walks this list with no null check, so the launching intent must supply
			// "data".
			data=(List<Map<String, Object>>) getIntent().getSerializableExtra("data");
			currentTab=getIntent().getIntExtra("currentTab", 1);
			myCurrentLocation=new LatLng(getIntent().getDoubleExtra("lat", 0.0d), getIntent().getDoubleExtra("lng", 0.0d));
			lat=getIntent().getDoubleExtra("lat", 0.0d);
			lng=getIntent().getDoubleExtra("lng", 0.0d);
			if (currentTab==1) {
				mLocationName.setText("租赁点列表");
			}else if (currentTab==2) {
				mLocationName.setText("充电站列表");
			}else {
				mLocationName.setText("停车场列表");
			}
		}
		// The adapter gets dList while it is still empty; serch fills it in the next step of
		// onCreate.
		mainListAdapter=new MainListAdapter(this, dList,currentTab,lat,lng);
		mainListAdapter.setNavigationListener(this);
		mListView.setAdapter(mainListAdapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit filters the list again, so the list always matches the current text.
		serch();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Divides the distance from myCurrentLocation in meters by 1000 and formats it to two
	 * decimals, e.g. 1234.5 m gives "1.23". Each entry's "lat" and "lng" must hold Double values
	 * for the casts.
	 */
	private String distanceText(int dataPos) {
		DecimalFormat df = new DecimalFormat("0.00");
		Location = new LatLng((Double) data.get(dataPos).get("lat"),(Double) data.get(dataPos).get("lng"));// 经纬度
		String distance=df.format(DistanceUtil.getDistance(myCurrentLocation, Location) / 1000);
		return "距离： " + distance + "公里";
	}

	/**
	 * An entry is kept when its name contains the search text. Empty text is contained in every
	 * string, so every entry is shown.
	 */
	public void serch(){
		dList.clear();
		if (currentTab==1) {
			for (int i = 0; i < data.size(); i++) {
				String name=data.get(i).get("site_name").toString();
				if (name.contains(myedittext.getText().toString())) {
					// The distance label is written into the shared map, so the entry in data gets
					// it as well.
					data.get(i).put("distance", distanceText(i));
					dList.add(data.get(i));
				}
			}
		}else if (currentTab==2) {
			for (int i = 0; i < data.size(); i++) {
				// Charging stations and parking lots both store their name under "siteName"; only
				// lease points use "site_name".
				String name=data.get(i).get("siteName").toString();
				if (name.contains(myedittext.getText().toString())) {
					data.get(i).put("distance", distanceText(i));
					dList.add(data.get(i));
				}
			}
		}else {
			for (int i = 0; i < data.size(); i++) {
				String name=data.get(i).get("siteName").toString();
				if (name.contains(myedittext.getText().toString())) {
					data.get(i).put("distance", distanceText(i));
					dList.add(data.get(i));
				}
			}
		}
		// Without this call the adapter would not redraw after dList is cleared and refilled.
		mainListAdapter.notifyDataSetChanged();

	}

	@Override
	public void navigation(int position) {
		Intent intent=new Intent(this,MainActivity.class);
		// The row position counts only filtered rows, so it is converted back to an index in data.
		// indexOf uses equals, so if two entries have equal contents the first index is returned.
		intent.putExtra("position", data.indexOf(dList.get(position)));// 地图按未筛选的列表取下标
		// MainActivity reads result code 91 together with the "position" extra.
		setResult(91, intent);
		finish();
	}

	@Override
	public void onRefresh() {
		if (currentTab==1) {
			// The map activity gets its own request for the same city, so its markers stay in line
			// with this list.
			if (MainActivity.currentActivity != null) MainActivity.currentActivity.requestLeasePointList(cityName);// 新版地图打开时没有旧版地图
			requestLeasePointList(cityName);
		}else if (currentTab==2) {
			if (MainActivity.currentActivity != null) MainActivity.currentActivity.requestChargeList(cityName);// 新版地图打开时没有旧版地图
			requestChargeList(cityName);
		}else {
			if (MainActivity.currentActivity != null) MainActivity.currentActivity.requestParkList(cityName);// 新版地图打开时没有旧版地图
			requestParkList(cityName);
		}
		// Stops the pull indicator as soon as the request is posted; the rows change later, when
		// handSuccess gets the reply.
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}


	/**
	 * 请求网络数据回调：
	 * 
	 * @param obj
	 * @param tag
	 */
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		// Each tag matches the last argument given to post in one of the request methods.
		closeDialog();
		if (tag.equals("lease")) {
			closeDialog();
			updateMapLeasePoint(obj);
		} else if (tag.equals("charge")) {
			closeDialog(); 
			updateMapCharge(obj);
		}else if (tag.equals("park")) {
			closeDialog();
			updateMapPark(obj);
		}
		// The base class gets the reply after the list has been rebuilt.
		super.handSuccess(obj, tag);
	}

	/**
	 * 租赁点请求数据
	 */
	private void requestLeasePointList(String cityName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("city", cityName);
		showLoadingDialog();
		post("https://api.carrental.example/api/MiteSite/findMiteSite.htm", params,(String) SPUtils.get(this, "userToken", ""), 
				"lease");
	}
	/**
	 * 更新租赁点列表数据
	 * 
	 * @param json
	 */
	private void updateMapLeasePoint(JSONObject json) {
		// The list is cleared before parsing. If a JSONException is thrown partway, data keeps
		// only the entries parsed so far and serch is skipped, so the rows shown stay as they
		// were.
		data.clear();
		try {
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				// Kept under "site_name" because serch reads that key when currentTab is 1.
				map.put("site_name", jsons.getJSONObject(i).get("site_name"));
				map.put("useable", jsons.getJSONObject(i).get("useable"));
				map.put("id", jsons.getJSONObject(i).get("id"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				map.put("isNightReturnCar", jsons.getJSONObject(i).get("isNightReturnCar"));
				map.put("isNightGetCar", jsons.getJSONObject(i).get("isNightGetCar"));
				data.add(map);
			}
			serch();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *停车场请求数据
	 */
	private void requestParkList(String cityName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("city",  cityName);
		showLoadingDialog();
		post("https://api.carrental.example/api/park/parkList.htm", params,(String) SPUtils.get(this, "userToken", ""),
				"park");
	}


	/**
	 * 更新停车场列表数据
	 */
	private void updateMapPark(JSONObject json) {
		data.clear();
		try {
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("siteName", jsons.getJSONObject(i).get("siteName"));
				map.put("num", jsons.getJSONObject(i).get("num"));
				map.put("site_code", jsons.getJSONObject(i).get("site_code"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				data.add(map);
			}
			serch();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充电站请求数据
	 */
	private void requestChargeList(String cityName){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("city", cityName);
		showLoadingDialog();
		post("https://api.carrental.example/api/charge/siteList.htm", params, (String) SPUtils.get(this, "userToken", ""),
				"charge");
	}

	/**
	 * 更新充电站列表数据
	 */
	private void updateMapCharge(JSONObject json) {
		data.clear();
		try {
			// Charging stations come under "siteList", not "list" as for the other two kinds.
			JSONArray jsons = json.getJSONArray("siteList");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("siteName", jsons.getJSONObject(i).get("siteName"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				map.put("freeCounts", jsons.getJSONObject(i).get("freeCounts"));
				// The server's "id" is stored as "chargeId".
				map.put("chargeId", jsons.getJSONObject(i).get("id"));
				data.add(map);
			}
			serch();
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}

	}

}
