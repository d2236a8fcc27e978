/*
 * Runs ServiceAllOn against shadowed telephony, window and notification services. Setup creates
 * the service, which registers its call-state listener and opens the settings. It then stores a
 * default video and posts one call notification whose Answer and Decline actions are broadcasts.
 * Each test sets a call state through the telephony shadow and then checks the overlays the window
 * manager holds, the broadcasts that were sent, and the torch.
 */
package com.solrodor.lovevideocallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceAllOnTest {
    static final String SEL = ThemeActTest.VIDEO + "2131558400";
    Application app = RuntimeEnvironment.getApplication();
    ServiceAllOn service;

    @Before
    public void callerWithNotification() {
        FakeProvider.contacts();
        service = Robolectric.buildService(ServiceAllOn.class).create().get();
        // This must follow create, since the service's onCreate is what sets MyUtils.editor here.
        MyUtils.editor.putString("sel", SEL).commit();
        // The action titles match the ones callAction searches for, ignoring case, and each fires
        // a broadcast with its own action string.
        Notification call = new Notification.Builder(app, "calls")
                .addAction(0, "Answer", PendingIntent.getBroadcast(app, 1, new Intent("ANSWER"), PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, "Decline", PendingIntent.getBroadcast(app, 2, new Intent("DECLINE"), PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification("com.android.dialer", 1, call);
    }

    void call(int state, String number) {
        // The shadow reports the new state to the listener the service registered, which then
        // calls ringing or callOver.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    List<String> fired() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    /**
     * The video uri of the first overlay, so callers must have one overlay shown.
     */
    String video() {
        return shadowOf((VideoView) overlays().get(0).findViewById(R.id.callvideo)).getVideoURIString();
    }

    @Test
    public void ringingShowsTheCallerScreenAndAnswerFiresTheCallsAction() {
        call(TelephonyManager.CALL_STATE_RINGING, "5551234567");
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals(SEL, video());
        // FakeProvider answers every phone lookup with the same name, so any number shows it.
        assertEquals("Mom", ((TextView) overlay.findViewById(R.id.callname)).getText().toString());
        assertEquals("5551234567", ((TextView) overlay.findViewById(R.id.callnumber)).getText().toString());

        overlay.findViewById(R.id.btnanswer).performClick();
        assertEquals(List.of("ANSWER"), fired());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aContactsOwnVideoIsChosenOverSel() {
        MyUtils.editor.putInt("psize", 2).putString("pc0", "1112223333").putString("ind0", "other")
                .putString("pc1", "5551234567").putString("ind1", ThemeActTest.VIDEO + "2131558402").commit();
        // Cleaning gives 915551234567, which has 12 digits, so the first two are dropped to leave
        // 5551234567. That matches pc1 at index 1, so ind1 is played.
        call(TelephonyManager.CALL_STATE_RINGING, "+91 55512-34567");
        assertEquals(ThemeActTest.VIDEO + "2131558402", video());
    }

    @Test
    public void aBlockedNumberIsDeclinedWithNoScreen() {
        // The same cleaned number in the block list takes precedence: Decline fires and ringing
        // returns before any torch or overlay.
        MyUtils.editor.putInt("csize", 1).putString("c0", "5551234567").commit();
        call(TelephonyManager.CALL_STATE_RINGING, "+91 55512-34567");
        assertTrue(overlays().isEmpty());
        assertEquals(List.of("DECLINE"), fired());
    }

    @Test
    public void switchedOffNothingHappens() {
        // With onoff false, ringing returns at its first check, so the torch is not lit even with
        // flash on.
        MyUtils.editor.putBoolean("onoff", false).putBoolean("flash", true).commit();
        call(TelephonyManager.CALL_STATE_RINGING, "5551234567");
        assertTrue(overlays().isEmpty());
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
    }

    @Test
    public void torchIsLitWhileRingingAndOffWhenTheCallEnds() {
        MyUtils.editor.putBoolean("flash", true).commit();
        call(TelephonyManager.CALL_STATE_RINGING, "5551234567");
        Camera lit = SettinAct.cam;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lit.getParameters().getFlashMode());
        // Any state other than ringing reaches callOver, which turns the torch off and removes the
        // overlay.
        call(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, lit.getParameters().getFlashMode());
        assertTrue(shadowOf(lit).isReleased());
        assertTrue(overlays().isEmpty());
    }
}
