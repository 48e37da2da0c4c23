package com.zalvavia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.webkit.*;
import androidx.work.*;
import androidx.work.testing.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(NotificationWorker.PREFS, 0);
    private AppServer server;
    private ActivityController<MainActivity> app;

    @Before
    public void start() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        server = new AppServer();
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void startShowsWebAppSchedulesCheckAsksPermissionAndRecordsLeaving() throws Exception {
        assertEquals(NotificationWorker.APP_URL, shadowOf((WebView) shadowOf(app.get()).getContentView()).getLastLoadedUrl());
        assertEquals(WorkInfo.State.ENQUEUED, work().getState());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(app.get()).getLastRequestedPermission().requestedPermissions[0]);
        long before = System.currentTimeMillis();
        app.pause();
        assertTrue(prefs.getLong("last_foreground_at", 0) >= before);
    }

    @Test
    public void signedInUserIsNotifiedOfNewMessagesOnly() throws Exception {
        signIn();
        server.post("ana", "old one");
        server.post("ana", "old two");
        assertEquals(List.of(), runAndShow());
        server.post("ana", "hello");
        server.post("ana", "world");
        assertEquals(List.of("hello", "world"), runAndShow());
        assertEquals(List.of("hello", "world"), runAndShow());
    }

    @Test
    public void recentForegroundSkipsSignedOutStoresNothingEmptyFirstRunCountsDownServerRetries() throws Exception {
        app.pause();
        runAndShow();
        assertEquals(0, server.requests);
        prefs.edit().remove("last_foreground_at").commit();
        assertEquals(List.of(), runAndShow());
        assertEquals(1, server.requests);
        assertEquals(0, work().getRunAttemptCount());
        assertTrue(prefs.getAll().isEmpty());
        signIn();
        runAndShow();
        server.post("ana", "first");
        assertEquals(List.of("first"), runAndShow());
        server.stop();
        runAndShow();
        assertEquals(1, work().getRunAttemptCount());
    }

    private WorkInfo work() throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork("notifications").get().get(0);
    }

    private void signIn() {
        CookieManager.getInstance().setCookie(NotificationWorker.APP_URL, "session=" + server.signIn("ana"));
    }

    private List<String> runAndShow() throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        driver.setAllConstraintsMet(work().getId());
        driver.setPeriodDelayMet(work().getId());
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertEquals("Requesto", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        texts.sort(null);
        return texts;
    }
}
