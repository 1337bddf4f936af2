/*
 * Shows the signed-in user's poor ratings in a list and lets a disabled account ask to be
 * re-enabled. setVariables picks the display language, connects the list to an adapter and then
 * fetches the "user/rating" response. That response fills the adapter and decides whether
 * btnEnable is active. Pressing btnEnable opens a yes/no dialog; yes posts "user/enable", and the
 * OK button of the confirmation dialog fetches the ratings again so the list and the button show
 * the new state. Both dialogs share the alertDialog field, so each dialog's buttons dismiss
 * whichever dialog was stored last.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PoorRatingFragment extends ParentFragment {

	ImageView imgBack;
	/**
	 * The credentials are sent with every request; lan picks both the app locale and which company
	 * name field each row shows.
	 */
	String email, pass, lan;
	SafeJSONArray mArray = new SafeJSONArray();
	RecyclerViewAdapter mAdapter;
	RecyclerView recycleView;
	/**
	 * Holds the dialog currently on screen; each show method overwrites it before that dialog's
	 * buttons can be pressed.
	 */
	AlertDialog alertDialog;
	Button btnEnable;
	/**
	 * Copied from the server's user_disabled value in the rating response.
	 */
	private int user_disabled;

	@Override
	protected int getLayoutRecource() {
		return R.layout.fragment_poor_rating;
	}

	@Override
	protected void setVariables(View view) {

		email = GetUserData.getUserEmail(getActivity());
		pass = GetUserData.getUserPassword(getActivity());
		lan = GetUserData.getUserLanguage(getContext());
		// A missing or empty stored language falls back to the device language code, so lan is not
		// null after this block.
		if (lan == null || lan.isEmpty()) {
			lan = Locale.getDefault().getLanguage();
		}

		// Only "da" selects Danish; any other code, including the device default, switches to
		// "eng".
		if (lan.equalsIgnoreCase("da")) {
			UIUtils.setLocale(getActivity(), "da");
		}else {
			UIUtils.setLocale(getActivity(), "eng");
		}

		imgBack = getImageView(R.id.imgBack);
		recycleView = getRecyclerView(R.id.recycleView);
		recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

		btnEnable = getButton(R.id.btnEnable);
		// The adapter must exist before the request starts, because the response callback calls
		// mAdapter.setItemsData.
		setUpAdapter();
		requestPoorRating();

	}

	private void setUpAdapter() {
		mAdapter = new RecyclerViewAdapter(getActivity(), R.layout.item_poor_rating) {

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				AdapterViewHolder h = (AdapterViewHolder) holder;
				SafeJSONObject object = getItem(position);

				// Each row carries its company under the key "compay"; the name comes from name_da
				// or name_en to match lan.
				SafeJSONObject jsonCompany = object.getJSONObject("compay");
				String name="";
				if(lan.equalsIgnoreCase("da")) {
					name = jsonCompany.getString("name_da");
				}else
					name = jsonCompany.getString("name_en");

				// A null or empty name in the chosen language shows the n_a string instead.
				if(name!=null && !name.isEmpty()) {
					h.getTextView(R.id.txtCompanyName).setText(name);
				}else
					h.getTextView(R.id.txtCompanyName).setText(getString(R.string.n_a));

				int status = object.getInt("status");
				String days = object.getString("days");
				// Status 0 shows the remaining days in the Cdc0d0d color; any other status shows
				// the expired label in the accepted color.
				if(status==0){
					h.getTextView(R.id.txtRemainingDay).setText(getString(R.string._12_days_remaining,days));
					h.getTextView(R.id.txtRemainingDay).setTextColor(getResources().getColor(R.color.Cdc0d0d));

				}else {
					h.getTextView(R.id.txtRemainingDay).setText(getString(R.string.expired));
					h.getTextView(R.id.txtRemainingDay).setTextColor(getResources().getColor(R.color.accepted));
				}


				String enterDate = object.getString("date");

				// Reorders a yyyy-MM-dd value into dd/MM/yyyy for display; on a ParseException the
				// date view keeps whatever text it already had.
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
				Date date= null;
				try {
					date = formatter1.parse(enterDate);
					String format= formatter2.format(date);
					h.getTextView(R.id.txtDate).setText(format);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
		recycleView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners(View view) {
		imgBack.setOnClickListener(this);
	}

	@Override
	protected void setValues() {
		// Relies on setVariables having run first, since btnEnable is only assigned there.
		imgBack.setOnClickListener(this);
		btnEnable.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imgBack:
				getFragmentManager().popBackStack();
				break;
			case R.id.btnEnable:
				showAlertDialog();
				break;
		}
	}

	private void requestPoorRating(){
		Request r = new Request("user/rating", getActivity());
		r.setParams("email",email);
		r.setParams("password",pass);

		r.executeString(new AsyncTaskCallBack() {
			@Override
			public void onRequestComplete(String result, Dialog d) {
				// The request's progress dialog, if there is one, is dismissed before the response
				// is handled.
				if(d != null) d.dismiss();
				Logger.debug(" response " + result);
				SafeJSONObject ob = new SafeJSONObject(result);
				// The disabled flag is passed to MainActivity and then controls btnEnable: 0 greys
				// it out and disables it, and any other value enables it with the normal
				// background.
				user_disabled = ob.getInt("user_disabled");
				MainActivity.getMainActivity().changeImage(user_disabled,false);
				if(user_disabled == 0){
					btnEnable.setEnabled(false);
					btnEnable.setBackgroundResource(R.drawable.sign_in_btn_fade);
				}else {
					btnEnable.setEnabled(true);
					btnEnable.setBackgroundResource(R.drawable.sign_in_btn);

				}

				mArray = ob.getJSONArray("data");

				// When the response has no data array, the adapter keeps its previous rows.
				if(mArray != null){
					mAdapter.setItemsData(mArray);
				}
			}

			@Override
			public void onRequestError(int code, String result, Dialog d) {
				// Errors are only logged; the list and the button keep their last state.
				if(d != null) d.dismiss();
				Logger.debug("code "+code+" response " + result);
			}
		});
	}

	@Override
	protected void setVisibility(View view) {

	}

	/**
	 * Asks the server to re-enable the account; on success the confirmation popup is shown, and on
	 * error only a log line is written.
	 */
	private void requestEnableAccount(){
		Request r = new Request("user/enable", getActivity());
		r.setParams("email",email);
		r.setParams("password",pass);

		r.executeString(new AsyncTaskCallBack() {
			@Override
			public void onRequestComplete(String result, Dialog d) {
				if(d != null) d.dismiss();
				Logger.debug(" response " + result);

				showpopUp();
			}

			@Override
			public void onRequestError(int code, String result, Dialog d) {
				if(d != null) d.dismiss();
				Logger.debug("code "+code+" response " + result);
			}
		});
	}

	/**
	 * Builds the enable confirmation; back presses and outside taps are turned off, so only its
	 * two buttons close it.
	 */
	@SuppressLint("ResourceAsColor")
	private void showAlertDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_yes_no, null);
		dialogBuilder.setView(dialogView);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView);
		Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
		Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
		btnYes.setText(getString(R.string.yes));
		btnNo.setText(getString(R.string.no));
		textView.setText(getString(R.string.enable_account_text));

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				// Dismisses first and then starts the request, so the confirmation popup later
				// takes this dialog's place in alertDialog.
				requestEnableAccount();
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
		// Pins the dialog to the top of the screen.
		wlp.gravity = Gravity.TOP;
		// This assignment replaces every earlier window flag with FLAG_TRANSLUCENT_STATUS; the
		// next line then clears FLAG_DIM_BEHIND so the content behind is not dimmed.
		wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

	}

	@SuppressLint("ResourceAsColor")
	private void showpopUp() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);

		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_done, null);
		dialogBuilder.setView(dialogView);

		final TextView established_text = (TextView) dialogView.findViewById(R.id.textView);
		final Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
		btnOk.setText(getString(R.string.done));

		established_text.setText(getString(R.string.your_account_enable));

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				// Reloads the ratings so the list and btnEnable reflect the re-enabled account.
				requestPoorRating();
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
		wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

	}

}
