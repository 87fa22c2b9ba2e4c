/*
 * Draws the home screen's parking tab as nothing more than its label text.
 */
package cn.midaria.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 首页（HomeActivity）的"停车"标签页
 */
public class ParkFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of fragment_home_tab must be a TextView or this cast throws; the fragment
		// manager attaches the view itself.
		TextView view = (TextView) inflater.inflate(R.layout.fragment_home_tab, container, false);
		view.setText("停车");
		return view;
	}
}
