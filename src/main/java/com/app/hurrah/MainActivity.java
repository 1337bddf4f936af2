/*
 * Hosts four tabs in R.id.container. Each tab tap goes through onClick, which swaps in a new
 * fragment with an emptied back stack and colours the chosen tab label. A static reference is set
 * in setViews and cleared in onDestroy, so other code can reach the live instance through
 * getMainActivity(). Push extras, whether in the launch intent or in a later intent, store a job
 * request id and status and switch to the inbox. requestViewInboxJob later uses them once. The
 * unread counters update both the in-app badge and the launcher icon badge.
 */
package com.app.hurrah;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.hurrah.fragments.HomeFragment;
import com.app.hurrah.fragments.JobOfferFragment;
import com.app.hurrah.fragments.MailFragment;
import com.app.hurrah.fragments.ProfileFragment;
import com.app.hurrah.fragments.SettingFragment;
import com.app.hurrah.utilities.CompatUtils;
import com.app.hurrah.utilities.UIUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends ParentActivity {

    /**
     * Null before setViews runs and after the instance that set it is destroyed.
     */
    private static MainActivity mainActivity;
    /**
     * The last count given to setUnreadCounter.
     */
    public int unreadCount = 0;
    /**
     * Set by readPushExtras. jobRequestId is cleared again when requestViewInboxJob uses it, and
     * job_status may be null.
     */
    private String jobStatus, jobRequestId;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Only a cast: it throws ClassCastException if the activity is not a MainActivity.
     */
    public static MainActivity getMainActivity(Activity activity) {
        return (MainActivity) activity;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void setViews() {
        mainActivity = this;
    }

    @Override
    protected void setValues() {
        // Push extras take priority over the "profile" flag. Without a job request id, a true
        // "profile" extra opens the profile tab; otherwise the home tab opens, since the flag
        // defaults to false.
        if (!readPushExtras(getIntent())) {
            onClick(getTextView(getIntent().getBooleanExtra("profile", false) ? R.id.txtProfile : R.id.txtHome));
        }
    }

    @Override
    protected void setActions() {
        getTextView(R.id.txtProfile).setOnClickListener(this);
        getTextView(R.id.txtHome).setOnClickListener(this);
        getTextView(R.id.txtInbox).setOnClickListener(this);
        getTextView(R.id.txtSetting).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is read directly, because getIntent() keeps returning the original
        // intent.
        readPushExtras(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks identity so that a newer instance, which has already replaced the reference in
        // setViews, is not cleared by an older instance's late destroy.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * a push message names a job request: open the inbox, which then opens it through requestViewInboxJob()
     */
    private boolean readPushExtras(Intent intent) {
        // The job request id alone decides whether the intent is a push; only "1" in is_chat sets
        // the chat preference.
        if (intent.getStringExtra("job_request_id") == null) {
            return false;
        }
        jobStatus = intent.getStringExtra("job_status");
        jobRequestId = intent.getStringExtra("job_request_id");
        if ("1".equals(intent.getStringExtra("is_chat"))) {
            UIUtils.setSharedPreferencesInteger(this, "isChatNotification", 1);
        }
        // Goes through onClick with the inbox label, so the switch and tab colouring match a real
        // tap.
        onClick(getTextView(R.id.txtInbox));
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtProfile:
                changeFragment(new ProfileFragment(), true, false, "profileFragment");
                break;
            case R.id.txtHome:
                changeFragment(new HomeFragment(), true, false, "homeFragment");
                break;
            case R.id.txtInbox:
                changeFragment(new MailFragment(), true, false, "mailFragment");
                break;
            case R.id.txtSetting:
                changeFragment(new SettingFragment(), true, false, "settingFragment");
                break;
            // Returns early for any other view, so its click leaves the tab colours unchanged.
            default:
                return;
        }
        // The tapped tab gets C205891 and the other three get C000000.
        for (int id : new int[]{R.id.txtProfile, R.id.txtHome, R.id.txtInbox, R.id.txtSetting}) {
            getTextView(id).setTextColor(CompatUtils.getCompatColor(this, id == v.getId() ? R.color.C205891 : R.color.C000000));
        }
    }

    public void changeFragment(Fragment fragment, boolean isClearStack, boolean isAddToBackStack, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        if (isClearStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Popping immediately
            // empties the stack before the replace below runs.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allowing state loss keeps a switch made after the state was saved, such as one triggered
        // from onNewIntent, from throwing. Such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * opens the job request a push message named, once the inbox is showing
     */
    public void requestViewInboxJob() {
        if (jobRequestId == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("job_status", jobStatus);
        bundle.putString("job_request_id", jobRequestId);
        JobOfferFragment jobOfferFragment = new JobOfferFragment();
        jobOfferFragment.setArguments(bundle);
        // Cleared before the switch, so a second call does nothing until another push stores a new
        // id.
        jobRequestId = null;
        // Unlike the tabs, this keeps the stack and adds an entry, so back returns to the inbox.
        changeFragment(jobOfferFragment, false, true, "jobofferFragment");
    }

    public void setUnreadCounter(int count) {
        unreadCount = count;
        TextView txtCounter = getTextView(R.id.txtInboxCounter);
        txtCounter.setText(String.valueOf(count));
        // Zero or a negative count hides the badge but still writes the number.
        txtCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setUnreadCounter(int count, int appIconCount) {
        setUnreadCounter(count);
        // The launcher badge count is separate from the in-app count and may differ from it.
        ShortcutBadger.applyCount(this, appIconCount);
    }

    /**
     * marks the settings tab while the account is disabled for poor ratings, unless the poor ratings are showing
     */
    public void changeImage(int user_disabled, boolean flag) {
        // Shown only when user_disabled is 1 and flag is true.
        getTextView(R.id.txtDisabled).setVisibility(user_disabled == 1 && flag ? View.VISIBLE : View.GONE);
    }
}
