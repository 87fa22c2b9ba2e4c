/*
 * Shows deposit records by reusing MidariaCoinRecordAdapter unchanged; the constructor only passes
 * the context and row maps to it.
 */
package cn.midaria.app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保证金记录：行与充值记录相同（type、createdTime、addBalance）
 */
public class MoneyOfAssureRecordAdapter extends MidariaCoinRecordAdapter {

	public MoneyOfAssureRecordAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}
}
