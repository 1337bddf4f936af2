/*
 * Shows a job's time-log history in a list and lets the user start and stop a shift through a
 * remote service. setVariables reads the job JSON from the fragment arguments, chooses Danish or
 * English for the locale and the header title, and builds the list adapter. setValues then fetches
 * the log list. The start and stop dialogs send their own requests, and each success fetches the
 * list again; for type 1 that response either resumes the on-screen timer from total_running_time
 * or resets it. The timer runnable shares startTime with that callback, onResume reposts it and
 * onDestroy clears it.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeLogFragment extends ParentFragment {
  /**
   * Built in setUpAdapter and refilled on every successful list response.
   */
  private RecyclerViewAdapter adapter;
  /**
   * Holds whichever start or stop dialog was created last; the button listeners read this field
   * when clicked, so they dismiss the most recent dialog.
   */
  AlertDialog alertDialog;
  String lan;
  /**
   * time_log_id is copied from the running log in the list response and sent with the stop
   * request, so it stays 0 until such a response arrives; type comes from the arguments, where 1
   * enables timer handling and 3 or 4 lock the controls.
   */
  int previous_status,time_log_id,type ;
  /**
   * Break hours picked in the stop dialog, already converted to minutes, e.g. 2 hours stored as
   * 120.
   */
  int break_hours_mins = 0;
  /**
   * Break minutes picked in the stop dialog; added to break_hours_mins when End is pressed.
   */
  int break_mins = 0;
  private Handler customHandler = new Handler();
  /**
   * Counts whole seconds despite its name: it is seeded from total_running_time, the runnable
   * multiplies it by 1000 and raises it by one each tick.
   */
  private long startTime = 0L;
  /**
   * Derived milliseconds, recomputed as startTime * 1000 on every tick.
   */
  long timeInMilliseconds = 0L;
  /**
   * Added into the displayed time; the reset branch of the list callback sets it back to zero.
   */
  long timeSwapBuff = 0L;
  long updatedTime = 0L;
  /**
   * View-type codes: LAST marks the final row, OTHER every row before it.
   */
  int LAST = 2;
  int OTHER = 1;

  @Override
  protected int getLayoutRecource() {
    return R.layout.fragment_time_log;
  }

  @Override
  protected void setVariables(View view) {
    // Stored user language first, falling back to the device language when none is stored or it is
    // empty.
    lan = GetUserData.getUserLanguage(getContext());
    if (lan == null || lan.isEmpty()) {
      lan = Locale.getDefault().getLanguage();
    }

    // Any language other than "da" maps to the "eng" locale.
    if (lan.equalsIgnoreCase("da")) {
      UIUtils.setLocale(getActivity(), "da");
    } else {
      UIUtils.setLocale(getActivity(), "eng");
    }

    // The arguments must carry a "jobObj" JSON string; getArguments() is dereferenced without a
    // null check here and in every request method.
    String jobObj = getArguments().getString("jobObj");
    type = getArguments().getInt("type");
    SafeJSONObject object = new SafeJSONObject(jobObj);
    // The nested "jobs" object holds the localized titles and, for requestJobTimeLog, the
    // scheduled date and times.
    SafeJSONObject jobs = object.getJSONObject("jobs");

    if (lan.equalsIgnoreCase("da")) {
      getTextView(R.id.txtHeader).setText(jobs.getString("title_da"));
    } else {
      getTextView(R.id.txtHeader).setText(jobs.getString("title_en"));
    }
    Logger.debug("object ---  " + object);
    previous_status = object.getInt("previous_status");
    setUpAdapter();
  }

  @Override
  protected void setVisibility(View view) {
    // Types 3 and 4 make the screen read-only: both time fields and both play and stop controls
    // are disabled, and the controls are dimmed to half opacity.
    if (type == 4 || type == 3) {
      getEditText(R.id.edtTime1).setEnabled(false);
      getTextView(R.id.txtPlay).setEnabled(false);

      getEditText(R.id.edtTime2).setEnabled(false);
      getTextView(R.id.txtStop).setEnabled(false);

      getTextView(R.id.txtPlay).setAlpha(.5f);
      getTextView(R.id.txtStop).setAlpha(.5f);
  } else {
    getEditText(R.id.edtTime1).setEnabled(true);
    getEditText(R.id.edtTime2).setEnabled(true);
  }
  }

  @Override
  protected void setValues() {
    requestListTimeLog();
  }

  @Override
  protected void setListeners(View view) {
    getTextView(R.id.txtPlay).setOnClickListener(this);
    getImageView(R.id.imgBack).setOnClickListener(this);
    getTextView(R.id.txtStop).setOnClickListener(this);
    getTextView(R.id.txtCancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Back pops this fragment off the back stack; play and stop each open a confirmation dialog.
    switch (v.getId()) {
      case R.id.txtPlay:
        showStartShiftDialog();
        break;
      case R.id.imgBack:
        getFragmentManager().popBackStack();
        break;
      case R.id.txtStop:
        showStopShiftDialog();
        break;
    }
  }

  private void setUpAdapter() {
    // The anonymous subclass picks a row layout per view type by setting the inherited
    // layoutResource immediately before the base call, so the value in effect during that call
    // matches the requested type.
    adapter = new RecyclerViewAdapter(getActivity(), R.layout.item_time_log) {
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LAST) {
          layoutResource = R.layout.item_time_log_last;
        } else {
          layoutResource = R.layout.item_time_log;
        }
        return super.onCreateViewHolder(parent, viewType);
      }

      @Override
      public int getItemViewType(int position) {
        Logger.debug ("position = " + position + "getItemCoun - " + getItemCount());
        // Only the final position is LAST, e.g. with 5 items position 4 is LAST and positions 0 to
        // 3 are OTHER; an empty list asks for no view types at all.
        if (position == getItemCount() - 1) {
          return LAST;
        } else {
          return OTHER;
        }
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SafeJSONObject object = getItem (position);
        Logger.debug ("objectobject+ " + object);
        AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
        // Each row shows the server's strings unchanged, with no parsing or formatting.
        String total = object.getString ("total");
        String work_time = object.getString ("work_time");
        String break_period = object.getString ("break_period");
        String date = object.getString ("date");
        // Only OTHER rows get alternating background colours by even or odd position; the last row
        // keeps whatever its own layout defines.
        if (viewHolder.getItemViewType() == OTHER) {
          // Every OTHER row is given a colour here, so a recycled holder never keeps a stale
          // stripe.
          if (position % 2 == 0) {
            //if even position
            if (getActivity() != null) {
              viewHolder.itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.FFFFFF));
            }
          } else {
            //if odd position
            if (getActivity() != null) {
              viewHolder.itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.CF8F8F8));
            }
          }
        }

        viewHolder.getTextView(R.id.logdate).setText (date);
        viewHolder.getTextView(R.id.log_work_time).setText (work_time);
        viewHolder.getTextView(R.id.log_bread_period).setText (break_period);
        viewHolder.getTextView(R.id.log_total_hr).setText (total);
      }
    };
    getRecyclerView(R.id.recycleViewTime).setLayoutManager(new LinearLayoutManager(getActivity()));
    getRecyclerView(R.id.recycleViewTime).setAdapter(adapter);
  }

  // ------------  api --------------
  private void requestListTimeLog() {
    // Skips the request once the fragment is detached, because the request and its callbacks need
    // the activity.
    if (getActivity() == null) {
      return;
    }
    // The arguments are parsed again on each call to get job_id and company_id.
    String jobObj = getArguments().getString("jobObj");
    SafeJSONObject object = new SafeJSONObject(jobObj);
    Logger.debug("object ---  " + object);

    String job_id = object.getString("job_id");
    String company_id = object.getString("company_id");

    Request request = new Request("list/time/log", getActivity());
    // Every request authenticates by sending the stored email and password as parameters.
    request.setParams("email", GetUserData.getUserEmail(getActivity()));
    request.setParams("password", GetUserData.getUserPassword(getActivity()));
    request.setParams("job_id", job_id);
    request.setParams("company_id", company_id);
    request.executeString(new AsyncTaskCallBack() {
      @Override
      public void onRequestComplete(String jsonData, Dialog pdialog) {
        // Closes the progress dialog first, whatever the outcome.
        if (pdialog != null) {
          pdialog.dismiss();
        }

        Logger.debug("response " + jsonData);
        SafeJSONObject jsonObject = new SafeJSONObject(jsonData);

        // Only code 1 counts as success; any other code is ignored without a message.
        if (jsonObject.getInt("code") == 1) {
          SafeJSONArray data = jsonObject.getJSONArray("data");
          SafeJSONObject object_current_running_time_log = jsonObject.getJSONObject("current_running_time_log");
          String current_running_time_log = jsonObject.getString("current_running_time_log");
          String current_status = jsonObject.getString("current_status");
          // Seconds already elapsed on the running log; the runnable turns it into milliseconds by
          // multiplying by 1000.
          int total_running_time = jsonObject.getInt("total_running_time");

          // A missing data array leaves the current list as it is.
          if (data != null) {
            adapter.setItemsData(data);
          }
          // Only type 1 drives the timer and the play and stop buttons from the response.
          if (type == 1) {
            // A running log is recognised by having an "id": its id is kept for stopping, the
            // timer starts right away from the elapsed seconds, play is disabled and stop enabled.
            if (object_current_running_time_log != null && object_current_running_time_log.has("id")) {
              time_log_id = object_current_running_time_log.getInt("id");
              startTime = total_running_time;
              Logger.debug("startTimer mul 1000 " + startTime);
              customHandler.postDelayed(updateTimerThread, 0);
              getTextView(R.id.txtPlay).setEnabled(false);
              getTextView(R.id.txtPlay).setAlpha(.5f);
              getTextView(R.id.txtStop).setEnabled(true);
              getTextView(R.id.txtStop).setAlpha(1f);
            } else {
              timeSwapBuff += timeInMilliseconds;
              customHandler.removeCallbacks(updateTimerThread);
              startTime = 0;
              timeInMilliseconds = 0;
              timeSwapBuff = 0;
              updatedTime = 0;
              getTextView(R.id.txtTime).setText("---");
              getTextView(R.id.txtPlay).setEnabled(true);
              getTextView(R.id.txtPlay).setAlpha(1f);
              getTextView(R.id.txtStop).setEnabled(false);
              getTextView(R.id.txtStop).setAlpha(.5f);
            }
          }


        }
      }

      @Override
      public void onRequestError(int code, String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }
        Logger.debug("code " + code + " response " + jsonData);
      }


    });
  }

  /**
   * Starts a time log for the job. On success it fetches the list again so the timer and buttons
   * pick up the new running log; on failure it shows the server's message.
   */
  private void requestStartTimeLog() {
    if (getActivity() == null) {
      return;
    }

    String jobObj = getArguments().getString("jobObj");
    SafeJSONObject object = new SafeJSONObject(jobObj);

    String job_id = object.getString("job_id");
    String company_id = object.getString("company_id");

    Request request = new Request("start/time/log", getActivity());
    request.setParams("email", GetUserData.getUserEmail(getActivity()));
    request.setParams("password", GetUserData.getUserPassword(getActivity()));
    request.setParams("job_id", job_id);
    request.setParams("company_id", company_id);
    request.executeString(new AsyncTaskCallBack() {
      @Override
      public void onRequestComplete(String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }

        Logger.debug("response " + jsonData);
        SafeJSONObject jsonObject = new SafeJSONObject(jsonData);
        if (jsonObject.getInt("code") == 1) {
          requestListTimeLog();
        } else {
          String message = jsonObject.getString("message");

          UIUtils.showErrorMessage(getActivity(), message);
        }
      }

      @Override
      public void onRequestError(int code, String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }
        Logger.debug("code " + code + " response " + jsonData);
      }


    });
  }

  /**
   * time is the break length in minutes, sent as "break_hour"; the stopped log is the time_log_id
   * taken from the last list response.
   */
  private void requestStopTimeLog(int time) {
    if (getActivity() == null) {
      return;
    }

    String jobObj = getArguments().getString("jobObj");
    SafeJSONObject object = new SafeJSONObject(jobObj);

    String job_id = object.getString("job_id");
    String company_id = object.getString("company_id");

    Request request = new Request("stop/time/log", getActivity());
    request.setParams("email", GetUserData.getUserEmail(getActivity()));
    request.setParams("password", GetUserData.getUserPassword(getActivity()));
    request.setParams("time_log_id", time_log_id + "");
    request.setParams("company_id", company_id + "");
    request.setParams("job_id", job_id + "");
    request.setParams("break_hour", time + "");
    request.executeString(new AsyncTaskCallBack() {
      @Override
      public void onRequestComplete(String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }
        SafeJSONObject jsonObject = new SafeJSONObject(jsonData);
        if (jsonObject.getInt("code") == 1) {
          // A successful stop fetches the list again, which for type 1 resets the timer because no
          // running log is returned.
          requestListTimeLog();
        } else {
          // Any failure code shows the same fixed break-time message, not the server's text.
          UIUtils.showErrorMessage(getActivity(), getString(R.string.break_time_must_be));
        }

        Logger.debug("response " + jsonData);
      }

      @Override
      public void onRequestError(int code, String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }
        Logger.debug("code " + code + " response " + jsonData);
      }


    });
  }

  /**
   * Sends the job's scheduled date, start time and end time as one log entry, with the break fixed
   * at zero; the response is only logged.
   */
  private void requestJobTimeLog() {
    if (getActivity() == null) {
      return;
    }

    String jobObj = getArguments().getString("jobObj");
    SafeJSONObject object = new SafeJSONObject(jobObj);

    String job_id = object.getString("job_id");
    String company_id = object.getString("company_id");
    SafeJSONObject jobs = object.getJSONObject("jobs");

    String start_date = jobs.getString("start_date");
    String start_time = jobs.getString("start_time");
    String end_time = jobs.getString("end_time");
    String break_hour = object.getString("break_hour");

    Request request = new Request("jobs/time/log", getActivity());
    request.setParams("email", GetUserData.getUserEmail(getActivity()));
    request.setParams("password", GetUserData.getUserPassword(getActivity()));
    request.setParams("job_id", job_id);
    request.setParams("company_id", company_id);
    // The job's start date is reformatted from dd/MM/yyyy to yyyy-MM-dd for the request.
    request.setParams("date", UIUtils.formateDateFromstring("dd/MM/yyyy", "yyyy-MM-dd", start_date));
    request.setParams("start_time", start_time);
    request.setParams("end_time", end_time);
    request.setParams("break_hour", "0");
    request.executeString(new AsyncTaskCallBack() {
      @Override
      public void onRequestComplete(String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }

        Logger.debug("response " + jsonData);
      }

      @Override
      public void onRequestError(int code, String jsonData, Dialog pdialog) {
        if (pdialog != null) {
          pdialog.dismiss();
        }
        Logger.debug("code " + code + " response " + jsonData);
      }


    });
  }
  //----------  dialog start shift ------
  @SuppressLint("ResourceAsColor")
  public void showStartShiftDialog() {
    // Needs the activity for the dialog builder, so nothing is shown while the fragment is
    // detached.
    if (getActivity() == null) {
      return;
    }
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_start_shift, null);
    dialogBuilder.setView(view);

    Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

    Button btnStart = (Button) view.findViewById(R.id.btnStart);

    TextView textView = (TextView) view.findViewById(R.id.textView);
    // Shows the current clock time in 24-hour form, e.g. 14:05.
    Date date = Calendar.getInstance().getTime();

    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    String date_time = df.format(date);
    textView.setText(date_time);


    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (alertDialog != null) {
          alertDialog.dismiss();
        }
      }
    });

    btnStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The start request is sent before the dialog closes; its progress dialog and response are
        // handled by requestStartTimeLog.
        if (alertDialog != null) {
          requestStartTimeLog();
          alertDialog.dismiss();
        }
      }
    });
    // Stored in the field that the button listeners read when clicked, so they can dismiss it.
    alertDialog = dialogBuilder.create();
    // Neither back nor an outside touch closes it, so only Cancel or Start can.
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);

    alertDialog.show();
    // Window attributes are changed after show(): top gravity and a translucent status bar.
    Window window = alertDialog.getWindow();

    WindowManager.LayoutParams wlp = window.getAttributes();
    window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
    window.setBackgroundDrawableResource(R.color.C5205891);
    wlp.gravity = Gravity.TOP;

    // Assigning replaces every existing flag with translucent status alone, so the dialog is not
    // dimmed behind.
    wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(wlp);
  }
  //-----------  dialog stop shift  -----
  @SuppressLint("ResourceAsColor")
  public void showStopShiftDialog() {
    if (getActivity() == null) {
      return;
    }
    // Builds the same kind of top-aligned, non-cancelable dialog as the start dialog, with two
    // spinners for the break length.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_stop_shift, null);
    dialogBuilder.setView(view);

    Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

    Button btnEnd = (Button) view.findViewById(R.id.btnEnd);

    Spinner spinnerTime1 = (Spinner) view.findViewById(R.id.spinnerTime1);
    Spinner spinnerTime2 = (Spinner) view.findViewById(R.id.spinnerTime2);

    //--------------  spinner 1 ------------
    ArrayList<String> list_hours = new ArrayList<>();
    // Parallel lists: the text list shows a placeholder label at index 0 and 1 to 23 after it,
    // while the integer list maps the same index to 0 and 1 to 23, so a spinner position reads its
    // value directly.
    ArrayList<Integer> list_hours_int = new ArrayList<>();
    list_hours.add(getString(R.string.hours_));
    list_hours_int.add (0);
    for (int i = 1; i < 24; i++) {
      list_hours.add("" + i);
      list_hours_int.add (i);
    }
    ArrayAdapter<String> spinnerCountShoesArrayAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, list_hours);
    spinnerCountShoesArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerTime1.setAdapter(spinnerCountShoesArrayAdapter1);
    spinnerTime1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int hours = list_hours_int.get(position);
        // Hours are stored as minutes, e.g. position 3 gives 3 * 60 = 180.
        break_hours_mins = hours * 60;
        Logger.debug(" break break_hours - " + break_hours_mins);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    //--------------  spinner 2 ------------
    ArrayList<String> list_minutus = new ArrayList<>();
    // Same layout as the hour lists: a placeholder meaning 0 at index 0, then 1 to 59.
    ArrayList<Integer> list_minutus_int = new ArrayList<>();
    list_minutus.add(getString(R.string.minutes_));
    list_minutus_int.add(0);
    for (int i = 1; i < 60; i++) {
      list_minutus.add("" + i);
      list_minutus_int.add(i);
    }
    ArrayAdapter<String> spinnerCountShoesArrayAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, list_minutus);
    spinnerCountShoesArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerTime2.setAdapter(spinnerCountShoesArrayAdapter2);
    spinnerTime2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        break_mins = list_minutus_int.get(position);
        Logger.debug(" break break_mins - " + break_mins);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });


    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (alertDialog != null) {
          alertDialog.dismiss();
        }
      }
    });

    btnEnd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (alertDialog != null) {
          // Total break in minutes, e.g. 1 hour and 30 minutes gives 60 + 30 = 90, sent as
          // break_hour.
          int break_time = break_hours_mins + break_mins;
          Logger.debug ("break break_time - " + break_hours_mins + " " + break_mins + " " + break_time);
          requestStopTimeLog (break_time);
          alertDialog.dismiss();
        }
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

  // Ticks once a second, showing the elapsed running time
  private Runnable updateTimerThread = new Runnable() {
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void run() {
      // Example: startTime 3725 gives updatedTime 3725000, so secs 3725, mins 62, hours 1, then
      // mins 2 and secs 5, displayed as 1 hour, 2 minutes and 5 seconds.
      timeInMilliseconds = startTime * 1000;
      updatedTime = timeSwapBuff + timeInMilliseconds;
      int secs = (int) (updatedTime / 1000);
      int mins = secs / 60;
      int hours = mins / 60;
      mins = mins % 60;
      secs = secs % 60;
      int milliseconds = (int) (updatedTime % 1000);
      // Once detached the runnable returns without posting again, which ends the tick chain.
      if (getActivity() == null) {
        return;
      }
      getTextView(R.id.txtTime).setText(getString(R.string.hours,hours) + " " + getString(R.string.minutes, mins) + " " + getString(R.string.seconds, secs));
      // Advances one second per run, then schedules the next run a second later.
      startTime++;
      customHandler.postDelayed(this, 1000);
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // Removes any pending tick first so that resuming never starts a second, parallel chain.
    customHandler.removeCallbacks(updateTimerThread);
    // a running shift (play disabled while it runs) keeps counting on the screen
    if (type == 1 && !getTextView(R.id.txtPlay).isEnabled()) {
      // Restarts the ticks one second later, continuing from the current startTime.
      customHandler.postDelayed(updateTimerThread, 1000);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears pending ticks so that no run is left posted after destruction.
    customHandler.removeCallbacks(updateTimerThread);
  }
}
