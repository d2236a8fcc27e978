package com.solrodor.lovevideocallerid;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The caller screen. While "onoff" is on, a ringing call from a number in the block list is
 * declined; any other number gets a full-screen overlay that plays its own video, else "sel",
 * with answer and decline buttons, and the torch is lit while it rings when "flash" is on.
 * Answer and decline fire the matching action of the ringing call's notification, which this
 * service reads as the app's notification listener.
 */
public class ServiceAllOn extends NotificationListenerService {
    TelephonyManager telephonyManager;
    CallStateListener callStateListener = new CallStateListener();
    WindowManager windowManager;
    View overlay;
    boolean torch;

    @Override
    public void onCreate() {
        super.onCreate();
        // Can run without ThemeAct, so it opens the settings itself.
        new MyUtils(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        callOver();
        super.onDestroy();
    }

    /**
     * Position of the number in a stored list: a count under sizeKey, the numbers under prefix0..
     */
    int indexIn(String sizeKey, String prefix, String number) {
        int size = MyUtils.pref.getInt(sizeKey, 0);
        for (int a = 0; a < size; a++)
            if (number.equals(MyUtils.pref.getString(prefix + a, ""))) return a;
        return -1;
    }

    void ringing(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty() || !MyUtils.pref.getBoolean("onoff", true)) return;
        // Cleaned as BlockPage and PreviewPage clean the numbers they store.
        String number = phoneNumber.replaceAll("[-+.^:,() ]", "");
        if (number.length() > 10) number = number.substring(2, number.length());
        if (indexIn("csize", "c", number) >= 0) {
            callAction("Decline");
            return;
        }
        if (MyUtils.pref.getBoolean("flash", false)) {
            SettinAct.flash(true);
            torch = true;
        }
        int index = indexIn("psize", "pc", number);
        String video = MyUtils.pref.getString(index >= 0 ? "ind" + index : "sel", null);
        if (video == null) return;
        removeOverlay();
        overlay = LayoutInflater.from(this).inflate(R.layout.caller_screen, null);
        ((TextView) overlay.findViewById(R.id.callname)).setText(MyUtils.getContactName(this, phoneNumber));
        ((TextView) overlay.findViewById(R.id.callnumber)).setText(phoneNumber);
        overlay.findViewById(R.id.btnanswer).setOnClickListener(new CallActionClickListener("Answer"));
        overlay.findViewById(R.id.btndecline).setOnClickListener(new CallActionClickListener("Decline"));
        VideoView videoView = overlay.findViewById(R.id.callvideo);
        videoView.setOnPreparedListener(new LoopMutedOnPreparedListener());
        videoView.setVideoURI(Uri.parse(video));
        videoView.start();
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        windowManager.addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));
    }

    /**
     * Answered or ended: the overlay goes and the torch goes off.
     */
    void callOver() {
        removeOverlay();
        if (torch) {
            SettinAct.flash(false);
            torch = false;
        }
    }

    void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Fires the action with this title on the first active notification that has one.
     */
    void callAction(String title) {
        StatusBarNotification[] active = getActiveNotifications();
        if (active == null) return;
        for (StatusBarNotification sbn : active) {
            Notification.Action[] actions = sbn.getNotification().actions;
            if (actions == null) continue;
            for (Notification.Action action : actions) {
                if (title.equalsIgnoreCase(String.valueOf(action.title))) {
                    try {
                        action.actionIntent.send();
                    } catch (PendingIntent.CanceledException ignore) {
                    }
                    return;
                }
            }
        }
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) ringing(phoneNumber);
            else callOver();
        }
    }

    class CallActionClickListener implements View.OnClickListener {
        String title;

        CallActionClickListener(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            callAction(title);
            removeOverlay();
        }
    }

    class LoopMutedOnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Looped with no sound, as PreviewPage plays it.
            mp.setLooping(true);
            mp.setVolume(0, 0);
        }
    }
}
