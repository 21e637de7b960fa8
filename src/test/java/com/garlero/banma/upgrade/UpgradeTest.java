/*
 * Tests the app's upgrade flow under Robolectric, with the test acting as the system around the
 * app. setUp resets the replacement server and the app's static state, clears the signed-in user,
 * and registers the downloads package. It also queues one throwaway download and gives the
 * installed package a known signature. Each test then starts home, drains the queued
 * UpgradeService starts with runStartedService, and waits for the dialog the check opens. Download
 * tests either complete a DownloadManager request by hand or let UpgradeService write the file.
 * They then register the archive's signature with signArchive and check the installer intent.
 */
package com.garlero.banma.upgrade;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.androidplus.os.ResultClient;
import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.SettingActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.AppState;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.openSettings;
import static com.garlero.banma.testing.Screens.startHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade check against the replacement server's version file (version 2 "1.1.0", minimum 1),
 * the download through the system download service or UpgradeService, and the install. The test
 * plays the system where the app hands work to it: it runs the started UpgradeService, performs
 * the system download, and parses the downloaded APK's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * setUp registers this package and the last test disables it. Whether it is enabled decides
     * which download path these tests see: a DownloadManager request or an UpgradeService
     * download.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    /**
     * setUp gives the installed package this signature. Archives registered with it lead to the
     * installer opening; the test that uses another signature expects the "更新失败" toast instead.
     */
    private static final Signature APP_SIGNATURE = new Signature("0102030405");

    /**
     * Holds the one running UpgradeService across runStartedService calls in a test, so later
     * starts reach the same instance.
     */
    private Application app;
    private ServiceController<UpgradeService> service;
    /**
     * Incremented for each start, so every startCommand gets a new id, as the system gives.
     */
    private int startId;

    @Before
    public void setUp() {
        // Runs first, so server data and the app's remembered screens are fresh before anything
        // below reaches the server.
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance(app).clearUser();
        // Other tests start HomeActivity without running the service it starts, which leaves the
        // check's static "running" flag set in this JVM.
        AppState.upgradeCheckStopped();
        AppState.freshToasts();
        // These singletons and caches would keep an earlier test's application and its folders.
        ReflectionHelpers.setStaticField(DownloadManagerHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Without this package, the downloads component the last test disables would not exist.
        shadowOf(app.getPackageManager()).addPackage(DOWNLOADS);
        // The system numbers downloads from 1 (Robolectric from 0): an earlier download takes 0.
        ((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse(TestServer.start() + "files/download/game-data.zip")));
        // Only the signatures array is set, so the installed version code stays as built until
        // setInstalledVersionCode changes it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{APP_SIGNATURE};
    }

    /**
     * The tests use 0 (below the server's minimum 1, which forces the upgrade), 2 (equal to the
     * newest version) and 3 (above it).
     */
    private void setInstalledVersionCode(int code) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Runs the starts that the app asked for, in the running service as the system would. */
    private void runStartedService() {
        Intent intent;
        // Drains every queued start; getNextStartedService removes each intent and returns null
        // once none is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(UpgradeService.class.getName(), intent.getComponent().getClassName());
            // A new controller is built only when none exists or the service stopped itself.
            // Starts sent while it runs go to the same instance.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(UpgradeService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        // Checks both the type and isShowing, so an older or already dismissed dialog still
        // reported as latest does not end the wait.
        Loop.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Registers the archive's package info for this path, so reading the archive's signature
     * returns the given one instead of parsing the file.
     */
    private void signArchive(String path, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
    }

    /**
     * Reads straight from the server, outside the app, to get the bytes the app's download should
     * match.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits, without running the app's main thread, until the service has written the whole file. */
    private File awaitServiceDownload(long length) throws InterruptedException {
        // At most 250 tries of 20 ms, about 5 s. Sleeping rather than idling the looper leaves the
        // app's main thread unrun while the service writes.
        for (int i = 0; i < 250; i++) {
            File[] apks = app.getFilesDir().listFiles((d, name) -> name.endsWith(".apk"));
            // Requires exactly one APK of the full length, so a file still being written is not
            // taken.
            if (apks != null && apks.length == 1 && apks[0].length() == length) {
                return apks[0];
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no download");
    }

    /**
     * The intent must be a view of the APK MIME type through the app's FileProvider, end with the
     * file's name, start a new task and grant read access.
     */
    private void assertInstallerOpenedFor(File apk) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.garlero.banma.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + apk.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void startOffersNewVersionOncePerDayAndSystemDownloadInstallsIt() throws Exception {
        HomeActivity home = startHome();
        runStartedService();
        // The dialog's content must not say the upgrade is required, since the installed version
        // is not below the minimum.
        Dialog found = awaitDialog(CommonCustomDialog.class);
        assertEquals("发现新版本", text(found, R.id.title));
        assertTrue(text(found, R.id.content).contains("最新版本：1.1.0"));
        assertFalse(text(found, R.id.content).contains("当前版本需要更新"));
        assertFalse(shadowOf(found).isCancelable());

        click(found.findViewById(R.id.confirm_btn));
        assertFalse(found.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        // Two requests: setUp's throwaway download (id 0) and the app's APK (id 1).
        assertEquals(2, downloads.getRequestCount());
        long id = 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("/files/download/banma-update.apk", shadowOf(request).getUri().getPath());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        // The system downloads the file, then broadcasts its completion.
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals("banma2.apk", apk.getName());
        // The shadow download manager writes nothing, so the test creates the folder and the file
        // as the system would.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), fetch(shadowOf(request).getUri().toString()));
        // Status and archive signature are set before the broadcast, because the app reacts to the
        // broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        signArchive(apk.getPath(), APP_SIGNATURE);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the completion receiver, which must check the file and open the installer.
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallerOpenedFor(apk);

        // Started again the same day, the app does not check again.
        home.finish();
        startHome();
        // No service start means the second launch made no check on the same day.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void manualCheckInSettingsTellsNewestAndNotFound() {
        HomeActivity home = startHome();
        // A manual check asked for while the start's check runs waits for that check's result.
        ((UpgradeHelper) ReflectionHelpers.getField(home, "mUpgradeHelper")).start(true);
        runStartedService();
        click(awaitDialog(CommonCustomDialog.class).findViewById(R.id.cancel_btn));
        SettingActivity settings = openSettings(home);
        // The red dot stays visible because the check found a newer version.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.check_version_red_dot).getVisibility());

        // Checked today already, a manual check still shows the new version, after its progress.
        click(settings.findViewById(R.id.layout_check_version));
        Dialog checking = ShadowDialog.getLatestDialog();
        // A manual check first shows a progress dialog; it must close once the result dialog
        // appears.
        assertTrue(checking instanceof ProgressDialog && checking.isShowing());
        runStartedService();
        Dialog found = awaitDialog(CommonCustomDialog.class);
        assertFalse(checking.isShowing());
        click(found.findViewById(R.id.cancel_btn));

        // With version code 2 equal to the newest, the manual check ends in the "当前已是最新版本" toast
        // instead of a dialog.
        setInstalledVersionCode(2);
        click(settings.findViewById(R.id.layout_check_version));
        runStartedService();
        Loop.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        setInstalledVersionCode(3);
        // With version code 3 above the newest, the toast is "暂无可用更新", a different message from
        // the equal case.
        click(settings.findViewById(R.id.layout_check_version));
        runStartedService();
        Loop.until(() -> "暂无可用更新".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void serviceAnswersEachDownloadSentToIt() {
        StringBuffer results = new StringBuffer();
        ResultClient client = new ResultClient(null, null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Code 4 is the progress report, as the last test's send(4, ...) shows, so only
                // final results are recorded.
                if (code != 4) {
                    results.append(code);
                }
            }
        };
        UpgradeService service = Robolectric.setupService(UpgradeService.class);
        // The check (action 1) tells the service where to send results, then two downloads.
        for (String file : new String[]{"", "none.apk", "banma-update.apk"}) {
            int sent = results.length();
            // An empty file name sends action 1 (the check), the others action 3. Expected "123":
            // the check answers 1, the none.apk download 2, the banma-update.apk download 3.
            service.onStartCommand(new Intent().putExtra("action", file.isEmpty() ? 1 : 3).putExtra("receiver", client)
                    .putExtra("url", TestServer.start() + "files/download/" + file), 0, 1);
            // Waits for each answer before sending the next, so the order of results is the order
            // of the sends.
            Loop.until(() -> results.length() > sent);
        }
        assertEquals("123", results.toString());
    }

    @Test
    public void versionBelowMinimumForcesUpgradeAndCancelClosesApp() {
        setInstalledVersionCode(0);
        HomeActivity home = startHome();
        runStartedService();
        Dialog found = awaitDialog(CommonCustomDialog.class);
        assertTrue(text(found, R.id.content).contains("当前版本需要更新后才能继续使用"));

        click(found.findViewById(R.id.cancel_btn));
        // The cancel does not finish the screen at once; within 500 ms it finishes and the process
        // is killed.
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withoutDownloadServiceUpgradeServiceDownloadsWithProgressAndChecksSignature() throws Exception {
        // Disabling the downloads package sends the download through UpgradeService instead.
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        byte[] served = fetch(TestServer.start() + "files/download/banma-update.apk");
        HomeActivity home = startHome();
        runStartedService();
        click(awaitDialog(CommonCustomDialog.class).findViewById(R.id.confirm_btn));

        // The service's progress reports (one a second) open the progress dialog and move it.
        Intent download = shadowOf(app).peekNextStartedService();
        Bundle progress = new Bundle();
        progress.putInt("total", served.length);
        progress.putInt("read", served.length / 2);
        ((ResultClient) download.getParcelableExtra("receiver")).send(4, progress);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(served.length, dialog.getMax());
        assertEquals(served.length / 2, dialog.getProgress());

        runStartedService();
        // The archive is signed only once the whole file exists, before the app checks it.
        signArchive(awaitServiceDownload(served.length).getPath(), APP_SIGNATURE);
        Loop.until(() -> !dialog.isShowing());
        File apk = app.getFilesDir().listFiles((d, name) -> name.endsWith(".apk"))[0];
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertInstallerOpenedFor(apk);

        // A file signed by someone else is not installed.
        home.finish();
        SettingActivity settings = openSettings(startHome());
        click(settings.findViewById(R.id.layout_check_version));
        runStartedService();
        click(awaitDialog(CommonCustomDialog.class).findViewById(R.id.confirm_btn));
        // Deleting the first APK keeps awaitServiceDownload's one-file condition true for the
        // second download.
        apk.delete();
        runStartedService();
        // The second download carries a different signature, so the failure toast shows and no
        // installer starts.
        signArchive(awaitServiceDownload(served.length).getPath(), new Signature("0a0b0c"));
        Loop.until(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
