package com.telnenix.gladiators.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import io.tormera.sdk.AdViewListener;
import io.tormera.sdk.InitError;
import io.tormera.sdk.InitializationListener;
import io.tormera.sdk.PlaybackEvent;
import io.tormera.sdk.ShowError;
import io.tormera.sdk.ShowListener;
import io.tormera.sdk.TormeraAdInfo;
import io.tormera.sdk.TormeraAdView;
import io.tormera.sdk.TormeraAds;
import io.tormera.sdk.TormeraReward;
import io.tormera.sdk.open.ads.AdActivity;
import io.tormera.stubserver.StubAdServer;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The program's start under Robolectric, its host here (the README's start command): the game's
 * activity is created, started and resumed; inside it the game's calls to the ads SDK run against
 * the stand-in ad server (the README's short example); then the activity is paused and stopped.
 * All it logs is printed; lines of its own start with "==".
 * Not a test (surefire's default pattern leaves it out); run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final TormeraAds.Companion ads = TormeraAds.Companion;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The device: androidx.startup's provider runs at app start, and it is on Wi-Fi.
        Robolectric.setupContentProvider(InitializationProvider.class);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        try (StubAdServer server = StubAdServer.start()) {
            // Points the SDK's backend hosts at the stand-in ad server.
            System.setProperty("tormera.backend.origin", server.origin());

            System.out.println("== GladiatorsPlayerActivity: create, start, resume");
            ActivityController<GladiatorsPlayerActivity> game =
                    Robolectric.buildActivity(GladiatorsPlayerActivity.class).setup();
            GladiatorsPlayerActivity activity = game.get();

            System.out.println("== the game's calls to the ads SDK");
            ads.registerNetworkObserver(activity, connected -> print("onNetworkChange connected=" + connected));
            ads.initialize(activity, "ABCDEFGHIJKLMNOP", new InitializationListener() {
                @Override public void onInitialized() { print("onInitialized"); }
                @Override public void onInitializationFailed(InitError error) { print("onInitializationFailed " + error.getType()); }
            }, null);
            waitFor(() -> heard.indexOf("onInitiali") >= 0);
            System.out.println("== isAdReady() = " + ads.isAdReady(null));
            System.out.println("== getCapabilities = " + ads.getCapabilities(activity));
            ads.updateUserContext(activity, Collections.singletonMap("level", "7"));
            waitFor(() -> server.manifestRequests().size() == 2);
            System.out.println("== updateUserContext: sent with manifest request " + server.manifestRequests().get(1).body);

            System.out.println("== createBanner");
            TormeraAdView banner = ads.createBanner(activity, new AdViewListener() {
                @Override public void onShowImpression(String impressionId) { print("banner onShowImpression " + impressionId); }
                @Override public void onShowFailed(ShowError error) { print("banner onShowFailed " + error.getType()); }
            });
            if (banner != null) activity.addContentView(banner, new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            waitFor(() -> heard.indexOf("banner onShow") >= 0);

            System.out.println("== showInterstitial");
            ads.showInterstitial(activity, new ShowListener() {
                @Override public void onShowImpression(String impressionId) { print("onShowImpression " + impressionId); }
                @Override public void onShowPlaybackEvent(PlaybackEvent event) { print("onShowPlaybackEvent " + event.raw()); }
                @Override public void onShowAction(TormeraAdInfo adInfo) { print("onShowAction " + adInfo.getEventType()); }
                @Override public void onUserEarnedReward(TormeraReward reward) { print("onUserEarnedReward " + reward.getId()); }
                @Override public void onShowCompleted() { print("onShowCompleted"); }
                @Override public void onShowFailed(ShowError error) { print("onShowFailed " + error.getType()); }
            }, Collections.emptyMap());
            // The system opens the SDK's ad screen; ShadowMediaPlayer stands in for the video decoder (3 s).
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || heard.indexOf("onShowFailed") >= 0);
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                ActivityController<AdActivity> adScreen = Robolectric.buildActivity(AdActivity.class,
                        shadowOf(activity).getNextStartedActivity()).setup().windowFocusChanged(true);
                // The ad plays to its end screen, then the player leaves the ad screen.
                waitFor(() -> adScreen.get().getViewModel().isFinished().getValue());
                adScreen.pause().stop().destroy();
                waitFor(() -> heard.indexOf("onShowCompleted") >= 0);
            }

            System.out.println("== pause, stop");
            game.pause().stop();
            ads.cleanup();
            System.clearProperty("tormera.backend.origin");
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) System.out.println("== ANR watchdog running: " + thread.isAlive());
        }
    }

    /** What the SDK's listeners said, each also printed. */
    private static final StringBuffer heard = new StringBuffer();

    private static void print(String line) {
        heard.append(line).append('\n');
        System.out.println("== " + line);
    }

    /** Runs the main looper, its clock at about real time, until condition holds (at most 30 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
