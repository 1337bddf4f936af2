/*
 * Settings screen that opens the poor-rating, email, password and language screens and runs logout
 * and account deletion. setVariables finds the views and hides the email and password rows for
 * Facebook users. onResume reloads the stored credentials and language, applies the locale and
 * refreshes every label. Logout posts "user/logout" and, on success, clears the stored login,
 * resets the language to the device default and restarts at ActivityLogin. Deletion goes through a
 * yes/no dialog and posts "user/delete"; it then clears the stored login and shows a done popup
 * whose OK button restarts at ActivityLogin.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hurrah.ActivityLogin;
import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.util.Locale;

public class SettingFragment extends ParentFragment {

	RelativeLayout layoutPoorRating;
	RelativeLayout layoutEmail;
	RelativeLayout layoutPassword;
	RelativeLayout layoutLanguage;
	AlertDialog alertDialog;
	Button btnDeleteAccount ;
	Button btnLogout;
	/**
	 * Filled in onResume, not in setVariables, so the logout and delete requests send the
	 * credentials read at the latest resume.
	 */
	String email, pass;
	String lan ;

	@Override
	protected int getLayoutRecource() {
		return R.layout.fragment_setting;
	}

	@Override
	protected void setVariables(View view) {

		layoutPoorRating = getRelativeLayout(R.id.layoutPoorRating);
		layoutEmail = getRelativeLayout(R.id.layoutEmail);
		layoutPassword = getRelativeLayout(R.id.layoutPassword);
		layoutLanguage = getRelativeLayout(R.id.layoutLanguage);
		btnDeleteAccount = getButton(R.id.btnDeleteAccount);
		btnLogout = getButton(R.id.btnLogout);

		// Facebook users have no email or password to change
		String id = GetUserData.getFbUser(getActivity());
		// A non-empty Facebook id hides both rows; otherwise both are shown.
		if(id!=null && !id.isEmpty()){
			layoutEmail.setVisibility(View.GONE);
			layoutPassword.setVisibility(View.GONE);
		}else{
			layoutEmail.setVisibility(View.VISIBLE);
			layoutPassword.setVisibility(View.VISIBLE);
		}
	}




	@Override
	protected void setValues() {
	}

	@Override
	protected void setListeners(View view) {
		layoutPoorRating.setOnClickListener(this);
		layoutEmail.setOnClickListener(this);
		layoutPassword.setOnClickListener(this);
		layoutLanguage.setOnClickListener(this);
		btnDeleteAccount.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	protected void setVisibility(View view) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.layoutPoorRating:
				// Each row replaces this screen with its own fragment under a distinct tag,
				// passing the same flags for all four.
				MainActivity.getMainActivity(getActivity()).changeFragment(new PoorRatingFragment(), false, true, "poorratingFragment");
				break;
			case R.id.layoutEmail:
				MainActivity.getMainActivity(getActivity()).changeFragment(new EmailFragment(), false, true, "emailFragment");
				break;
			case R.id.layoutPassword:
				MainActivity.getMainActivity(getActivity()).changeFragment(new PasswordFragment(), false, true, "passwordFragment");
				break;
			case R.id.layoutLanguage:
				MainActivity.getMainActivity(getActivity()).changeFragment(new LanguageFragment(), false, true, "languageFragment");
				break;
			// Deletion is not sent here; it waits for the yes button of the confirmation dialog.
			case R.id.btnDeleteAccount:
				showAlertDialog();
				break;
			case R.id.btnLogout:
				requestLogout();
				break;
		}
	}


	@SuppressLint("ResourceAsColor")
	private void showAlertDialog() {

		// Builds the delete confirmation; back presses and outside taps are turned off, so only
		// yes or no closes it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_yes_no, null);
		dialogBuilder.setView(dialogView);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView);
		Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
		Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
		btnYes.setText(getString(R.string.yes));
		btnNo.setText(getString(R.string.no));
		textView.setText(getString(R.string.wish_delete));

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// Dismisses before requesting deletion; the success popup later overwrites alertDialog, so
		// its OK button dismisses that popup.
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				requestDelete();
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
		// Replaces all earlier window flags with FLAG_TRANSLUCENT_STATUS; the next line then
		// clears FLAG_DIM_BEHIND so the screen behind stays undimmed.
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

		established_text.setText(getString(R.string.account_delete));

		// Only reached after deletion succeeded and the stored login preferences were cleared.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

				Intent intent=new Intent(getActivity(), ActivityLogin.class);
				// CLEAR_TOP and NEW_TASK launch the login screen, and finishAffinity then finishes
				// this activity and those below it in the task that share its affinity, so back
				// does not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				getActivity().finishAffinity();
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

	private void requestLogout(){
		// A detached fragment has no activity to build the request with, so nothing is sent.
		if(getActivity() == null) return;
		Request r = new Request("user/logout", getActivity());
		r.setParams("email",email);
		r.setParams("password",pass);
		// The device token parameter is sent empty.
		r.setParams("android_token2","");

		r.executeString(new AsyncTaskCallBack() {
			@Override
			public void onRequestComplete(String result, Dialog d) {
				if(d != null) d.dismiss();
				Logger.debug("response " + result);

				// The fragment may have been detached while the request ran; in that case the
				// stored login is left untouched.
				if(getActivity()!=null) {
					UIUtils.setSharedPreferencesBoolean(getActivity(), "isLoggedIN", false);
					UIUtils.setSharedPreferencesString(getActivity(), "user", "");
					UIUtils.setSharedPreferencesString(getActivity(), "password", "");
					// The language preference is reset to the device language, and the same code
					// is applied as the locale, so the user's language choice is dropped at
					// logout.
					UIUtils.setSharedPreferencesString(getActivity(), "isLanguage", Locale.getDefault().getLanguage());

					Logger.debug("defaultDevice: " + Locale.getDefault().getLanguage());
					UIUtils.setLocale(getActivity(), Locale.getDefault().getLanguage());

					Intent intent=new Intent(getActivity(), ActivityLogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finishAffinity();
				}
			}

			@Override
			public void onRequestError(int code, String result, Dialog d) {
				// A failure is only logged; the user stays logged in locally and stays on this
				// screen.
				if(d != null) d.dismiss();
				Logger.debug("code "+code+" response " + result);
			}
		});
	}


	private void requestDelete(){
		if(getActivity() == null) return;
		Request r = new Request("user/delete", getActivity());
		r.setParams("email",email);
		r.setParams("password",pass);


		r.executeString(new AsyncTaskCallBack() {
			@Override
			public void onRequestComplete(String result, Dialog d) {
				if(d != null) d.dismiss();
				Logger.debug("response " + result);

				// Unlike logout, deletion keeps the isLanguage preference; the done popup appears
				// only if the fragment is still attached.
				if(getActivity()!=null) {
					UIUtils.setSharedPreferencesBoolean(getActivity(), "isLoggedIN", false);
					UIUtils.setSharedPreferencesString(getActivity(), "user", "");
					UIUtils.setSharedPreferencesString(getActivity(), "password", "");
					showpopUp();
				}
			}

			@Override
			public void onRequestError(int code, String result, Dialog d) {
				if(d != null) d.dismiss();
				Logger.debug("code "+code+" response " + result);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		email = GetUserData.getUserEmail(getActivity());
		pass = GetUserData.getUserPassword(getActivity());

		// Falls back to the device language when no isLanguage preference is stored.
		lan =  UIUtils.getSharedPreferencesString(getContext(), "isLanguage",Locale.getDefault().getLanguage());
		Logger.debug(" onResume lan "+ lan);

		// Both branches set the same string resources and differ only in the locale applied first,
		// so each label is fetched after that locale change.
		if(lan.equalsIgnoreCase("da")){
			UIUtils.setLocale(getActivity(),"da");

			getTextView(R.id.txtHeader).setText(getString(R.string.settings));
			getTextView(R.id.txtPoor).setText(getString(R.string.poor_ratings_accumulted));
			getTextView(R.id.txtEmail).setText(getString(R.string.email));
			getTextView(R.id.txtPassword).setText(getString(R.string.password));
			getTextView(R.id.txtLanguage).setText(getString(R.string.language));
			getButton(R.id.btnDeleteAccount).setText(getString(R.string.delete_account));
			getButton(R.id.btnLogout).setText(getString(R.string.logout));
		}else {
			UIUtils.setLocale(getActivity(),"eng");

			getTextView(R.id.txtHeader).setText(getString(R.string.settings));
			getTextView(R.id.txtPoor).setText(getString(R.string.poor_ratings_accumulted));
			getTextView(R.id.txtEmail).setText(getString(R.string.email));
			getTextView(R.id.txtPassword).setText(getString(R.string.password));
			getTextView(R.id.txtLanguage).setText(getString(R.string.language));
			getButton(R.id.btnDeleteAccount).setText(getString(R.string.delete_account));
			getButton(R.id.btnLogout).setText(getString(R.string.logout));
		}
	}
}
