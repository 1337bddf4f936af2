/*
 * Runs the onboarding pager, built for the stored user language or, when none is stored, the
 * device language. Next moves one page forward until the last page. On the last page, Next behaves
 * like Skip: it stores isFirstTime, opens MainActivity and closes this screen.
 */
package com.app.hurrah;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.hurrah.adapters.AdapterViewPager;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.utilities.UIUtils;

import java.util.Locale;

public class ViewPagerActivity extends ParentActivity {

    ViewPager viewPager;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected void setViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void setValues() {
        String lan = GetUserData.getUserLanguage(this);
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        viewPager.setAdapter(new AdapterViewPager(this, lan));
    }

    @Override
    protected void setActions() {
        getButtonView(R.id.btnNext).setOnClickListener(this);
        getButtonView(R.id.btnSkip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With three pages, Next on pages 0 and 1 advances. On page 2 it falls through to the exit
        // path.
        if (v.getId() == R.id.btnNext && viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return;
        }
        UIUtils.setSharedPreferencesBoolean(this, "isFirstTime", true);
        Intent intent = new Intent(this, MainActivity.class);
        // The "profile" extra is passed on if this screen received it. Otherwise it is true when
        // the stored user profile is not "1", which makes MainActivity open the profile tab.
        intent.putExtra("profile", getIntent().getBooleanExtra("profile", !GetUserData.getUserProfile(this).equals("1")));
        startActivity(intent);
        finish();
    }
}
