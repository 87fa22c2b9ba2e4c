/*
 * Shows one of two reservation screens, chosen by a boolean launch extra. initData reads the flag,
 * and onViewCreated uses it to set the toolbar and then the fragment. The flag must therefore be
 * read before onViewCreated runs. With the flag set, the screen gets the "my reserve" title, a
 * menu entry that opens the coin record with record type "0", and MyReserveFragment. Without it,
 * the screen gets the plain reserve title and ReserveListFragment.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.midaria.R;
import cn.midaria.app.activity.user.MidariaCoinRecordActivity;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.MyReserveFragment;
import cn.midaria.fragment.ReserveListFragment;

/**
 * 预约
 */

public class ReserveActivity extends BaseActivity {

    public static final String EXTRA_SHOW_MY_RESERVE = "show_my_reserve";

    private boolean showMyReserve;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Any exception while reading the extra is swallowed, leaving the flag false and the list
        // screen shown.
        try{
            showMyReserve = getIntent().getBooleanExtra(EXTRA_SHOW_MY_RESERVE, false);
        }catch (Exception e){

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onViewCreated() {
        initToolbar();
        showReserveFragment();
    }

    private void initToolbar() {
        if (showMyReserve) {
            toolbar.setTitle(R.string.title_my_reserve);
            // The menu and its listener are added only in the "my reserve" mode.
            toolbar.inflateMenu(R.menu.menu_toolbar_reserve);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_reserve_record:
                            Intent intent = new Intent(ReserveActivity.this, MidariaCoinRecordActivity.class);
                            intent.putExtra("key_record_type", "0");
                            startActivity(intent);
                            break;
                    }
                    // This returns true for every item, marking each click handled.
                    return true;
                }
            });
        } else {
            toolbar.setTitle(R.string.title_reserve);
        }
    }

    private void showReserveFragment() {
        BaseFragment fragment = showMyReserve ? MyReserveFragment.newInstance() : ReserveListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in content_layout.
        transaction.replace(R.id.content_layout, fragment);
        // commitAllowingStateLoss lets the commit go through even after the state is saved, but
        // the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
