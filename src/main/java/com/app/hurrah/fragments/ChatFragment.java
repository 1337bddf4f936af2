/*
 * Shows and sends the messages for one job between the user and a company. setVariables picks the
 * UI locale and reads the job JSON and ids from the fragment arguments. setValues loads the stored
 * credentials, starts getMessages and builds an adapter that puts each message in a left or right
 * bubble layout by its status. getMessages posts to "list/messages", pushes the unread counts to
 * MainActivity and loads the reversed message array into the adapter. Sending posts to
 * "send/messages" and then fetches the whole list again. The static isChatActive flag is true only
 * between onResume and the next onPause or onDestroy.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChatFragment extends ParentFragment {


    String email;
    String pass;
    String company_id = "";
    ImageView send_btn;
    RecyclerView messagess_list;
    LinearLayoutManager mLinearLayoutManager;
    int type;
    String job_id = "";
    RecyclerViewAdapter mAdapter;
    int previous_id = 0;
    String lan;
    /**
     * Static, so it is shared by every instance and readable from outside without a fragment
     * reference; the lifecycle methods at the end of the class keep it current.
     */
    public static boolean isChatActive;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void setVariables(View view) {
        // Without an attached activity neither the language lookup nor setLocale can run, so setup
        // stops here and later fields stay unset.
        if (getActivity() == null)
            return;
        lan = GetUserData.getUserLanguage(getContext());
        // A missing or empty stored language falls back to the device language, so a device set to
        // Danish still gets "da" below.
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        // Only "da" (in any letter case) selects Danish; every other language code, including "en"
        // or "de", gets "eng".
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");

        } else {
            UIUtils.setLocale(getActivity(), "eng");

        }
        if (getArguments() == null)
            return;
        String object = getArguments().getString("jobObj");
        // The "jobObj" argument arrives as a JSON string and is parsed here; the header title and
        // previous status both come from it.
        SafeJSONObject jobObj = new SafeJSONObject(object);
        SafeJSONObject jobs = jobObj.getJSONObject("jobs");
        // Read into previous_id from the "previous_status" key.
        previous_id = jobObj.getInt("previous_status");
        Logger.debug("object ---  " + jobObj);

        messagess_list = getRecyclerView(R.id.message_list);

        if (jobs != null) {
            // The header shows "title_da" for Danish and "title_en" otherwise; a null title
            // becomes an empty header.
            if (lan.equalsIgnoreCase("da")) {
                String title;
                if (jobs.getString("title_da") != null) {
                    title = jobs.getString("title_da");
                } else {
                    title = "";
                }
                getTextView(R.id.txtHeader).setText(title);
            } else {
                String title;
                if (jobs.getString("title_en") != null) {
                    title = jobs.getString("title_en");
                } else {
                    title = "";
                }
                getTextView(R.id.txtHeader).setText(title);
            }
        }
        // company_id is sent as "company_id" when listing messages and as "to_user_id" when
        // sending, so it must identify the chat partner.
        company_id = getArguments().getString("company_id");
        type = getArguments().getInt("type");
        job_id = getArguments().getString("job_id");
        Log.e("TAG", "setVariables: Company Id:" + company_id + " and jobid:" + job_id);
    }


    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setValues() {
        // Type 3 makes the chat read-only: both the text field and send button are disabled, but
        // messages are still loaded below.
        if (type == 3) {
            getEditText(R.id.message_edit).setEnabled(false);
            getImageView(R.id.send_btn).setEnabled(false);
        }
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        // The request is asynchronous, so the adapter and layout manager created below are
        // assigned before this call returns.
        getMessages();

        mAdapter = new RecyclerViewAdapter(getActivity(), R.layout.left_message_layout) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The parent inflates whatever layoutResource holds, so it is switched per view
                // type just before delegating.
                if (viewType == LEFT) {
                    this.layoutResource = R.layout.left_message_layout;
                } else {
                    this.layoutResource = R.layout.right_message_layout;
                }
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                SafeJSONObject obj = itemsData.getJSONObject(position);
                Log.e("TAG", "getItemViewType: GetUserId:" + GetUserData.getUserID(ctx));
                if (obj != null) {
                    // A message with status 0 goes in the right-hand layout; any other status, or
                    // a missing row, falls back to LEFT.
                    if (obj.getInt("status") == 0) {
                        return RIGHT;

                    }
                }

                return LEFT;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                final AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;

                // Holders are marked non-recyclable, so RecyclerView does not reuse them for other
                // rows.
                holder.setIsRecyclable(false);

                final SafeJSONObject obj = getItem(position);

                String id = obj.getString("id");
                String from_user_id = obj.getString("from_user_id");
                String createdDate = obj.getString("created_at");
                Log.e("TAG", "onBindViewHolder: id" + adapterViewHolder.getItemViewType());
                String message = obj.getString("message");
                Log.e("TAG", "onBindViewHolder:message: " + message + " position:" + position + " created at:" + createdDate);
                String profile_image = obj.getString("user_image");
                String com_profile_image = obj.getString("company_image");

                // The server timestamp pattern is year-month-day with a 24-hour time; only the
                // calendar date is shown, reformatted as month/day/year with the time dropped.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = inputFormat.parse(createdDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
                String time = outputFormat.format(date);
                Log.e("TAG", "onBindViewHolder: " + "position:" + time);
                adapterViewHolder.getTextView(R.id.date).setVisibility(View.VISIBLE);
                adapterViewHolder.getTextView(R.id.date).setText(time);

                // The date is already set by now; the check only guards the Glide calls, which
                // need a live activity.
                if (getActivity() == null)
                    return;

                adapterViewHolder.getTextView(R.id.text).setText(message);

                // RIGHT rows show the user's image and LEFT rows the company's; an empty URL loads
                // the grey circle drawable instead.
                if (adapterViewHolder.getItemViewType() == RIGHT) {
                    if (!profile_image.isEmpty()) {
                        // CenterCrop fills the view, then RoundedCorners with a 100-pixel radius
                        // rounds it, which gives a full circle for views up to 200 pixels wide.
                        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(100)).placeholder(R.drawable.user_v_two);
                        Glide.with(getActivity()).load(profile_image).apply(requestOptions).into(adapterViewHolder.getImageView(R.id.profile));

                    } else {
                        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(100));
                        Glide.with(getActivity()).load(R.drawable.circle_gray).apply(requestOptions).into(adapterViewHolder.getImageView(R.id.profile));

                    }
                } else {
                    if (!com_profile_image.isEmpty()) {
                        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(100)).placeholder(R.drawable.user_v_two);
                        Glide.with(getActivity()).load(com_profile_image).apply(requestOptions).into(adapterViewHolder.getImageView(R.id.profile));

                    } else {
                        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(100));
                        Glide.with(getActivity()).load(R.drawable.circle_gray).apply(requestOptions).into(adapterViewHolder.getImageView(R.id.profile));

                    }

                }


            }
        };
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Filling from the bottom keeps a short thread anchored at the bottom of the list, next to
        // the input field.
        mLinearLayoutManager.setStackFromEnd(true);
        messagess_list.setLayoutManager(mLinearLayoutManager);
        messagess_list.setAdapter(mAdapter);
    }


    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    final int LEFT = 0;
    final int RIGHT = 1;

    String tempDate = "";
    String niceDateStr = "";

    /**
     * Parses only the year-month-day part and, as a side effect, stores in niceDateStr a relative
     * span such as "Yesterday" measured in whole days from now; the returned value is
     * Date.toString of the parsed date.
     */
    private String getDate(String datetoChange) {
        String inputPattern = "yyyy-MM-dd";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);


        Date date = null;
        try {
            date = inputFormat.parse(datetoChange);
            long now = Calendar.getInstance().getTimeInMillis();
            long timeInMil = date.getTime();


            niceDateStr = String.valueOf(DateUtils.getRelativeTimeSpanString(
                    timeInMil,
                    now,
                    DateUtils.DAY_IN_MILLIS));

        } catch (ParseException e) {
            Log.e("TAG", "error: " + e);
            e.printStackTrace();
        }
        return date.toString();
    }

    String niceDateStr2 = "";

    public void getMessages() {
        if (getActivity() == null)
            return;
        // The endpoint authenticates by the stored email and password sent as plain request
        // parameters on every call.
        Request requestt = new Request("list/messages", getActivity());


        requestt.setParams("email", email);
        requestt.setParams("password", pass);
        requestt.setParams("job_id", job_id);
        requestt.setParams("company_id", company_id);

        requestt.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The response may arrive after the fragment is detached; without an activity
                // there is nothing to update.
                if (getActivity() == null)
                    return;

                Logger.debug("response message: " + result);
                Log.e("TAG", "response message: " + result);

                SafeJSONObject jsonObject = new SafeJSONObject(result);

                int code = jsonObject.getInt("code");
                if (code == 1) {
                    SafeJSONObject dataObj = jsonObject.getJSONObject("data");
                    int count = dataObj.getInt("unread_count");
                    int appIconCount = dataObj.getInt("messages_count_app_icon");

                    // Counts of zero or below are both sent as 0, so the badge never receives a
                    // negative value; the app icon count is passed unchanged.
                    if (count > 0) {
                        MainActivity.getMainActivity().setUnreadCounter(count, appIconCount);

                    } else {
                        MainActivity.getMainActivity().setUnreadCounter(0, appIconCount);

                    }


                    SafeJSONArray data = dataObj.getJSONArray("messages");

                    // An empty array leaves the adapter's previous contents in place.
                    if (data.length() > 0) {
                        // Reverse the order of the received messages
                        SafeJSONArray array = new SafeJSONArray();
                        // For three messages at indices 0, 1 and 2 the new array holds 2, 1, 0.
                        for (int i = data.length() - 1; i > -1; i--) {
                            array.addJSONObject(data.getJSONObject(i));
                        }

                        Log.e("TAG", "onRequestComplete: array is not null");
                        mAdapter.setItemsData(array);
                        // Scrolls to the last index, for example 2 for three messages, so the
                        // newest-positioned row is visible.
                        mLinearLayoutManager.scrollToPosition(mAdapter.getallItems().length() - 1);

                    }
                }
            }

            @Override
            public void onRequestError(int code, String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Failures are only logged; the list keeps what it showed before.
                Log.e("TAG", "onRequestError: "+result );
            }
        });
    }


    @Override
    protected void setListeners(View view) {
        getImageView(R.id.send_btn).setOnClickListener(this);
        getImageView(R.id.imgBack).setOnClickListener(this);
        getEditText(R.id.message_edit).setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Resets the keyboard mode when the field is touched; returning false lets the
                // EditText still handle the touch for focus and cursor placement.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // Leaves the chat by popping the back stack.
                getFragmentManager().popBackStack();
                break;

            case R.id.send_btn:
                Log.e("TAG", "onClick: button clicked");
                String message = getEditText(R.id.message_edit).getText().toString();

                // The text is sent exactly as typed, without trimming.
                send_message(message);

                // The field is cleared as soon as the request starts, before any response, so on
                // an error the typed text is gone.
                getEditText(R.id.message_edit).setText("");
                break;
        }
    }

    private void send_message(String message) {
        if (getActivity() == null)
            return;

        Request requestt = new Request("send/messages", getActivity());


        requestt.setParams("email", email);
        requestt.setParams("password", pass);
        requestt.setParams("job_id", job_id);
        requestt.setParams("to_user_id", company_id);
        requestt.setParams("message", message);

        requestt.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (getActivity() == null)
                    return;
                Log.e("TAG", "onClick: button RESponse:" + result);
                Log.e("TAG", "response message: " + result);

                SafeJSONObject jsonObject = new SafeJSONObject(result);
                // After a completed send the whole list is fetched again, so the new message only
                // appears once that second request returns.
                getMessages();
            }

            @Override
            public void onRequestError(int code, String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A send error is only logged; nothing is shown to the user.
                Log.e("TAG", "onClick: button error:" + result);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        isChatActive=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here as well as in onPause so a destroyed fragment never leaves the flag set.
        isChatActive=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isChatActive=false;
    }
}
