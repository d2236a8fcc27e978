/*
 * Drives the preview screen the way a user reaches it, from a click on the home grid, and checks
 * its playback, its apply button and its per-contact assignment. Other test classes reuse the
 * static helpers open and pickContact. pickContact answers the contact pick with contact 7, which
 * FakeProvider resolves to one stored number.
 */
package com.solrodor.lovevideocallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.solrodor.lovevideocallerid.AdapterFol.PreviewPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreviewPageTest {
    /**
     * The video the preview gets for the second grid item, built on ThemeActTest's resource
     * prefix.
     */
    static final String VIDEO = ThemeActTest.VIDEO + "2131558401";

    @Before
    public void contacts() {
        FakeProvider.contacts();
        // Registers this video with the media player shadow as 1000 ms long with no preparation
        // delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Opens the preview as the home screen's grid does, for its second video.
     */
    static PreviewPage open() throws Exception {
        Activity home = ThemeActTest.launch();
        ((GridView) home.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        return SettinActTest.follow(home, PreviewPage.class);
    }

    /**
     * Answers the contact pick that the activity started last with contact 7.
     */
    static void returnContact(Activity activity) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
    }

    static void pickContact(PreviewPage page) {
        page.findViewById(R.id.btnparticular).performClick();
        returnContact(page);
    }

    @Test
    public void playsLoopedAndMutedAndApplyStoresSel() throws Exception {
        PreviewPage page = open();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) page.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The fake holder does not create a surface by itself, so each callback is sent
        // surfaceCreated by hand to start the player.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        MediaPlayer player = ReflectionHelpers.getField(page, "mMediaPlayer");
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(DataSource.toDataSource(page, Uri.parse(VIDEO)), shadowOf(player).getDataSource());
        // Runs the queued main-thread work, including the prepared callback, after which playback
        // has started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        page.findViewById(R.id.btnapply).performClick();
        assertEquals(VIDEO, MyUtils.pref.getString("sel", null));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPickedContactGetsItsOwnVideoAndKeepsItsSlot() throws Exception {
        // MyUtils.editor is set only by this constructor, so it has to run before the seeding
        // below.
        new MyUtils(RuntimeEnvironment.getApplication());
        // Slot 0 already belongs to another number, so the pick of contact 7 must append at slot 1
        // with its cleaned number.
        MyUtils.editor.putInt("psize", 1).putString("pc0", "1112223333").putString("ind0", "old").commit();
        PreviewPage page = open();
        pickContact(page);
        assertTrue(page.isFinishing());
        assertEquals(2, MyUtils.pref.getInt("psize", 0));
        assertEquals("9876543210", MyUtils.pref.getString("pc1", null));
        assertEquals(VIDEO, MyUtils.pref.getString("ind1", null));

        // Overwrites slot 1's video. Picking the same contact again must reuse slot 1 rather than
        // append, and must leave slot 0 untouched.
        MyUtils.editor.putString("ind1", "old").commit();
        pickContact(open());
        assertEquals(2, MyUtils.pref.getInt("psize", 0));
        assertEquals(VIDEO, MyUtils.pref.getString("ind1", null));
        assertEquals("old", MyUtils.pref.getString("ind0", null));
    }
}
