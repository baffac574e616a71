/*
 * Robolectric tests of the path from first launch to the main screen. They cover Splash's
 * permission result, its service start, and its choice between AgreeActivity and MainActivity by
 * the isfirsttime preference. They also cover AgreeActivity and the terms screen, the tutorial's
 * cue, failure handling and Done button, IntroActivity's isautostart switch, and the broadcast
 * that turns auto start off. Each test starts from TestSupport.reset.
 */
package com.melmemex.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;
import com.melmemex.videodownloader.activity.AgreeActivity;
import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.activity.Splash;
import com.melmemex.videodownloader.activity.TermsOfUsageActivity;
import com.melmemex.videodownloader.activity.VideoAppTutorialActivity;
import com.melmemex.videodownloader.intro.IntroActivity;
import com.melmemex.videodownloader.service.ClipBoardService;
import com.melmemex.videodownloader.service.ServiceBrodcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    private final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Creates Splash and reports answer for both storage permissions, then lets a second of
     * main-looper time pass. It returns the intent Splash started and requires that Splash is
     * finishing.
     */
    private Intent launchSplash(int answer) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The shadow is granted the permissions only for a granted answer, so what the app can
        // query agrees with the result it is told.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(app()).grantPermissions(storage);
        splash.onRequestPermissionsResult(124, storage, new int[]{answer, answer});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStartsServiceAndRoutesFirstRunToAgreeThenLaterRunsToMain() {
        // After reset, the first launch goes to AgreeActivity, and Splash also starts
        // ClipBoardService.
        assertEquals(AgreeActivity.class.getName(), launchSplash(PackageManager.PERMISSION_GRANTED).getComponent().getClassName());
        assertEquals(ClipBoardService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With isfirsttime false, the same granted launch goes straight to MainActivity.
        AppInsta.getInstance().getPreferences().put("isfirsttime", false);
        assertEquals(MainActivity.class.getName(), launchSplash(PackageManager.PERMISSION_GRANTED).getComponent().getClassName());
    }

    @Test
    public void refusedPermissionOpensAppSettings() {
        Intent settings = launchSplash(PackageManager.PERMISSION_DENIED);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // A refusal sends the user to this app's own details page in system settings.
        assertEquals("package:com.melmemex.videodownloader", settings.getDataString());
    }

    @Test
    public void agreeOpensTutorialAndTermsShowThePolicyUntilClosed() {
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        agree.findViewById(R.id.tvtermsofusage).performClick();
        Intent terms = shadowOf(agree).getNextStartedActivity();
        assertEquals(TermsOfUsageActivity.class.getName(), terms.getComponent().getClassName());
        // Opening the terms leaves AgreeActivity open; only agreeing finishes it and moves on to
        // the tutorial.
        assertFalse(agree.isFinishing());
        agree.findViewById(R.id.btnagree).performClick();
        assertEquals(VideoAppTutorialActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agree.isFinishing());

        // The terms screen is built from the intent AgreeActivity sent, so it receives the same
        // extras.
        TermsOfUsageActivity termsScreen = Robolectric.buildActivity(TermsOfUsageActivity.class, terms).setup().get();
        WebView webView = termsScreen.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        termsScreen.findViewById(R.id.btnclose).performClick();
        assertTrue(termsScreen.isFinishing());
    }

    @Test
    public void tutorialCuesTheVideoWhereYouTubeIsInstalledAndDoneOpensIntroOnFirstRun() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Registering a package under the YouTube app's name sets up the installed case named by
        // the test.
        shadowOf(app().getPackageManager()).installPackage(youtube);
        VideoAppTutorialActivity tutorial = Robolectric.buildActivity(VideoAppTutorialActivity.class).setup().get();
        // Idles the main looper so work posted during setup runs before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerView player = tutorial.findViewById(R.id.youtube_view);
        assertEquals(app().getString(R.string.video_url), player.getCuedVideoId());

        tutorial.findViewById(R.id.btndone).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        AppInsta.getInstance().getPreferences().put("isfirsttime", false);
        tutorial = Robolectric.buildActivity(VideoAppTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.btndone).performClick();
        // Once isfirsttime is false, Done starts nothing and only finishes the tutorial.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialFailureShowsTheErrorDialogWhenRecoverableElseTheToast() {
        // With no YouTube package registered, setup ends in the dialog branch.
        VideoAppTutorialActivity tutorial = Robolectric.buildActivity(VideoAppTutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // DEVELOPER_KEY_INVALID drives the other branch, which shows the youtube_error toast; the
        // provider is passed as null.
        tutorial.onInitializationFailure(null, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals(app().getString(R.string.youtube_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introClearsFirstRunAndItsSwitchStoresAutoStartAndStartsTheService() {
        // Set before the intro is built, so its switch starts unchecked and no service is started.
        AppInsta.getInstance().getPreferences().put("isautostart", false);
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Building the intro alone clears isfirsttime.
        assertFalse(AppInsta.getInstance().getPreferences().get("isfirsttime", true));
        Switch serviceSwitch = intro.findViewById(R.id.serviceSwitch);
        assertFalse(serviceSwitch.isChecked());
        assertNull(shadowOf(app()).getNextStartedService());

        // Checking the switch both stores isautostart and starts ClipBoardService at once.
        serviceSwitch.setChecked(true);
        assertTrue(AppInsta.getInstance().getPreferences().get("isautostart", false));
        assertEquals(ClipBoardService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        intro.findViewById(R.id.btngetstart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void broadcastToServiceBrodcastTurnsAutoStartOff() {
        AppInsta.getInstance().getPreferences().put("isautostart", true);
        // An explicit intent reaches the ServiceBrodcast receiver, and idling the looper delivers
        // it.
        app().sendBroadcast(new Intent(app(), ServiceBrodcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppInsta.getInstance().getPreferences().get("isautostart", true));
    }
}
