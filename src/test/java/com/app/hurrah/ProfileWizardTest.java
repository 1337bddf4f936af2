/*
 * Walks a newly signed-up user through the profile wizard and its helper screens under
 * Robolectric, with a Geocoder shadow answering place look-ups from a list the test sets. The
 * wizard test chains each screen to the next through started intents, then reads the created
 * profile from the server and compares every stored field, and the uploaded photo byte for byte.
 * The other tests cover single pieces of the flow: photo picking and scaling, the address finder
 * and its compass listener, and the validation that keeps each screen from advancing.
 * HostGeocoder.places is static and shared by every Geocoder instance, so a test must call
 * hostFinds before any look-up whose answer it checks.
 */
package com.app.hurrah;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs HostGeocoder for every test in the class, so no Geocoder call in these tests reaches a
 * real service.
 */
@Config(shadows = ProfileWizardTest.HostGeocoder.class)
public class ProfileWizardTest extends HurrahTestCase {

    /** the host's geocoding service (the sync look-ups the app makes): answers with the places the test set */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static and never cleared between tests, so it keeps the last place hostFinds set until
         * another call replaces it.
         */
        static List<Address> places = new ArrayList<>();

        /**
         * Both look-ups ignore their coordinates, name and max, and return the same list object,
         * so anything that changes the returned list changes what later calls return.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places;
        }
    }

    /**
     * The Robolectric application, used for permissions, popups, string resources and the cache
     * and files directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** a user just signed up (prefs as ActivityRegister leaves them) on the first wizard screen */
    private ActivityPersonalInformation personalInformation() {
        // The first wizard screen needs an account that has just signed up and has no profile yet.
        post("user/signup", "email", "new@hurrah.dk", "password", "pw12345", "language", "en");
        signIn("new@hurrah.dk", "pw12345", false);
        // Location and storage permissions are granted up front, so pickPhoto and addressFinder
        // open their screens without a permission prompt; personalInformationStopsOnItsChecks
        // takes fine location away again to test the refusal.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // "back" is false, and the screen is built directly rather than reached through the
        // sign-up screen.
        ActivityPersonalInformation screen = Robolectric.buildActivity(ActivityPersonalInformation.class,
                new Intent(app, ActivityPersonalInformation.class).putExtra("back", false)).setup().get();
        // Waits until the four rows of the first list are shown, the list whose first and third
        // rows the wizard test ticks and whose values come back under "areas".
        waitUntil(() -> list(screen, R.id.recycleView).getChildCount() == 4);
        return screen;
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void type(Activity screen, Object... idsAndTexts) {
        type(screen.getWindow().getDecorView(), idsAndTexts);
    }

    /**
     * Reads the arguments as id and text pairs; an odd count fails at i + 1 with an index error,
     * and pairs in the wrong order fail the casts.
     */
    private static void type(View parent, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) parent.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Reads from the latest popup window, so it only works while the date popup is the most recent
     * one opened.
     */
    private NumberPicker wheel(int id) {
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** turns the wheels of the date popup just opened and confirms */
    private void pickDate(int year, int month, int day) {
        // The popup must already be showing, and confirming has to close it, as the final assert
        // checks.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        wheel(R.id.year).setValue(year);
        wheel(R.id.month).setValue(month);
        wheel(R.id.day).setValue(day);
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * From is picked before To, each through its own popup, so each pickDate call confirms the
     * popup its own click opened.
     */
    private void fromTo(View row, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        row.findViewById(R.id.layoutFrom).performClick();
        pickDate(fromYear, fromMonth, fromDay);
        row.findViewById(R.id.layoutTo).performClick();
        pickDate(toYear, toMonth, toDay);
    }

    /** taps the photo; ImagePickerActivity's system chooser is answered with a real image file; returns the result */
    private Intent pickPhoto(ActivityPersonalInformation screen, boolean choose) throws Exception {
        screen.findViewById(R.id.layoutImg).performClick();
        // Taking the request consumes it, and the same intent is passed back in receiveResult
        // below so the screen matches the result to its request.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), toPicker.getComponent().getClassName());
        // Building the picker from the screen's own intent runs it with whatever extras the screen
        // put there.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(app.getCacheDir(), "me.png");
        // A 1700 by 1000 image is written fresh on each call; photoIsChosenStoredScaledAndShown
        // finds it stored at 850 by 500.
        ImageIO.write(new BufferedImage(1700, 1000, BufferedImage.TYPE_INT_RGB), "png", photo);
        // A cancelled chooser returns no data, and the picker's result intent is then null, which
        // this method passes on; personalInformationStopsOnItsChecks asserts that null.
        shadowOf(picker).receiveResult(chooser, choose ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                choose ? new Intent().setData(Uri.fromFile(photo)) : null);
        assertTrue(picker.isFinishing());
        // The screen only sees the photo once the picker's result is forwarded by hand, because
        // these activities are not linked by a real task.
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The returned intent's "destination" extra is the path of the stored copy, which the
        // wizard test compares with the upload.
        return shadowOf(picker).getResultIntent();
    }

    private static void hostFinds(String line, double lat, double lng) {
        // Locality and country feed the city and country the screens show and save, and the
        // address line is the title the map marker shows.
        Address place = new Address(Locale.ENGLISH);
        place.setAddressLine(0, line);
        place.setLocality("Copenhagen");
        place.setCountryName("Denmark");
        place.setLatitude(lat);
        place.setLongitude(lng);
        // A new mutable one-element list replaces the shared one, so only the last call's place is
        // found.
        HostGeocoder.places = new ArrayList<>(Collections.singletonList(place));
    }

    private static AddressActivity addressFinder(Activity screen) {
        screen.findViewById(R.id.layoutLocation).performClick();
        // Peeked rather than taken, so that findAndTake can still take this request and deliver
        // the result against it.
        Intent toAddress = shadowOf(screen).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddressActivity.class, toAddress).setup().get();
    }

    /** in AddressActivity: searches, sees the place on the map, takes it back to the screen */
    private static void findAndTake(Activity screen, AddressActivity finder) {
        // The geocoder is set before the search is typed, so the search finds this place and its
        // coordinates.
        hostFinds("Vesterbrogade 3, 1620 Copenhagen", 55.6736, 12.5681);
        type(finder, R.id.txtSearch, "Vesterbrogade 3");
        finder.findViewById(R.id.btnSearch).performClick();
        // The wait ends only when the marker text names this address and its exact coordinates, so
        // a marker still at the previous position does not count.
        waitUntil(() -> texts(finder).contains("Marker \"Vesterbrogade 3, 1620 Copenhagen\" at lat/lng: (55.6736,12.5681)"));
        finder.findViewById(R.id.btnDone).performClick();
        assertTrue(finder.isFinishing());
        // Consumes the request that addressFinder only peeked at, then forwards the finder's
        // result so the calling screen shows the place.
        ShadowActivity.IntentForResult toAddress = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(toAddress.intent, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
    }

    @Test
    public void wizardCreatesTheProfileThenOpensTheIntro() throws Exception {
        ActivityPersonalInformation personal = personalInformation();
        // Rows 0 and 2 are ticked, which come back as areas 1 and 3 in the server's answer below.
        list(personal, R.id.recycleView).getChildAt(0).findViewById(R.id.checkBox).performClick();
        list(personal, R.id.recycleView).getChildAt(2).findViewById(R.id.checkBox).performClick();
        type(personal, R.id.txtName, "Nina Hansen");
        personal.findViewById(R.id.layoutDOB).performClick();
        pickDate(1990, 3, 7);
        // The screen shows the picked date as "Mon dd,yyyy" with a zero-padded day.
        assertShows(personal, "Mar 07,1990");
        ((Spinner) personal.findViewById(R.id.spinnerSex)).setSelection(2);
        type(personal, R.id.txtContactNo, "12345678", R.id.etIntroduction, "Friendly and quick");
        personal.findViewById(R.id.rbLisence).performClick();
        // The stored photo's path is kept here to compare its bytes with the uploaded image at the
        // end.
        String photo = pickPhoto(personal, true).getStringExtra("destination");
        findAndTake(personal, addressFinder(personal));
        personal.findViewById(R.id.btnNext).performClick();

        ActivityTags tags = next(personal, ActivityTags.class);
        waitUntil(() -> list(tags, R.id.gr_view).getChildCount() > 2);
        // Tapping the second tag row gives the stored tag 2, Bartender.
        list(tags, R.id.gr_view).getChildAt(1).findViewById(R.id.item).performClick();
        tags.findViewById(R.id.btnNext).performClick();

        ActivityEmploymentHistory employment = next(tags, ActivityEmploymentHistory.class);
        View row = list(employment, R.id.recycleView).getChildAt(0);
        type(row, R.id.txtCompany, "Cafe Nord", R.id.txtLocation, "Aarhus", R.id.txtPosition, "Waiter", R.id.txtDescription, "Served tables");
        fromTo(row, 2015, 1, 5, 2017, 6, 30);
        assertShows(employment, "Jun 30,2017");
        // The plus is accepted only because the first row has its dates;
        // tagsEmploymentAndEducationStopOnTheirChecks shows it refused without a From date.
        row.findViewById(R.id.imgPlus).performClick();
        list(employment, R.id.recycleView).scrollToPosition(1);
        // The new row is scrolled into place and waited for until its view holder exists, since a
        // row not laid out has no views to type into.
        waitUntil(() -> list(employment, R.id.recycleView).findViewHolderForAdapterPosition(1) != null);
        row = list(employment, R.id.recycleView).findViewHolderForAdapterPosition(1).itemView;
        type(row, R.id.txtCompany, "Hotel Syd", R.id.txtLocation, "Odense", R.id.txtPosition, "Cleaner", R.id.txtDescription, "Rooms");
        fromTo(row, 2018, 2, 1, 2019, 2, 28);
        employment.findViewById(R.id.btnNext).performClick();

        ActivityEducationBackground education = next(employment, ActivityEducationBackground.class);
        row = list(education, R.id.recycleView).getChildAt(0);
        type(row, R.id.txtSchool, "Aarhus Tech", R.id.txtLocation, "Aarhus", R.id.txtProgram, "Hospitality");
        fromTo(row, 2010, 8, 1, 2013, 6, 20);
        education.findViewById(R.id.btnNext).performClick();

        ActivityUnavailability unavailability = next(education, ActivityUnavailability.class);
        // The 20th of the current month in year-month-day form, for example "2027-03-20" in March
        // 2027, so the cell exists on the calendar whatever the date.
        String day = String.format(Locale.US, "%tY-%<tm-20", Calendar.getInstance());
        ArrayList<View> cells = new ArrayList<>();
        // Calendar cells are matched by content description, which holds the date string.
        unavailability.getWindow().getDecorView().findViewsWithText(cells, day, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cells.get(0).performClick();
        unavailability.findViewById(R.id.btnNext).performClick();

        // The dialog appears only after the profile is saved, so the wait polls for a dialog that
        // has an OK button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.profile_created)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent intro = shadowOf(unavailability).getNextStartedActivity();
        // A user fresh from sign-up is sent on to ViewPagerActivity with "profile" set to true.
        assertEquals(ViewPagerActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("profile", false));

        JSONObject user = new JSONObject(post("user/info", "email", "new@hurrah.dk", "password", "pw12345")).getJSONObject("data");
        assertEquals(1, user.getInt("isProfile"));
        // The fields are joined into one string, so a wrong value shows in context; the date comes
        // back zero-padded as "1990-03-07", and city and country are those from hostFinds.
        assertEquals("Nina Hansen|1990-03-07|1|12345678|Friendly and quick|1|Copenhagen|Denmark|Vesterbrogade 3, 1620 Copenhagen|55.6736|12.5681",
                String.join("|", user.getString("name"), user.getString("dob"), user.getString("sex"), user.getString("contact_number"),
                        user.getString("introduction"), user.getString("driver_license"), user.getString("city"), user.getString("country"),
                        user.getString("address"), user.getString("latitude"), user.getString("longitude")));
        // Each area row gives its id and two names, and each value is followed by a bar.
        assertEquals("1|Greater Copenhagen|Storkøbenhavn|3|Funen|Fyn|", values(user.getJSONArray("areas")));
        assertEquals("2|Bartender|Bartender|", values(user.getJSONArray("tags")));
        // One row holds exactly the day that was tapped.
        assertEquals("[{\"date\":\"" + day + "\"}]", user.getJSONArray("unavailability").toString());
        assertEquals("Cafe Nord|Aarhus|Waiter|Served tables|2015-01-05|2017-06-30|Hotel Syd|Odense|Cleaner|Rooms|2018-02-01|2019-02-28|",
                values(user.getJSONArray("employmenthistory")));
        assertEquals("Aarhus Tech|Aarhus|Hospitality|2010-08-01|2013-06-20|", values(user.getJSONArray("educationbackground")));
        File uploaded = new File(app.getCacheDir(), "uploaded.jpg");
        Files.copy(new URL(user.getString("image")).openStream(), uploaded.toPath());
        // The uploaded image must match the stored photo byte for byte, so the stored copy is what
        // gets sent.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    /** every row's values in order, each followed by | */
    private static String values(JSONArray rows) throws Exception {
        // The expected strings in the wizard test depend on the order in which keys() returns each
        // row's keys.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            for (Iterator<String> keys = rows.getJSONObject(i).keys(); keys.hasNext(); ) {
                out.append(rows.getJSONObject(i).getString(keys.next())).append('|');
            }
        }
        return out.toString();
    }

    @Test
    public void photoIsChosenStoredScaledAndShown() throws Exception {
        ActivityPersonalInformation personal = personalInformation();
        // The stored copy is kept under the app's files directory in "images", not in the cache
        // where the source was written.
        File stored = new File(pickPhoto(personal, true).getStringExtra("destination"));
        assertEquals(new File(app.getFilesDir(), "images"), stored.getParentFile());
        BufferedImage image = ImageIO.read(stored);
        // The 1700 by 1000 source is stored at 850 by 500, half of each side.
        assertEquals(850 + "x" + 500, image.getWidth() + "x" + image.getHeight());
        // a camera photo from the host's picker (a content URI) stored upright: turned by its orientation
        File camera = new File(app.getCacheDir(), "camera.jpg");
        ImageIO.write(new BufferedImage(1700, 1000, BufferedImage.TYPE_INT_RGB), "jpg", camera);
        ExifInterface exif = new ExifInterface(camera.getPath());
        // EXIF orientation 90 is written to the camera photo, so its stored copy has to come out
        // rotated.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri content = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The content resolver answers this URI with a new stream on the camera file at each
        // request.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content, () -> {
            try {
                return new FileInputStream(camera);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Built without an intent; the first activity it starts is the chooser, which receives the
        // content URI as its result.
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class).setup();
        shadowOf(picker.get()).receiveResult(shadowOf(picker.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(content));
        BufferedImage upright = ImageIO.read(new File(shadowOf(picker.get()).getResultIntent().getStringExtra("destination")));
        // A 1700 by 1000 photo turned by 90 degrees and halved is stored as 500 by 850.
        assertEquals(500 + "x" + 850, upright.getWidth() + "x" + upright.getHeight());
        // These checks reflect the first photo, the only result forwarded to the personal screen;
        // the camera result stays with its own picker.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.imgHolder).getVisibility());
        assertEquals(View.VISIBLE, personal.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.imgUpload).getVisibility());
    }

    @Test
    public void placeIsFoundShownOnTheMapAndReturned() {
        ActivityPersonalInformation personal = personalInformation();
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(56.1567);
        here.setLongitude(10.2108);
        // The passive provider's last known location is what the finder marks as "Current
        // Position" before any search.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        AddressActivity finder = addressFinder(personal);
        waitUntil(() -> texts(finder).contains("Marker \"Current Position\" at lat/lng: (56.1567,10.2108)"));
        findAndTake(personal, finder);
        // The place taken back shows on the screen as locality and country.
        assertShows(personal, "Copenhagen, Denmark");

        // opened on a known place (the edit screen's lat/lng): the address is there to take at once
        hostFinds("Nørregade 1, 1165 Copenhagen", 55.68, 12.57);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // Opened with "lat" and "lng" extras, the finder shows the place found for them without a
        // search.
        ActivityController<AddressActivity> knownScreen = Robolectric.buildActivity(AddressActivity.class,
                new Intent(app, AddressActivity.class).putExtra("lat", 55.68).putExtra("lng", 12.57)).setup();
        AddressActivity known = knownScreen.get();
        assertShows(known, "Nørregade 1, 1165 Copenhagen");
        // the compass listens only while the map is on screen
        assertTrue(shadowOf(sensors).hasListener(known.mapViewFragment));
        knownScreen.pause();
        assertFalse(shadowOf(sensors).hasListener(known.mapViewFragment));
        knownScreen.resume();
        known.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(known).getResultIntent();
        // Latitude and longitude come back as doubles, and the result joins them with the city and
        // country of the place found.
        assertEquals("Copenhagen|Denmark|55.68|12.57", result.getStringExtra("city") + "|" + result.getStringExtra("country")
                + "|" + result.getDoubleExtra("latitude", 0) + "|" + result.getDoubleExtra("longitude", 0));
    }

    @Test
    public void personalInformationStopsOnItsChecks() throws Exception {
        ActivityPersonalInformation personal = personalInformation();
        // With every field empty, the name check is the one reported first.
        personal.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.name_empty), lastToast());
        type(personal, R.id.txtName, "Nina Hansen");
        personal.findViewById(R.id.layoutDOB).performClick();
        pickDate(1990, 3, 7);
        personal.findViewById(R.id.layoutDOB).performClick();
        // Reopening the date popup starts the wheels at the date picked last, 1990-3-7; cancel
        // closes it without a change.
        assertEquals("1990-3-7", wheel(R.id.year).getValue() + "-" + wheel(R.id.month).getValue() + "-" + wheel(R.id.day).getValue());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cancel).performClick();
        ((Spinner) personal.findViewById(R.id.spinnerSex)).setSelection(1);
        type(personal, R.id.txtContactNo, "1234567");
        personal.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.phone_number_length), lastToast());
        type(personal, R.id.txtContactNo, "12345678", R.id.etIntroduction, "Hi");

        // no location permission: the app asks for it and opens nothing
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        personal.findViewById(R.id.layoutLocation).performClick();
        // Both location permissions are requested together, fine first and then coarse.
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(personal).getLastRequestedPermission().requestedPermissions));
        // Drains every request started for a result and requires each to have no explicit
        // component, so AddressActivity was not opened while permission was refused.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(personal).getNextStartedActivityForResult()) != null; ) {
            assertNull(started.intent.getComponent());
        }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        findAndTake(personal, addressFinder(personal));

        // a photo deleted again, or a chooser cancelled, leaves the screen without one
        pickPhoto(personal, true);
        personal.findViewById(R.id.imgDelete).performClick();
        // A cancelled chooser gives no result intent, and the screen shows its upload icon again.
        assertNull(pickPhoto(personal, false));
        assertEquals(View.VISIBLE, personal.findViewById(R.id.imgUpload).getVisibility());
        // The head of the started-activity queue has to be the same before and after the tap that
        // fails on the missing photo.
        Intent lastOpened = shadowOf(personal).peekNextStartedActivity();
        personal.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.profile_image), lastToast());
        assertEquals(lastOpened, shadowOf(personal).peekNextStartedActivity());
    }

    @Test
    public void tagsEmploymentAndEducationStopOnTheirChecks() {
        signIn(WORKER, PASSWORD, true);
        // Built directly for the worker signed in above, with no intent extras.
        ActivityTags tags = Robolectric.buildActivity(ActivityTags.class).setup().get();
        waitUntil(() -> list(tags, R.id.gr_view).getChildCount() > 2);
        View tag = list(tags, R.id.gr_view).getChildAt(0);
        tag.findViewById(R.id.item).performClick();
        // Selecting a row shows its selected label, and tapping it again shows the plain label.
        assertEquals(View.VISIBLE, tag.findViewById(R.id.tag_name_selected).getVisibility());
        tag.findViewById(R.id.item).performClick();
        assertEquals(View.VISIBLE, tag.findViewById(R.id.tag_name).getVisibility());
        // rows bound again (as on scrolling) show the state of the tag they now hold
        list(tags, R.id.gr_view).getChildAt(1).findViewById(R.id.item).performClick();
        list(tags, R.id.gr_view).getAdapter().notifyDataSetChanged();
        settle();
        // After rebinding, only the second row, Bartender, is reported as selected.
        assertEquals("Bartender\n", selectedTags(list(tags, R.id.gr_view)));
        list(tags, R.id.gr_view).getChildAt(1).findViewById(R.id.item).performClick();
        tags.findViewById(R.id.btnNext).performClick();
        // With no tag selected, next shows a toast and starts nothing.
        assertEquals(app.getString(R.string.minimum_one_tag), lastToast());
        assertNull(shadowOf(tags).getNextStartedActivity());

        ActivityEmploymentHistory employment = Robolectric.buildActivity(ActivityEmploymentHistory.class).setup().get();
        View row = list(employment, R.id.recycleView).getChildAt(0);
        type(row, R.id.txtCompany, "Cafe Nord", R.id.txtLocation, "Aarhus", R.id.txtPosition, "Waiter");
        row.findViewById(R.id.imgPlus).performClick();
        // The plus is refused when the From date is missing, and no row is added.
        assertEquals(app.getString(R.string.from_empty), lastToast());
        assertEquals(1, list(employment, R.id.recycleView).getAdapter().getItemCount());
        employment.findViewById(R.id.btnNext).performClick();
        // Next also starts nothing while the row lacks its dates.
        assertNull(shadowOf(employment).getNextStartedActivity());

        ActivityEducationBackground education = Robolectric.buildActivity(ActivityEducationBackground.class).setup().get();
        type(list(education, R.id.recycleView).getChildAt(0), R.id.txtSchool, "Aarhus Tech");
        education.findViewById(R.id.btnNext).performClick();
        // A school with no location is refused.
        assertEquals(app.getString(R.string.location_empty), lastToast());
        assertNull(shadowOf(education).getNextStartedActivity());
    }

    @Test
    public void profileCreatedByAUserWhoSawTheIntroOpensTheMainScreen() {
        signIn(WORKER, PASSWORD, true);
        // All profile fields come in as extras, so tapping next needs no input on this screen.
        ActivityUnavailability unavailability = Robolectric.buildActivity(ActivityUnavailability.class,
                new Intent(app, ActivityUnavailability.class).putExtra("name", "Worker").putExtra("dob", "1990-3-7")
                        .putExtra("sex", "0").putExtra("contact", "12345678").putExtra("tags", "[\"1\"]")
                        .putExtra("driver_lisence", "false")).setup().get();
        unavailability.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent main = shadowOf(unavailability).getNextStartedActivity();
        // Signed in here with true as the third argument, unlike the wizard's false, confirming
        // opens MainActivity with "profile" true, not ViewPagerActivity.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("profile", false));
    }
}
