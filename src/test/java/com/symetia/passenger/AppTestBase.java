package com.symetia.passenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.symetia.passenger.app.PassengerApp;
import com.symetia.passenger.line_detail.PassengerAlarmService;
import com.symetia.passenger.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import busserver.BusServer;

/**
 * The device the app runs on in the tests: the bus server replacement on 127.0.0.1, the app's
 * own server setting pointing at it, location permission, a platform fix with its place names,
 * and the alarm service bound as the platform binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public abstract class AppTestBase {
    /** A point in 东湖区, 青石市 of the server's data (WGS-84), next to 人民剧场. */
    protected static final double HOME_LNG = 120.3138, HOME_LAT = 31.5596;

    static {
        // Coroutine delays off the main dispatcher (the app's 30 s refresh loops on GlobalScope)
        // wait on the main looper instead of a timer thread, so a test moves them on with the
        // looper's clock (ShadowLooper.idleFor). Read once, before the first such delay.
        System.setProperty("kotlinx.coroutines.main.delay", "true");
    }

    protected static BusServer server;
    protected PassengerApp app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BusServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpDevice() {
        app = (PassengerApp) RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.Companion.getInstance(app).saveServer("127.0.0.1:" + server.getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, PassengerAlarmService.class);
        PassengerAlarmService service = Robolectric.buildService(PassengerAlarmService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PassengerAlarmService.class), service.onBind(intent));
        placeDevice(HOME_LNG, HOME_LAT, "青石市", "东湖区");
    }

    /**
     * Each test has a new Application, but two libraries keep what the first test gave them: the
     * ViewModel factory its Application (so AndroidViewModels would locate through an old one) and
     * EventBus its default bus with the subscribers of screens left open. Both start over, as in a
     * new process.
     */
    @Before
    public void forgetLibrarySingletons() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The screens a test opened, the one in front last. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();
    /** Set once the screen in front went to the background (already stopped). */
    protected boolean inBackground;

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i == screens.size() - 1 && !inBackground) screens.get(i).pause().stop();
            screens.get(i).destroy();
        }
    }

    /** Starts the screen as the platform does: the one below pauses, then stops once covered. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<?> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) below.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null) below.saveInstanceState(new Bundle()).stop();
        screens.add(controller);
        return controller.get();
    }

    /** Gives the platform a fix (WGS-84) and the place names its geocoder answers. */
    protected void placeDevice(double lng, double lat, String city, String district) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setLocality(city);
        address.setSubLocality(district);
        PlaceGeocoder.place = Collections.singletonList(address);
    }

    /** Runs the main looper until the condition holds; requests answer on it from other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The platform geocoder of the test device: it names the place set by placeDevice. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static List<Address> place = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place;
        }
    }
}
