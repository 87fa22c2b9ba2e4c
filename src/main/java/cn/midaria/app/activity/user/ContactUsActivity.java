/*
 * Fetches the hotline numbers of the service sites and lists them. onCreate sends the request,
 * then builds the list backing ContactUsAdapter. handSuccess reads the list array from the reply,
 * and updateRequestData appends one map per entry before refreshing the adapter.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.widget.ListView;

import cn.midaria.R;
import cn.midaria.app.adapter.ContactUsAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {

	private ListView mListView;
	private ContactUsAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> data;
	private static final String URL_FINDAllHOTTEL = "https://api.carshare.example/api/MiteSite/findAllHotTel.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		ActivityTaskManager.getInstance().putActivity("ContactUsActivity", this);
		mListView = (ListView) findViewById(R.id.acu_ListView);
		requestHotTels();
		// updateRequestData appends to this list, so the adapter must be bound to this same
		// instance to show the rows.
		data = new ArrayList<HashMap<String,Object>>();
		mAdapter = new ContactUsAdapter(this, data);
		mListView.setAdapter(mAdapter);
	}

	//获取各网点客服热线
	public void requestHotTels() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(this, "userId", ""));
		param.put("user_token", (String) SPUtils.get(this, "userToken", ""));
		post(URL_FINDAllHOTTEL, param,null, "findAllHotel");
	}
	
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		if(tag.equals("findAllHotel")){
			closeDialog();
			try {
				// A reply without a list array, or an entry missing a field, is caught here and
				// only logged.
				JSONArray array = obj.getJSONArray("list");
				updateRequestData(array);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void updateRequestData(JSONArray array) throws JSONException{
		HashMap<String , Object> items;
		JSONObject obj;
		int size = array.length();
		// Rows are appended without clearing data, so each successful reply adds its entries after
		// any already present. An entry missing hotTel or merchantName throws before
		// notifyDataSetChanged is reached.
		for(int i = 0; i< size; i++){
			obj = array.getJSONObject(i);
			items = new HashMap<String ,Object>();
			items.put("hotTel", obj.getString("hotTel"));
			items.put("merchantName", obj.getString("merchantName"));
			data.add(items);
		}
		mAdapter.notifyDataSetChanged();
	}
}
