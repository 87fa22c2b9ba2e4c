/*
 * Lists wallet income and spending records by handing the context and row maps straight to
 * MidariaCoinRecordAdapter, adding no behaviour.
 */
package cn.midaria.app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的钱包的收支记录：行与充值记录相同（type、createdTime、addBalance）
 */
public class MyWalletAdapter extends MidariaCoinRecordAdapter {

	public MyWalletAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}
}
