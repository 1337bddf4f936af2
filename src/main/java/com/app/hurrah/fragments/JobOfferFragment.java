/*
 * Shows one job request to the signed-in user and lets them accept it, reject or decline it, or
 * move on to its chat and time log. setVariables reads the stored credentials and language, parses
 * the "obj", "job_status" and "job_request_id" arguments into Obj, type, jobId and objId, and
 * renders them through setData. onResume then fetches the request again from view/inbox/job using
 * objId, stores the "request" object in requestObj and calls setData again with it. setData fills
 * the views from the nested "jobs" object and uses type (0 to 4) to decide which action buttons
 * are enabled. Accept and decline open yes/no dialogs whose Yes posts email, password and jobId to
 * an endpoint, then usually leaves the screen by popping the back stack; every dialog shares the
 * alertDialog field.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * setVariables assigns all the views that setListeners and setData use, so it must run before
 * either of them.
 */
public class JobOfferFragment extends ParentFragment {

    /**
     * Tapping imgProfile opens the company contact dialog or the "please be ready" dialog,
     * depending on showCompany.
     */
    ImageView imgBack,imgProfile;
    RelativeLayout layoutStatus;
    LinearLayout btnTimeLog,btnChat;
    Button btnAccept,btnDecline;
    /**
     * Screen state from 0 to 4. It starts from the int "type" argument and is replaced by the
     * "job_status" string argument when that is present. setData uses it to enable buttons, and
     * onClick uses it to choose the decline action.
     */
    int type;
    ConstraintLayout constraintLayout;
    /**
     * Holds the dialog created most recently. Every show method overwrites it, and each button
     * listener dismisses through this field rather than through its own dialog.
     */
    AlertDialog alertDialog;
    LinearLayout layoutPopUp1,layoutPopUp2;
    String employers_id,company_id;
    /**
     * Set by setData from "is_user_apply"; a value of 1 disables accept and decline when type is
     * 0.
     */
    int is_user_apply = 0;
    /**
     * Set by setData from "previous_status"; only type 4 reads it, to enable the time log when it
     * is 1.
     */
    int previous_status;
    /**
     * The "jobs" sub-object from the latest data passed to setData; it is the source of every
     * displayed job field.
     */
    SafeJSONObject  object = new SafeJSONObject();
    /**
     * Counts from "chat_count" and "timeLog_count". Only type 3 uses them, to enable chat and the
     * time log when they are above zero.
     */
    private int chat_conut = 0;
    private int timeLog_conut = 0;
    /**
     * Sent as company_hire_id on every onResume fetch. It starts as the "id" of the obj argument,
     * is replaced by "job_request_id" when given, and stays empty when neither argument is
     * present.
     */
    private String objId = "";
    /**
     * The "status" value of the jobs object. In setData, 0 hides the inline contact block; in
     * onClick, only 1 opens the profile dialog.
     */
    private int showCompany;

    @Override
    protected int getLayoutRecource() {
        // The layout inflated for this fragment; every id looked up in this class comes from it.
        return R.layout.fragment_job_offer_v_two;
    }

    @Override
    protected void setValues() {

    }

    /**
     * jobId is the job_id sent by the accept, reject and decline requests. It comes from the obj
     * argument, or from the server response when the chat-notification flag is set. The company
     * fields are filled by setData.
     */
    String jobId,compName,compEmail,number,compAddress,city,country,company_url;
    private String objInString = "";
    /**
     * Obj is parsed from the "obj" argument. requestObj holds the server's "request" object and is
     * passed as "jobObj" to the chat and time log screens; until the first successful fetch it is
     * the object created here.
     */
    private SafeJSONObject Obj = new SafeJSONObject();
    private SafeJSONObject requestObj = new SafeJSONObject();
    private boolean isNotification = false;
    private int is_chat = 0;
    /**
     * The stored credentials are sent as parameters with every request. lan decides whether the
     * _da or _en variant of each text field is shown.
     */
    String email,pass,lan;


    /**
     * Runs during view setup: it loads the credentials, applies the locale, reads the arguments,
     * binds the views and does a first render from the argument data.
     */
    @Override
    protected void setVariables(View view) {

        // get email and pass from GetUserData
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        lan = GetUserData.getUserLanguage(getContext());

        Log.e("TAG", "setVariables: lan:"+lan+" email:"+email );

        // With no stored language, the device language is used instead, so lan is never null for
        // the comparisons in setData.
        if (lan == null || lan.isEmpty()){
            lan = Locale.getDefault().getLanguage();
        }

        // Only "da" (in any letter case) selects Danish; every other language, the device default
        // included, sets the "eng" locale.
        if (lan.equalsIgnoreCase("da")){
            UIUtils.setLocale(getActivity(), "da");

        }else {
            UIUtils.setLocale(getActivity(), "eng");

        }

        imgBack      = getImageView(R.id.imgBack);
        imgProfile   = getImageView(R.id.imgProfile);

        layoutStatus = getRelativeLayout(R.id.layoutStatus);
        // The status layout is hidden here and is not shown again anywhere in this class.
        layoutStatus.setVisibility(View.GONE);

        // getArguments() must be non-null. A missing "type" key gives 0, which is the first state
        // that setData handles.
        type = getArguments().getInt("type");



        // The obj argument is optional. Without it, Obj stays empty, jobId stays null and objId
        // stays empty until the fetch in onResume fills requestObj.
        if (getArguments().getString("obj") != null){

            objInString = getArguments().getString("obj");
            Obj = new SafeJSONObject(objInString);
            jobId = Obj.getString("job_id");
            objId = Obj.getString("id");
        }

        if (getArguments().getString("job_status") != null){

            // job_status arrives as a string and takes precedence over "type"; a value that is not
            // numeric makes Integer.parseInt throw.
            type = Integer.parseInt(getArguments().getString("job_status"));
        }


        if (getArguments().getString("job_request_id") != null){

            // An explicit job_request_id overrides the "id" taken from obj, so the later fetch
            // targets this request.
            objId = getArguments().getString("job_request_id");
        }



        Logger.debug("obj "+objInString);

        constraintLayout = getConstraintLayout(R.id.constraintLayout);
        btnAccept = getButton(R.id.btnAccept);
        btnDecline = getButton(R.id.btnDecline);
        btnTimeLog = getLinearLayout(R.id.btnTimeLog);
        btnChat = getLinearLayout(R.id.btnChat);
        layoutPopUp2 = getLinearLayout(R.id.layoutPopUp2);
        layoutPopUp1 = getLinearLayout(R.id.layoutPopUp1);

        // setData needs the views bound just above, such as constraintLayout, the accept and
        // decline buttons and both popup layouts, so this call must stay after them.
        setData(Obj);



    }


    @Override
    protected void setListeners(View view) {

        // All six views route clicks to this fragment's onClick, which switches on the view id.
        imgBack.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        btnTimeLog.setOnClickListener(this);
        btnChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.imgBack:{
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.btnChat:

                // The chat screen receives the server copy of the request, the current type, jobId
                // and the company_id that setData took from the "compay" object.
                Bundle bundle = new Bundle();
                ChatFragment chatFragment = new ChatFragment();

                bundle.putString("jobObj",requestObj.toString());
                bundle.putInt("type",type);
                bundle.putString("job_id",jobId);
                bundle.putString("company_id",company_id);
                chatFragment.setArguments(bundle);
                MainActivity.getMainActivity(getActivity())
                        .changeFragment(chatFragment,false,true,"chatFragment");
                break;

            case R.id.btnTimeLog:

                // The time log screen receives only type and the server copy of the request; it
                // gets no job_id or company_id.
                Bundle bundle1 = new Bundle();
                TimeLogFragment timeLogFragment = new TimeLogFragment();

                bundle1.putInt("type",type);
                bundle1.putString("jobObj",requestObj.toString());
                timeLogFragment.setArguments(bundle1);
                MainActivity.getMainActivity(getActivity())
                        .changeFragment(timeLogFragment,false,true,"timeLogFragment");
                break;


            case R.id.btnAccept:
               // Yes in this dialog calls requestAcceptJob; No only closes it.
               showpopUp(getString(R.string.wish_to_accept), true);

                break;

            case R.id.btnDecline:
                // Type 0 confirms a rejection through the job/reject endpoint, and type 1 confirms
                // through showpopUpDelete and the job/declined endpoint. Other types do nothing
                // here.
                if (type == 0) {
                    showpopUp(getString(R.string.wish_to_reject), false);
                } else if (type == 1) {
                    showpopUpDelete(getString(R.string.wish_to_reject), true);
                }
                break;

            case R.id.imgProfile:
                // Only a status of exactly 1 opens the contact dialog. Any other status opens the
                // "be ready" dialog, even though setData shows the inline contact block for every
                // status except 0.
                if(showCompany == 1){
                    showDialogProfile();
                }else {
                    showDialogBeReady();
                }
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestViewInboxJob(objId);
    }

    /**
     * Posts a decline for jobId. Any completed response pops back to the previous screen without
     * checking its content; on error it only logs and the user stays here.
     */
    private void deleteJob() {
        Request request = new Request("job/declined/request", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("job_id", jobId);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                Logger.debug(" response " + response);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + code + " response " + message);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showDialogBeReady() {

        // The callback can arrive when the fragment has no activity, and the builder below needs
        // one.
        if (getActivity() == null){
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        View view = getLayoutInflater().inflate(R.layout.dialog_done, null);
        dialogBuilder.setView(view);

        TextView textView = view.findViewById(R.id.textView);
        Button btnOk = view.findViewById(R.id.btnOk);
        textView.setText(R.string.please_ready);
        btnOk.setText(R.string.close);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                imgProfile.setImageResource(R.drawable.username);
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The window exists only after show(). Flags are assigned, replacing any existing flags,
        // and then FLAG_DIM_BEHIND is cleared so the screen behind stays undimmed; gravity pins
        // the dialog to the top.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }


    @SuppressLint("ResourceAsColor")
    private void showDialogProfile() {

        if (getActivity() == null){
            return;
        }

        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.dialog_profile_linear, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        // Here the dialog is created first and the view is attached afterwards, whereas the other
        // dialogs set the view on the builder before create().
        alertDialog = dialogBuilder.create();
        alertDialog.setView(dialogView);

        Button btnDone = dialogView.findViewById(R.id.btnDone);
        TextView txtEmail = dialogView.findViewById(R.id.txtEmail);
        TextView txtContact = dialogView.findViewById(R.id.txtContact_no);
        TextView txtFax =  dialogView.findViewById(R.id.txtFax);
        TextView txtAddress = dialogView.findViewById(R.id.txtAddress);

        txtEmail.setText(compEmail);
        txtContact.setText(number);
        txtFax.setText(company_url);
        txtAddress.setText(compAddress);

        btnDone.setText(R.string.close);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                imgProfile.setImageResource(R.drawable.username);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }


    @SuppressLint("ResourceAsColor")
    private void showpopUp(String message, boolean isAccept) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        View view = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        dialogBuilder.setView(view);
        TextView textView = view.findViewById(R.id.textView);
        Button btnNo = view.findViewById(R.id.btnNo);
        Button btnYes = view.findViewById(R.id.btnYes);

        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));

        textView.setText(message);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                // The network call starts only after the user confirms; No only closes the dialog.
                if (isAccept){
                    requestAcceptJob();
                }else {
                    requestRejectJob();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();


            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @SuppressLint("ResourceAsColor")
    private void showpopUpDelete(String message, boolean isDelete) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        View view = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        dialogBuilder.setView(view);
        TextView textView = view.findViewById(R.id.textView);
        Button btnNo = view.findViewById(R.id.btnNo);
        Button btnYes = view.findViewById(R.id.btnYes);

        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));

        textView.setText(message);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                if (isDelete){
                    deleteJob();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();


            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    /**
     * Posts a rejection for jobId and pops back once any response arrives; on error it only logs.
     */
    private void requestRejectJob() {
        Request request = new Request("job/reject/request", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("job_id", jobId);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                Logger.debug("response " + response);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + code + " response " + message);
            }
        });
    }


    /**
     * Loads the latest state of one request. It shows no progress dialog, so the screen stays
     * interactive while the request runs.
     */
    private void requestViewInboxJob(final String id) {

        Request request = new Request("view/inbox/job", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("company_hire_id", id);
        request.showProgressDialog(false);



        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                // The response can arrive after the fragment has been detached, and the code below
                // touches views and the activity.
                if (getActivity() == null)
                    return;


                SafeJSONObject obj = new SafeJSONObject(response);

                // Responses whose code is not 1 are ignored, and the screen keeps whatever setData
                // last rendered.
                if (obj.getInt("code") == 1) {
                    // This local chat_conut shadows the field of the same name. It holds
                    // "chat_unread_count" for the badge, while the field that gates the chat
                    // button is set from "chat_count" in setData.
                    int chat_conut,total_unread_job_messages;
                    requestObj = obj.getJSONObject("request");
                    chat_conut = requestObj.getInt("chat_unread_count");
                    total_unread_job_messages = requestObj.getInt("all_unread_count");

                    // The app-wide badge gets all_unread_count when it is positive and 0
                    // otherwise. For example, 3 shows 3, and 0 or a negative number clears the
                    // badge.
                    if (total_unread_job_messages >0 ){
                        MainActivity.getMainActivity().setUnreadCounter(total_unread_job_messages);
                    }else {

                        MainActivity.getMainActivity().setUnreadCounter(0);

                    }

                    // The per-job badge next to chat appears only when there are unread messages;
                    // for 2 it shows "2".
                    if (chat_conut > 0){
                        getTextView(R.id.txtUnReadCounter).setVisibility(View.VISIBLE);
                        getTextView(R.id.txtUnReadCounter).setText(""+requestObj.getInt("chat_unread_count"));

                    }else {

                        getTextView(R.id.txtUnReadCounter).setVisibility(View.GONE);

                    }

                    // Renders again from the server copy, replacing the values taken from the
                    // arguments.
                    setData(requestObj);

                    Logger.debug("isnOtificaiton "+isNotification);

                    // A flag of 1 in shared preferences makes this fetch open the chat. The flag
                    // is reset first so the chat opens only once, and jobId is taken from the
                    // response because the arguments may lack obj.
                    if (UIUtils.getSharedPreferencesInt(getActivity(), "isChatNotification") == 1){

                        UIUtils.setSharedPreferencesInteger(getActivity(),"isChatNotification",0);
                        jobId = requestObj.getString("job_id");
                        // The click is posted 500 ms later and goes through onClick, which builds
                        // the ChatFragment from the requestObj refreshed just above.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                btnChat.performClick();

                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + code + " response " + message);
            }
        });
    }

    /**
     * Renders one request object. It first stores the top-level flags and counters, then, only
     * when "jobs" is present, fills every text view, applies the per-type button states and
     * rebuilds the tag grid. Onresume calls it a second time, so each step overwrites what the
     * previous call left behind.
     */
    private void setData(SafeJSONObject requestObj) {

        is_user_apply = requestObj.getInt("is_user_apply");
        previous_status = requestObj.getInt("previous_status");
        chat_conut = requestObj.getInt("chat_count");

        timeLog_conut = requestObj.getInt("timeLog_count");

        object = requestObj.getJSONObject("jobs");

        if (object != null){

            Log.e("TAG", "setValues: Objectis:"+object );

            // created_at is parsed with the "yyyy-MM-dd hh:mm:ss" pattern and shown as
            // day/month/year. A value that does not parse is logged and leaves txtDateTime
            // unchanged.
            String created_at = object.getString("created_at");
            if (created_at != null && !created_at.isEmpty()){
                SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat spf2= new SimpleDateFormat("dd/MM/yyyy");
                try {

                    String newTime = spf2.format(spf.parse(created_at));
                    getTextView(R.id.txtDateTime).setText(newTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (lan.equalsIgnoreCase("da")){

                getTextView(R.id.txtHeader).setText(object.getString("title_da"));

            }else {
                getTextView(R.id.txtHeader).setText(object.getString("title_en"));

            }

            // The driver's licence row is hidden only when driver_license is 0; any other value
            // shows it.
            if (object.getInt("driver_license") == 0){
                getLinearLayout(R.id.layoutLicense).setVisibility(View.GONE);
            }else {
                getLinearLayout(R.id.layoutLicense).setVisibility(View.VISIBLE);
            }

            showCompany = object.getInt("status");

           employers_id = object.getString("employers_id");
            // The company contact values and company_id come from the nested "compay" object,
            // while city and country come from the jobs object itself.
            SafeJSONObject company_obj = object.getJSONObject("compay");
            Logger.debug("companyObj "+company_obj);
            company_id = company_obj.getString("id");
            number = company_obj.getString("phone_number");
            company_url = company_obj.getString("url");
            compAddress = company_obj.getString("address");
            compEmail = company_obj.getString("email");
            city = object.getString("city");
            country = object.getString("country");

            if (lan.equalsIgnoreCase("da")){
                compName = company_obj.getString("name_da");

            }else {
                compName = company_obj.getString("name_en");
            }


            // Status 0 shows layoutPopUp2 in place of the contact block. Any other status shows
            // the contact block, with each null or empty value replaced by the n_a string; the URL
            // is written into txtFax.
            if(showCompany == 0){
                layoutPopUp2.setVisibility(View.VISIBLE);
                layoutPopUp1.setVisibility(View.GONE);

            }
            else{
                layoutPopUp1.setVisibility(View.VISIBLE);
                layoutPopUp2.setVisibility(View.GONE);
                TextView txtEmail = getTextView(R.id.txtEmail);
                TextView txtContact = getTextView(R.id.txtContact_no);
                TextView txtFax =  getTextView(R.id.txtFax);
                TextView txtAddress = getTextView(R.id.txtAddress);

                if(compEmail != null && !compEmail.isEmpty())
                    getTextView(R.id.txtEmail).setText(compEmail);
                else
                    getTextView(R.id.txtEmail).setText(getString(R.string.n_a));

                if(number != null && !number.isEmpty())
                    getTextView(R.id.txtContact_no).setText(number);
                else
                    getTextView(R.id.txtContact_no).setText(getString(R.string.n_a));

                if(company_url != null && !company_url.isEmpty())
                    getTextView(R.id.txtFax).setText(company_url);
                else
                    getTextView(R.id.txtFax).setText(getString(R.string.n_a));

                if(compAddress != null && !compAddress.isEmpty())
                    getTextView(R.id.txtAddress).setText(compAddress);
                else
                    getTextView(R.id.txtAddress).setText(getString(R.string.n_a));


            }




            // If both dates are empty, the field shows the n_a string. Otherwise both values go
            // into the two-argument string resource, so a single empty value simply leaves its
            // slot blank.
            String mStartDate = object.getString("start_date");
            String mEndDate = object.getString("end_date");
            if(mStartDate.isEmpty()&& mEndDate.isEmpty()) {
                getTextView(R.id.txtFrom).setText(getString(R.string.n_a));
            } else {
                getTextView(R.id.txtFrom).setText(getString(R.string._10_03_2018_on,mStartDate,mEndDate));
            }

            // Times follow the same rule as dates and use the same two-argument string resource.
            String mStartTime = object.getString("start_time");
            String mEndTime = object.getString("end_time");

            if (mStartTime.isEmpty() && mEndTime.isEmpty()){
                getTextView(R.id.txtTime).setText(getString(R.string.n_a));

            }else {
                getTextView(R.id.txtTime).setText(getString(R.string._10_03_2018_on,mStartTime,mEndTime));

            }

            // Title, position, description and company name all take their _da or _en variant
            // according to lan.
            String mTitle = "";
            String mPositon = "";
            String mDescription = "";
            String mCompanyname = "";

            if (lan.equalsIgnoreCase("da")){
              mTitle = object.getString("title_da");
                mPositon = object.getString("position_da");
                mDescription = object.getString("description_da");
                mCompanyname = object.getString("comapny_name_da");
            }
            else{
                 mTitle = object.getString("title_en");
                mPositon = object.getString("position_en");
                mDescription = object.getString("description_en");
                mCompanyname = object.getString("comapny_name_en");
            }

            // Missing values are handled differently per field: an empty title leaves the text
            // blank, an empty position shows n_a, and an empty description hides its view
            // entirely.
            if(mTitle != null && !mTitle.isEmpty())
                getTextView(R.id.txtCompanyDescription).setText(mTitle);
            else
                getTextView(R.id.txtCompanyDescription).setText("");

            if(mPositon != null && !mPositon.isEmpty())
                getTextView(R.id.txtPosition).setText(mPositon);
            else
                getTextView(R.id.txtPosition).setText(getString(R.string.n_a));

            if (mDescription !=null && !mDescription.isEmpty()){

                getTextView(R.id.txtJobDescription).setText(mDescription);
            }else {

                getTextView(R.id.txtJobDescription).setVisibility(View.GONE);
            }

            if(mCompanyname !=  null && !mCompanyname.isEmpty() ){

            }

            // The area is country, then city, joined by ", ". For example, country "C" and city
            // "T" give "C, T"; only "T" gives "T"; both empty fall through to n_a.
            String address  = "";
            if (country != null && country.length()>0){
                address = country;
            }
            if (city != null && city.length()>0){
                if (address.length()>0){
                    address +=  ", "+city;
                }else{
                    address = city;
                }

            }


            if (!address.isEmpty()){

                getTextView(R.id.txtArea).setText(address);

            }else {
                getTextView(R.id.txtArea).setText(getString(R.string.n_a));

            }

            String mSallary = object.getString("salary");

            // A non-empty salary ends up displayed exactly as received; an empty or null salary
            // shows the unionwages string.
            if(mSallary != null && !mSallary.isEmpty() ) {
                getTextView(R.id.txtSalary).setText(getString(R.string._100_dkk, mSallary));
                getTextView(R.id.txtSalary).setText(mSallary);
            } else {
                getTextView(R.id.txtSalary).setText(getString(R.string.unionwages));
            }

            // Type 0 enables chat and disables the time log. Accept and decline stay usable unless
            // the user has already applied (is_user_apply 1), in which case both turn CAEAEAE and
            // are disabled.
            if (type == 0){
                constraintLayout.setVisibility(View.VISIBLE);
                btnTimeLog.setEnabled(false);
                btnChat.setEnabled(true);
                getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock_grayk_24dp);
                getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.CAEAEAE));
                getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_square);
                getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.C205891));
                if (is_user_apply == 1){

                    btnAccept.setEnabled(false);
                    btnAccept.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                    btnAccept.setTextColor(getResources().getColor(R.color.FFFFFF));
                    btnDecline.setEnabled(false);
                    btnDecline.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                    btnDecline.setTextColor(getResources().getColor(R.color.FFFFFF));

                }else {

                    btnAccept.setEnabled(true);
                    btnDecline.setEnabled(true);
                    btnAccept.setBackgroundColor(getResources().getColor(R.color.C205891));
                    btnDecline.setBackgroundColor(getResources().getColor(R.color.color_red));

                }

            }else if (type == 1){

                constraintLayout.setVisibility(View.VISIBLE);
                btnAccept.setEnabled(false);
                btnDecline.setEnabled(false);
                btnDecline.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnDecline.setTextColor(getResources().getColor(R.color.FFFFFF));
                btnTimeLog.setEnabled(true);
                btnChat.setEnabled(true);
                getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.C205891));
                getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.C205891));
                getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock);
                getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_square);
                btnAccept.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnAccept.setTextColor(getResources().getColor(R.color.FFFFFF));

            }else if (type == 2){

                constraintLayout.setVisibility(View.VISIBLE);
                btnAccept.setEnabled(false);
                btnDecline.setEnabled(false);
                btnTimeLog.setEnabled(false);
                btnChat.setEnabled(false);
                getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.CAEAEAE));
                getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.CAEAEAE));
                getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock_grayk_24dp);
                getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_gray);
                btnDecline.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnDecline.setTextColor(getResources().getColor(R.color.FFFFFF));
                btnAccept.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnAccept.setTextColor(getResources().getColor(R.color.FFFFFF));

            }else if (type == 3){

                constraintLayout.setVisibility(View.VISIBLE);
                btnAccept.setEnabled(false);
                btnDecline.setEnabled(false);
                btnDecline.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnDecline.setTextColor(getResources().getColor(R.color.FFFFFF));
                btnAccept.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                btnAccept.setTextColor(getResources().getColor(R.color.FFFFFF));

                Log.e("TAG", "setValues: previous status:"+previous_status );

                if (timeLog_conut >0){

                    btnTimeLog.setEnabled(true);
                    getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock);
                    getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.C205891));


                }else {

                    btnTimeLog.setEnabled(false);
                    getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock_grayk_24dp);
                    getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.CAEAEAE));



                }

                if (chat_conut >0){
                    btnChat.setEnabled(true);
                    getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_square);
                    getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.C205891));

                }else {

                    btnChat.setEnabled(false);
                    getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_gray);
                    getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.CAEAEAE));


                }


            }else if (type == 4){

                constraintLayout.setVisibility(View.VISIBLE);
                btnAccept.setEnabled(false);
                btnDecline.setEnabled(false);
                btnChat.setEnabled(false);
                if (previous_status == 1){

                    btnTimeLog.setEnabled(true);
                    getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock);
                    getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.C205891));

                }else {

                    btnTimeLog.setEnabled(false);
                    getImageView(R.id.imgClock).setImageResource(R.drawable.ic_clock_grayk_24dp);
                    getTextView(R.id.txtTimeLog).setTextColor(getResources().getColor(R.color.CAEAEAE));
                }

                    getImageView(R.id.imgChat).setImageResource(R.drawable.ic_message_gray);
                    getTextView(R.id.txtChat).setTextColor(getResources().getColor(R.color.CAEAEAE));
                    btnDecline.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                    btnDecline.setTextColor(getResources().getColor(R.color.FFFFFF));
                    btnAccept.setBackgroundColor(getResources().getColor(R.color.CAEAEAE));
                    btnAccept.setTextColor(getResources().getColor(R.color.FFFFFF));



            }

            // The tag grid is rebuilt on every setData call. Clearing the parent first stops the
            // onResume render from stacking a second copy of the rows added by the first render.
            SafeJSONArray tags = new SafeJSONArray();
            tags = object.getJSONArray("tags");
            LinearLayout parent = getLinearLayout(R.id.layoutButton);

            if (parent != null)
                parent.removeAllViews();

            // The tag font is loaded from the app assets, and the tag height comes from an integer
            // resource, so both can be tuned without touching this code.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/abel.ttf");


            int tagTextHight = getResources().getInteger(R.integer.tag_text);

            // Each pass of the loop advances i twice inside its body and once in the for header,
            // so it consumes three tags. With 4 tags, the first row holds tags 0 to 2, and the
            // second row holds tag 3 followed by two invisible placeholders.
            if (tags != null && tags.length() > 0){
                // tags are laid out three per row; empty slots get invisible placeholder buttons
                for( int i = 0; i <tags.length(); i++){
                    final String value;
                    final String value1;
                    final String value2;

                        LinearLayout parentLayout = new LinearLayout(getActivity());
                        // A weight sum of 3, with each button given weight 1 and a width of 0,
                        // splits every row into equal thirds. INVISIBLE placeholders keep their
                        // third, so a short last row still lines up with the full rows.
                        parentLayout.setWeightSum(3);
                        parentLayout.setOrientation(LinearLayout.HORIZONTAL);



                        Button btnTag = new Button(getActivity());
                        // One rounded, stroked drawable is built per row and shared by the visible
                        // buttons in that row.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Color.parseColor("#f4f4f4"));
                        gd.setCornerRadius(70);
                        gd.setStroke(2, Color.parseColor("#c1c1c1"));


                        LayoutParams btnTagParams = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, tagTextHight);
                        // The first cell has a wider left margin and the third cell a wider right
                        // margin, which pads the row's outer edges.
                        btnTagParams.setMargins(20, 5, 5, 5);
                        btnTagParams.gravity = Gravity.CENTER_VERTICAL;
                        btnTagParams.weight = 1;
                        btnTag.setLayoutParams(btnTagParams);

                        btnTag.setWidth(0);
                        btnTag.setAllCaps(false);
                        btnTag.setBackground(gd);
                        btnTag.setTextColor(Color.BLACK);


                        if (lan.equalsIgnoreCase("da")){
                            value = tags.getJSONObject(i).getString("name_da");

                        }else {

                            value = tags.getJSONObject(i).getString("name_en");

                        }
                        btnTag.setText(value);
                        // The button id is the tag index; clicking a tag only logs its name.
                        btnTag.setId(i);
                        btnTag.setMaxLines(1);
                        btnTag.setTextSize(11);
                        btnTag.setTypeface(tf);
                        btnTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e(" press ", "value i = " + value);
                            }
                        });

                        parentLayout.addView(btnTag);
                        // This advances to the second cell of the row; if no tag is left, a
                        // placeholder fills that cell.
                        i++;


                        if (i < tags.length()){
                            if (lan.equalsIgnoreCase("da")){
                                value1 = tags.getJSONObject(i).getString("name_da");

                            }else {

                                value1 = tags.getJSONObject(i).getString("name_en");

                            }
                            Button btnTag2 = new Button(getActivity());
                            LayoutParams btnTagParams1 = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, tagTextHight);
                            btnTagParams1.setMargins(5, 5, 5, 5);
                            btnTagParams1.gravity = Gravity.CENTER_VERTICAL;
                            btnTagParams1.weight = 1;
                            btnTag2.setLayoutParams(btnTagParams1);
                            btnTag2.setWidth(0);
                            btnTag2.setText(value1);
                            btnTag2.setMaxLines(1);
                            btnTag2.setAllCaps(false);
                            btnTag2.setBackground(gd);
                            btnTag2.setTextColor(Color.BLACK);
                            btnTag2.setId(i);
                            btnTag2.setTextSize(11);
                            btnTag2.setTypeface(tf);
                            btnTag2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e(" press ", "value i = " + value1);
                                }
                            });

                            parentLayout.addView(btnTag2);

                        }else{

                            Button btnTag2 = new Button(getActivity());
                            LayoutParams btnTagParams1 = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, tagTextHight);
                            btnTagParams1.setMargins(5, 5, 5, 5);
                            btnTagParams1.gravity = Gravity.CENTER_VERTICAL;
                            btnTagParams1.weight = 1;
                            btnTag2.setLayoutParams(btnTagParams1);
                            btnTag2.setWidth(0);
                            btnTag2.setMaxLines(1);
                            btnTag2.setTextSize(11);
                            btnTag2.setTypeface(tf);
                            btnTag2.setAllCaps(false);
                            btnTag2.setVisibility(View.INVISIBLE);

                            parentLayout.addView(btnTag2);



                        }

                        // This advances to the third cell. Both branches below add the finished
                        // row to parent, so each row is attached exactly once.
                        i++;


                        if (i < tags.length()){
                            if (lan.equalsIgnoreCase("da")){
                                value2 = tags.getJSONObject(i).getString("name_da");

                            }else {

                                value2 = tags.getJSONObject(i).getString("name_en");

                            }
                            Button btnTag3 = new Button(getActivity());
                            LayoutParams btnTagParams2 = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, tagTextHight);
                            btnTagParams2.setMargins(5, 5, 20, 5);
                            btnTagParams2.gravity = Gravity.CENTER_VERTICAL;
                            btnTagParams2.weight = 1;
                            btnTag3.setLayoutParams(btnTagParams2);
                            btnTag3.setWidth(0);
                            btnTag3.setText(value2);
                            btnTag3.setMaxLines(1);
                            btnTag3.setAllCaps(false);
                            btnTag3.setBackground(gd);
                            btnTag3.setTextColor(Color.BLACK);
                            btnTag3.setId(i);
                            btnTag3.setTextSize(11);
                            btnTag3.setTypeface(tf);
                            btnTag3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e(" press ", "value i = " + value2);
                                }
                            });

                            parentLayout.addView(btnTag3);
                            parent.addView(parentLayout);

                        }else{
                            Button btnTag3 = new Button(getActivity());
                            LayoutParams btnTagParams2 = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, tagTextHight);
                            btnTagParams2.setMargins(5, 5, 20, 5);
                            btnTagParams2.gravity = Gravity.CENTER_VERTICAL;
                            btnTagParams2.weight = 1;
                            btnTag3.setLayoutParams(btnTagParams2);
                            btnTag3.setWidth(0);
                            btnTag3.setMaxLines(1);
                            btnTag3.setAllCaps(false);
                            btnTag3.setTextSize(11);
                            btnTag3.setTypeface(tf);
                            btnTag3.setVisibility(View.INVISIBLE);
                            parentLayout.addView(btnTag3);
                            parent.addView(parentLayout);


                        }

            }
            }else {
                // With no tags, the whole tag area is hidden.
                parent.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Posts an acceptance for jobId. Code 1 shows the confirmation dialog; any other code shows
     * the already-accepted message. Both dialogs pop back when closed, and a network error is only
     * logged.
     */
    private void requestAcceptJob() {
        Request request = new Request("job/accept/request", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("job_id", jobId);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                Logger.debug("response " + response);
                SafeJSONObject obj = new SafeJSONObject(response);

                if (obj.getInt("code") == 1){

                    showNextDialog();

                }else {

                    showErrorDialog();
                }


            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + code + " response " + message);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        View view = getLayoutInflater().inflate(R.layout.dialog_done, null);
        dialogBuilder.setView(view);

        TextView textView = view.findViewById(R.id.textView);
        Button btnOk = view.findViewById(R.id.btnOk);
        textView.setText(R.string.already_accept);

        btnOk.setText(R.string.close);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @SuppressLint("ResourceAsColor")
    private void showNextDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        View view = getLayoutInflater().inflate(R.layout.dialog_done, null);
        dialogBuilder.setView(view);

        TextView textView = view.findViewById(R.id.textView);
        Button btnOk = view.findViewById(R.id.btnOk);
        textView.setText(R.string.accept_job_msg);

        btnOk.setText(R.string.done);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

    }


    @Override
    protected void setVisibility(View view) {

    }
}
