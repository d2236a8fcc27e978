/*
 * Tests the settings screen and the block list it opens. The helpers walk from the launcher's home
 * screen through button clicks, then read stored values through MyUtils.pref and screen state
 * through shadows. follow, which PreviewPageTest also uses, turns the last started intent into a
 * running activity. FakeProvider gives every contact pick contact 7 and every lookup one display
 * name.
 */
package com.solrodor.lovevideocallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen and the block list it opens, each reached as the user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettinActTest {

    @Before
    public void contacts() {
        FakeProvider.contacts();
    }

    /**
     * Opens the screen that the activity started last.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent;
        // Intents without a component, such as settings actions, are skipped. The queue must still
        // hold one intent with a component, or the loop ends on a null intent.
        do intent = shadowOf(from).getNextStartedActivity(); while (intent.getComponent() == null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs through create, start and resume, so the screen's views exist when this
        // returns.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static SettinAct open() throws Exception {
        Activity home = ThemeActTest.launch();
        home.findViewById(R.id.btnsettings).performClick();
        return follow(home, SettinAct.class);
    }

    static int image(Activity activity, int id) {
        // The resource the image was made from tells the checked drawable apart from the unchecked
        // one.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesPersist() throws Exception {
        SettinAct settings = open();
        // When nothing is stored, onoff reads as on and flash reads as off.
        assertEquals(R.drawable.check_presed, image(settings, R.id.btnonoff));
        assertEquals(R.drawable.check_unpresed, image(settings, R.id.btnflash));
        settings.findViewById(R.id.btnonoff).performClick();
        settings.findViewById(R.id.btnflash).performClick();
        assertFalse(MyUtils.pref.getBoolean("onoff", true));
        assertTrue(MyUtils.pref.getBoolean("flash", false));

        settings = open();
        assertEquals(R.drawable.check_unpresed, image(settings, R.id.btnonoff));
        assertEquals(R.drawable.check_presed, image(settings, R.id.btnflash));
    }

    @Test
    public void rateOpensTheStoreOrToastsWithoutOne() throws Exception {
        SettinAct settings = open();
        settings.findViewById(R.id.serv4).performClick();
        assertEquals(Uri.parse("market://details?id=com.solrodor.lovevideocallerid"), shadowOf(settings).getNextStartedActivity().getData());

        // With this check on, starting an intent that nothing resolves throws, which takes the
        // branch that shows the toast when no store is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.serv4).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    static void pickContact(BlockAct block) {
        block.findViewById(R.id.btncontact).performClick();
        PreviewPageTest.returnContact(block);
    }

    static String name(ListAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.setName)).getText().toString();
    }

    @Test
    public void blockListAddsAPickedContactOnce() throws Exception {
        new MyUtils(RuntimeEnvironment.getApplication());
        // Seeds one blocked number, so the list starts with a row whose name comes from the phone
        // lookup.
        MyUtils.editor.putInt("csize", 1).putString("c0", "1112223333").commit();
        SettinAct settings = open();
        settings.findViewById(R.id.btnblock).performClick();
        BlockAct block = follow(settings, BlockAct.class);
        ListAdapter adapter = ((ListView) block.findViewById(R.id.list)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Mom", name(adapter, 0));

        // The pick appends at slot 1, and the adapter shows the number itself.
        pickContact(block);
        assertEquals(2, MyUtils.pref.getInt("csize", 0));
        assertEquals("9876543210", MyUtils.pref.getString("c1", null));
        assertEquals("9876543210", adapter.getItem(1));

        // Picking the same contact again is refused with a toast and changes neither the count nor
        // the list.
        pickContact(block);
        assertEquals("Already In Block List...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyUtils.pref.getInt("csize", 0));
        assertEquals(2, adapter.getCount());
    }

    static void answerRemove(ListAdapter adapter, int button) {
        adapter.getView(0, null, null).findViewById(R.id.btndelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the main looper so that any work the dialog click posted has run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockListRemovesAfterConfirm() throws Exception {
        new MyUtils(RuntimeEnvironment.getApplication());
        MyUtils.editor.putInt("csize", 2).putString("c0", "1112223333").putString("c1", "9876543210").commit();
        SettinAct settings = open();
        settings.findViewById(R.id.btnblock).performClick();
        ListAdapter adapter = ((ListView) follow(settings, BlockAct.class).findViewById(R.id.list)).getAdapter();

        // Cancel leaves the list as it was.
        answerRemove(adapter, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, adapter.getCount());

        // Removing row 0 shifts the remaining number down to c0 and lowers csize to 1.
        answerRemove(adapter, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, adapter.getCount());
        assertEquals(1, MyUtils.pref.getInt("csize", 0));
        assertEquals("9876543210", MyUtils.pref.getString("c0", null));
    }
}
