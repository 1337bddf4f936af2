/*
 * Shows the terms page in a WebView, picking a Danish or English page by the device language each
 * time the screen resumes, and closes when the back image is tapped.
 */
package com.app.hurrah;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.app.hurrah.utilities.Logger;

import java.util.Locale;

public class ActivityTermsAndCondition extends ParentActivity {
    ImageView imgBack;
    WebView webView;
    String lan;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_term_condition;
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setViews() {
        imgBack=getImageView(R.id.imgBack);
        webView=findViewById(R.id.webView);

    }

    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // JavaScript is enabled and the cache is cleared before every load, so the page is fetched
        // again on each resume.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        // Only the device locale is checked here, not the stored language setting used on other
        // screens.
        lan=Locale.getDefault().getLanguage();
        Logger.debug(" lan "+lan);

        // "da" in any case loads the Danish page; every other language loads the English one.
        if(lan.equalsIgnoreCase("da"))
        {
            Logger.debug(" da if ");
            webView.loadUrl("https://jobsite.example/da/app/terms");
        }else {
            Logger.debug(" en else ");
            webView.loadUrl("https://jobsite.example/en/app/terms");
        }

    }
}
