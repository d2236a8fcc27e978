/*
 * Tests the home screen as the launcher opens it. This covers the caller service start, the
 * permission and notification listener requests, the grid and thumbnails that open the preview,
 * the gallery pick, the on/off switch and the back handling. launch resolves the launcher activity
 * from the manifest and is shared with the other test classes. next pops one intent from the
 * activity's started queue, so several tests first discard the notification listener settings
 * intent.
 */
package com.solrodor.lovevideocallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solrodor.lovevideocallerid.AdapterFol.PreviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen, opened as the launcher opens it. Run alone (see README) it prints what opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActTest {
    /**
     * Prefix of android.resource uris for this package; tests append a suffix to name each bundled
     * video.
     */
    static final String VIDEO = "android.resource://com.solrodor.lovevideocallerid/";

    /**
     * Resolves the manifest's MAIN/LAUNCHER activity and starts it through to resumed.
     */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package manager's launch intent, so the test follows whatever the manifest
        // marks as the launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> opened = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    static void texts(View view, List<String> out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    static Intent next(Activity activity) {
        // Each call removes one intent from the queue, so the order of calls matters, and it
        // returns null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The reflective checkOp reaches the app-ops service, which the shadow does not answer for:
     * a stand-in service answers MODE_IGNORED.
     */
    static void denyOverlay(Activity activity) throws Exception {
        Class<?> service = Class.forName("com.android.internal.app.IAppOpsService");
        // Replaces the manager's private service with a dynamic proxy whose every method returns
        // MODE_IGNORED.
        ReflectionHelpers.setField(activity.getSystemService(Context.APP_OPS_SERVICE), "mService",
                Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> AppOpsManager.MODE_IGNORED));
    }

    @Test
    public void launcherOpensHomeAndStartsTheCallerService() throws Exception {
        Activity activity = launch();
        // Texts are gathered depth first from the whole window, starting at the decor view.
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("Opened " + activity.getClass().getSimpleName() + ", showing " + shown);

        assertTrue(activity instanceof ThemeAct);
        assertEquals(new ComponentName(activity, ServiceAllOn.class), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());
        assertEquals(6, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id._linearLayout)).getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(7, request.requestedPermissions.length);
        // The notification listener is not granted yet, so its settings screen opens.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next(activity).getAction());
    }

    @Test
    public void aDeniedPermissionClosesHome() throws Exception {
        Activity activity = launch();
        // One denied entry among the results is enough for home to finish.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridItemAndThumbnailOpenPreviewWithTheirVideo() throws Exception {
        Activity activity = launch();
        // Drops the notification listener settings intent so that the next pop is the preview.
        next(activity);
        GridView grid = activity.findViewById(R.id.grid);
        // Grid position 4 passes its video in the selvideo extra.
        grid.performItemClick(null, 4, 4);
        Intent preview = next(activity);
        assertEquals(PreviewPage.class.getName(), preview.getComponent().getClassName());
        assertEquals(VIDEO + "2131558404", preview.getStringExtra("selvideo"));

        ((ViewGroup) activity.findViewById(R.id._linearLayout)).getChildAt(2).findViewById(R.id._image).performClick();
        assertEquals(VIDEO + "2131558403", next(activity).getStringExtra("selvideo"));
    }

    @Test
    public void withoutOverlayAccessAVideoOpensTheOverlaySettings() throws Exception {
        Activity activity = launch();
        next(activity);
        // With the overlay op reported as ignored, a grid click opens the overlay permission
        // settings instead of the preview.
        denyOverlay(activity);
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(activity).getAction());
    }

    @Test
    public void galleryVideoIsSavedAndPreviewed() throws Exception {
        Robolectric.setupContentProvider(FakeProvider.class, "media");
        FakeProvider.put("video", new String[]{MediaStore.Video.Media.DATA}, "/sdcard/Movies/love.mp4");
        Activity activity = launch();
        activity.findViewById(R.id.cardgalleryvideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The gallery pick goes through a chooser under request code 777, which the result
        // delivered below must match.
        assertEquals(777, pick.requestCode);
        next(activity);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
        // The path read from the DATA column becomes sel and is passed to the preview.
        assertEquals("/sdcard/Movies/love.mp4", MyUtils.pref.getString("sel", null));
        assertEquals("/sdcard/Movies/love.mp4", next(activity).getStringExtra("selvideo"));

        // A provider without a path column: a toast, and nothing is saved or previewed.
        FakeProvider.put("file", new String[]{MediaStore.Video.Media.TITLE}, "love");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/file/1")));
        assertEquals("Cannot Open This Video...", ShadowToast.getTextOfLatestToast());
        assertEquals("/sdcard/Movies/love.mp4", MyUtils.pref.getString("sel", null));
        // Drains the queue and checks that no started intent names an activity, so no preview was
        // opened.
        for (Intent started; (started = next(activity)) != null; ) assertEquals(null, started.getComponent());
    }

    @Test
    public void switchGridBackAndSettings() throws Exception {
        Activity activity = launch();
        next(activity);
        // Two clicks toggle onoff off and then back on.
        activity.findViewById(R.id.btnonoff).performClick();
        assertFalse(MyUtils.pref.getBoolean("onoff", true));
        activity.findViewById(R.id.btnonoff).performClick();
        assertTrue(MyUtils.pref.getBoolean("onoff", false));

        activity.findViewById(R.id.defaultvideo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlforvis).getVisibility());
        // With the grid open, back closes it and shows the main view again; only a second back
        // finishes home.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.gridlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlforvis).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // All three views open the settings screen.
        for (int id : new int[]{R.id.btmlays, R.id.cardsetting, R.id.btnsettings}) {
            activity.findViewById(id).performClick();
            assertEquals(SettinAct.class.getName(), next(activity).getComponent().getClassName());
        }
    }

    @Test
    public void transAcClosesAtOnce() {
        // Trans_Ac finishes itself during setup.
        assertTrue(Robolectric.buildActivity(Trans_Ac.class).setup().get().isFinishing());
    }
}
