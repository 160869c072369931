/*
 * Exercises the pickup-point map screen. open() sets the location permission and an optional
 * simulated GPS fix before starting it, and each test checks where the chosen point ends up. A
 * device fix or a map tap is written as a GeoFire location under the user's node in the Realtime
 * Database, which storedPoint() reads back. Pressing commander copies the current choice into
 * CurrentSession.currentLocalisation and finishes the screen. Place search runs through a Filter
 * on a worker thread, so the search tests poll with awaitRow until rows are published.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

public class MainMapCourseDepartTest extends AppTest {

    /**
     * lat and lng are boxed, so null means no fix is simulated; lng is read only when lat is set.
     */
    private MainMapCourseDepart open(boolean permitted, Double lat, Double lng) {
        prefs("nom", "Ama Koffi", "pays", "Togo");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ama@test.tg", "secret");
        if (permitted) {
            // When permission is granted before start, the screen listens at once; otherwise it
            // requests the permission and waits for onRequestPermissionsResult.
            shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (lat != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lng);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        return start(MainMapCourseDepart.class);
    }

    /** The point GeoFire keeps under Togo/Users/{uid}/location, as [lat, lng], with its hash. */
    private static List<?> storedPoint() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A one-element array lets the anonymous listener hand its value out; idle() makes the
        // single-value read deliver before the value is used.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("Togo/Users/" + uid + "/location").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        java.util.Map<?, ?> location = (java.util.Map<?, ?>) value[0];
        // GeoFire keeps the point as l = [lat, lng] and its geohash as g; recomputing g from l
        // makes a point written without a matching hash fail here.
        List<?> point = (List<?>) location.get("l");
        assertEquals(GeoFireUtils.getGeoHashForLocation(new GeoLocation((Double) point.get(0), (Double) point.get(1))), location.get("g"));
        return point;
    }

    /** Runs Filter as the platform does, on its worker thread (Robolectric's ShadowFilter filters on the caller's). */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
    }

    /** Waits for the search results to be published: a first row other than the given one. */
    private static View awaitRow(RecyclerView places, View before) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), until a first row exists and
        // differs from before. idle() delivers results posted back to the main looper. On timeout
        // it returns whatever row is first.
        for (int i = 0; i < 250 && (places.getChildCount() == 0 || places.getChildAt(0) == before); i++) {
            Thread.sleep(20);
            idle();
        }
        return places.getChildAt(0);
    }

    /** The platform Geocoder, which the Places stand-in asks, answers Tokoin alone. */
    private static void geocoderFindsTokoin() {
        // Tokoin is set as the answer the geocoder returns to the screen's place search.
        Address tokoin = new Address(Locale.FRANCE);
        tokoin.setFeatureName("Tokoin");
        tokoin.setAddressLine(0, "Tokoin, Lomé, Togo");
        tokoin.setCountryCode("TG");
        tokoin.setLatitude(6.1460);
        tokoin.setLongitude(1.2200);
        shadowOf(Places.getGeocoder()).setFromLocation(List.of(tokoin));
    }

    private static void command(MainMapCourseDepart screen) {
        screen.findViewById(R.id.cv_commander).performClick();
    }

    @Test
    public void devicePositionIsWrittenAndHandedBack() {
        MainMapCourseDepart screen = open(true, 6.1725, 1.2314);
        // The simulated fix is stored unchanged, and commander then hands that same point back and
        // closes the screen.
        assertEquals(List.of(6.1725, 1.2314), storedPoint());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());
        command(screen);
        assertEquals(6.1725, CurrentSession.currentLocalisation.getLatitude(), 1e-9);
        assertEquals(1.2314, CurrentSession.currentLocalisation.getLongitude(), 1e-9);
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(shadows = WorkerThreadFilter.class)
    public void tappedPointAndSearchedPlaceReplaceTheDevicePositionAndStayOverLaterFixes() throws InterruptedException {
        MainMapCourseDepart screen = open(true, 6.1725, 1.2314);
        // A tap left of and above the centre of the map.
        View map = screen.getFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at (0,0) is the view's top-left corner, north-west of the centred fix; the
        // assert checks only the direction, since the exact point depends on the map's projection.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0));
        idle();
        List<?> tapped = storedPoint();
        assertTrue((Double) tapped.get(0) > 6.1725 && (Double) tapped.get(1) < 1.2314);
        // The next device fix does not replace the tapped point.
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(6.1300);
        next.setLongitude(1.2100);
        // This fix is fed straight to the listener method, bypassing the location manager.
        screen.onLocationChanged(next);
        command(screen);
        assertEquals((Double) tapped.get(0), CurrentSession.currentLocalisation.getLatitude(), 1e-9);

        geocoderFindsTokoin();
        screen.findViewById(R.id.llay_show_search).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText search = sheet.findViewById(R.id.editext);
        RecyclerView places = sheet.findViewById(R.id.place_recycler_view);
        // Typing Toko waits for a first row. Tokoin must then publish a fresh row set, which shows
        // up as the first row view changing.
        search.setText("Toko");
        View first = awaitRow(places, null);
        search.setText("Tokoin");
        // The list stays visible while the second query runs.
        assertEquals(View.VISIBLE, places.getVisibility());
        awaitRow(places, first);
        assertEquals("Tokoin, Lomé, Togo", ((TextView) places.getChildAt(0).findViewById(R.id.tv_place_address)).getText().toString());
        places.getChildAt(0).findViewById(R.id.llay_item).performClick();
        idle();
        // Picking a row closes the sheet and shows the place's feature name, not its full address
        // line.
        assertFalse(sheet.isShowing());
        assertEquals("Tokoin", ((TextView) screen.findViewById(R.id.tv_search_text)).getText().toString());
        command(screen);
        // commander now returns the geocoded coordinates instead of the tapped point.
        assertEquals(6.1460, CurrentSession.currentLocalisation.getLatitude(), 1e-9);
        assertEquals(1.2200, CurrentSession.currentLocalisation.getLongitude(), 1e-9);
        // A searched place is not written by GeoFire: the tapped point stays.
        assertEquals(tapped, storedPoint());
    }

    @Test
    public void commanderBeforeAnyPositionAsksToWait() {
        // Permission is granted but no fix is simulated, so commander has no point yet.
        MainMapCourseDepart screen = open(true, null, null);
        command(screen);
        assertEquals("Veuillez patientez...", ShadowToast.getTextOfLatestToast());
        // Nothing is handed back and the screen stays open.
        assertNull(CurrentSession.currentLocalisation);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        MainMapCourseDepart screen = open(false, null, null);
        // The screen requested fine location itself while starting, because the permission was not
        // granted.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Every result is denied: a toast is shown and the screen finishes.
        screen.onRequestPermissionsResult(653, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Problème de permission...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantedPermissionConnectsAndTakesTheDevicePosition() {
        MainMapCourseDepart screen = open(false, 6.1725, 1.2314);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The grant is recorded before the callback, as the platform would record it, so the
        // screen can start listening and receive the fix set up in open().
        shadowOf((Application) context()).grantPermissions(asked);
        screen.onRequestPermissionsResult(653, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(List.of(6.1725, 1.2314), storedPoint());
    }

    @Test
    @Config(shadows = WorkerThreadFilter.class)
    public void aSearchWithoutPlacesEmptiesTheList() throws InterruptedException {
        MainMapCourseDepart screen = open(true, 6.1725, 1.2314);
        geocoderFindsTokoin();
        screen.findViewById(R.id.llay_show_search).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView places = sheet.findViewById(R.id.place_recycler_view);
        ((EditText) sheet.findViewById(R.id.editext)).setText("Toko");
        awaitRow(places, null);
        assertEquals(1, places.getChildCount());
        // An empty geocoder answer makes the next query return no places.
        shadowOf(Places.getGeocoder()).setFromLocation(List.of());
        ((EditText) sheet.findViewById(R.id.editext)).setText("Tokx");
        // Same polling as awaitRow, but it waits for the list to become empty.
        for (int i = 0; i < 250 && places.getChildCount() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, places.getChildCount());
    }
}
