/*
 * Drives the tuner service through Messenger messages from a client bound via TunerServiceManager,
 * in a PhoneHost that launches the first screen and advances time with run. bindTheService must
 * come first: it sets phone and first, which the tests then use to register, connect and send.
 * Answers land in one list as strings, from the client handler (the message code alone) and from
 * per-message reply handlers (code plus arg1), and each test asserts on that list after shutdown.
 * Tuner behaviour comes from ShadowControlInterface and from the package each test names in
 * instrumentedPackages.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stub.phone.PhoneHost;
import jp.quavirel.px02.stub.tuner.ShadowControlInterface;

/** The tuner service's message API, from a client that has bound the service and not yet registered. */
@RunWith(RobolectricTestRunner.class)
public class AirTunerServiceTest {
    /**
     * Shared log of every answer in arrival order, so client messages and replies are compared in
     * one list.
     */
    private final List<String> answers = new ArrayList<>();
    /** Held here: the tuner service manager keeps only a weak reference to it. */
    private final HandleManager client = msg -> answers.add(String.valueOf(msg.what));
    /**
     * Both are set only by bindTheService; a test that uses them before calling it gets null.
     */
    private PhoneHost phone;
    private Activity first;

    /** Launches the first screen and binds the tuner service from it, as the client. */
    private void bindTheService() {
        phone = new PhoneHost();
        first = phone.launch(500);
        // The first screen is the binding context, and client is passed as the handler that
        // receives the service's messages.
        TunerServiceManager.getInstance().doBindService(first, client, IntentFactory.createTunerService(first), false);
        // Lets the bind complete; the client then logs 0, the first entry the first test expects.
        phone.run(500);
    }

    @Test
    @Config(instrumentedPackages = "job.interfaceversion")
    public void interfaceVersionIsAnsweredBeforeRegistrationAndTheServiceGoesOn() {
        bindTheService();

        Message version = Message.obtain(null, AirTunerServiceMessageList.Service.GET_INTERFACE_VERSION);
        // The reply messenger runs on the main looper and records the code with arg1, the
        // interface version.
        version.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what + " version " + msg.arg1)));
        // Sent before any registration, which is the case the test checks the service answers.
        TunerServiceManager.sendMessageRetryable(TunerServiceManager.getInstance().getServiceManager(), version);
        phone.run(500);
        // Registration follows the version query, so its answer, 1004, must come after the version
        // reply.
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(first);
        phone.run(1000);
        phone.shutdown();

        // 0: bound; then 1007 is answered, and the registration after it too.
        assertEquals(Arrays.asList("0", "1007 version 1", "1004"), answers.subList(0, Math.min(3, answers.size())));
    }

    /** Deleting a recording that is no longer stored (deleted twice) is answered with an error; the service goes on. */
    @Test
    @Config(instrumentedPackages = "job.deleterecording")
    public void deletingARecordingThatIsGoneIsAnsweredWithAnError() {
        bindTheService();
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(first);
        phone.run(1000);

        // arg1 carries the recording id; 12345 names no stored recording.
        Message delete = Message.obtain(null, TunerServiceMessage.REMOVE_RECORD_CONTENT, 12345, 0);
        delete.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what + " result " + msg.arg1)));
        TunerServiceManager.sendMessageRetryable(TunerServiceManager.getInstance().getServiceManager(), delete);
        phone.run(1000);
        phone.shutdown();

        // contains is used because other answers arrive too; the error reply carries -1 in arg1.
        assertTrue(answers.toString(), answers.contains("9006 result -1"));
    }

    /** The stop-foreground request is taken from the app alone: another app's broadcast leaves the service in the foreground. */
    @Test
    @Config(instrumentedPackages = "job.stopforeground")
    public void anotherAppsStopForegroundRequestLeavesTheServiceInTheForeground() throws Exception {
        bindTheService();
        // Reads the service's static instance reference, so its foreground state can be checked
        // through the shadow.
        AtomicReference<AirTunerService> instance = ReflectionHelpers.getStaticField(AirTunerService.class, "sRootInstance");
        AirTunerService service = instance.get();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing the package lets createPackageContext return a context for it, so the
        // broadcast below comes from that package.
        shadowOf(first.getPackageManager()).installPackage(other);

        // The other package's request goes first, so a stop here cannot be left over from the
        // app's own request.
        first.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(AirTunerService.ACTION_STOP_FOREGROUND_TUNERSERVICE));
        phone.run(500);
        boolean stoppedByOther = shadowOf(service).isForegroundStopped();
        // Then the same action is sent through the app's own broadcast helper.
        AppUtility.BroadcastControl.sendBroadcast(first.getApplicationContext(), AirTunerService.ACTION_STOP_FOREGROUND_TUNERSERVICE);
        phone.run(500);
        boolean stoppedByApp = shadowOf(service).isForegroundStopped();
        phone.shutdown();

        // Both flags compared in one list: false after the other app's request, true after the
        // app's.
        assertEquals(Arrays.asList(false, true), Arrays.asList(stoppedByOther, stoppedByApp));
    }

    /** A reconnect whose init fails leaves the tuner unset; a connect after it sets the tuner up again, so a scan runs. */
    @Test
    @Config(instrumentedPackages = "job.reconnectinitfails")
    public void aConnectAfterAReconnectWhoseInitFailedGivesATunerThatScans() {
        bindTheService();
        LTDeviceConnectionManager tuner = LTDeviceConnectionManager.getInstance();
        tuner.sendRegisterNotifyMessageReceiver(first);
        phone.run(1000);
        // The first connect sets the tuner up normally.
        tuner.sendConnectDevice(first, ControlInterface.SourceTypeT.LOCAL_TUNER, ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG,
                AssignType.TV_PREVIEW, AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
        phone.run(1000);
        // Only the reconnect sees the init failure; the flag is cleared again before the next
        // connect.
        ShadowControlInterface.initFails = true;
        tuner.sendReconnectDevice(first, ControlInterface.SourceTypeT.LOCAL_TUNER, ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
        phone.run(1000);
        ShadowControlInterface.initFails = false;
        // A fresh connect after the failed reconnect, which must set the tuner up again for the
        // scan.
        tuner.sendConnectDevice(first, ControlInterface.SourceTypeT.LOCAL_TUNER, ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG,
                AssignType.TV_PREVIEW, AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
        phone.run(1000);
        Message scan = Message.obtain(null, TunerServiceMessage.START_CHANNEL_SCAN);
        scan.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what + " result " + msg.arg1)));
        TunerServiceManager.sendMessageRetryable(TunerServiceManager.getInstance().getServiceManager(), scan);
        // Waits up to 5000 ms for either scan result, so a refusal also ends the wait instead of
        // running to the timeout.
        phone.runUntil(() -> answers.contains("2002 result 0") || answers.contains("2002 result -1"), 5000);
        phone.shutdown();

        // 1016 was answered (with the init error); the scan then runs to its end (0), not refused (-1).
        assertTrue(answers.toString(), answers.contains("1016") && answers.contains("2002 result 0"));
    }
}
