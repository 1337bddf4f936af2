/*
 * Supplies four pager pages, each the same inflated layout with a background image chosen by
 * position and language. The pager calls instantiateItem to build and attach a page and uses the
 * returned root view as that page's key in isViewFromObject. It passes the same object back to
 * destroyItem for removal.
 */
package com.app.hurrah.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hurrah.R;

public class AdapterViewPager extends PagerAdapter {

    /**
     * Reassigned on every instantiateItem, so it refers only to the image of the most recently
     * built page.
     */
    ImageView imgChange;
    String lan;
    Context context;

    /**
     * lan must not be null, because every page build calls equalsIgnoreCase on it.
     */
    public AdapterViewPager(Context context, String lan) {
        this.context = context;
        this.lan = lan;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the inflated root itself is returned; it is added to the
        // container explicitly below.
        View itemView = inflater.inflate(R.layout.layout_pager, container, false);

        imgChange = (ImageView) itemView.findViewById(R.id.imgChange);
        // Positions 0 to 3 each pick a drawable; "da" in any letter case selects the dk_ image,
        // any other value the en_ or eng_ one, e.g. position 2 with "DA" gives dk_inbox.
        if (position == 0) {
            if (lan.equalsIgnoreCase("da")) {
                imgChange.setBackgroundResource(R.drawable.dk_my_profile);
            } else imgChange.setBackgroundResource(R.drawable.en_profile);

        } else if (position == 1) {
            if (lan.equalsIgnoreCase("da")) {
                imgChange.setBackgroundResource(R.drawable.dk_home);
            } else imgChange.setBackgroundResource(R.drawable.eng_home);
        } else if (position == 2) {
            if (lan.equalsIgnoreCase("da")) {
                imgChange.setBackgroundResource(R.drawable.dk_inbox);
            } else imgChange.setBackgroundResource(R.drawable.en_inbox);
        } else if (position == 3) {
            if (lan.equalsIgnoreCase("da")) {
                imgChange.setBackgroundResource(R.drawable.dk_setting);
            } else imgChange.setBackgroundResource(R.drawable.en_setting);
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires layout_pager's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
