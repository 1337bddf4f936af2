/*
 * Calls the shared helpers directly, with no server calls: DateUtility formatting and comparison,
 * BitmapUtils rotation, UIUtils alerts for a finishing activity and for the application context,
 * and creating a RecyclerViewChatAdapter row. Each test builds its own input and checks a single
 * result.
 */
package com.app.hurrah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.app.hurrah.adapters.RecyclerViewChatAdapter;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.utilities.BitmapUtils;
import com.app.hurrah.utilities.DateUtility;
import com.app.hurrah.utilities.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The helpers the screens rest on: dates, bitmaps, alerts and the chat rows. */
public class UtilitiesTest extends HurrahTestCase {

    @Test
    public void datesAreReadFromTimestampsAndDaysOrderedAcrossMonths() {
        long start = new GregorianCalendar(2026, Calendar.MARCH, 2, 8, 15).getTimeInMillis();
        // The end time is the start plus 2 days, 3 hours and 20 minutes, so getDifference must
        // give exactly those three parts, comma-separated and spelled as asserted.
        long end = start + 2 * DateUtility.DAY_MILLIS + 3 * DateUtility.HOUR_MILLIS + 20 * DateUtility.MINUTE_MILLIS;
        assertEquals("2 days,3 hours,20 minuts", DateUtility.getDifference(end, start));
        // getDateTime formats day-month-year with hyphens and a 24-hour clock.
        assertEquals("02-03-2026 08:15", DateUtility.getDateTime(start));
        assertEquals(start, DateUtility.getTimeStampUnit(start));
        // getDate reads dd-MM-yyyy, and compareToDay must be positive for the later day even when
        // it falls in the next month.
        assertTrue(DateUtility.compareToDay(DateUtility.getDate("01-04-2026"), DateUtility.getDate("28-03-2026")) > 0);
    }

    @Test
    public void rotatingAPhotoKeepsItsSize() {
        Bitmap landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Rotating the 400 by 300 bitmap a quarter turn swaps its sides to 300 by 400.
        Bitmap turned = BitmapUtils.rotate(landscape, 90);
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
    }

    @Test
    public void anAlertForAClosingScreenIsNotShown() {
        Activity screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        screen.finish();
        // Neither the finished activity nor the application context may produce a dialog, so no
        // latest dialog must exist afterwards.
        UIUtils.showAlertWithOkButton(screen, "message", "title", null);
        UIUtils.showAlertWithOkButton(RuntimeEnvironment.getApplication(), "message", "title", null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chatRowsAreMadeFromTheirLayout() {
        // Binding is left empty so the test covers only row creation from the layout passed to the
        // constructor.
        RecyclerViewChatAdapter adapter = new RecyclerViewChatAdapter(RuntimeEnvironment.getApplication(), R.layout.left_message_layout) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        adapter.setItemsData(new SafeJSONArray("[{\"from_user_id\":\"7\",\"message\":\"Hi\"}]"));
        // The row is created with the view type of the single message and must contain the text
        // view from the left message layout.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        assertNotNull(row.itemView.findViewById(R.id.text));
    }
}
