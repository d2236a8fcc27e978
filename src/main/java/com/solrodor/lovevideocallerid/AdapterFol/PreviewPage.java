/*
 * Previews a chosen video, muted and looping, on a SurfaceView, then saves it either as the video
 * for all calls or for one picked contact. The path comes from the "selvideo" intent extra. The
 * player is built only once the surface exists and is released when the surface is destroyed.
 * Apply stores the path under "sel"; picking a contact stores it under "ind{i}", where "pc{i}"
 * holds that contact's number and "psize" counts the pairs, and alparcon mirrors the stored
 * numbers so a contact picked again reuses its index.
 */
package com.solrodor.lovevideocallerid.AdapterFol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.lovevideocallerid.MyUtils;
import com.solrodor.lovevideocallerid.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewPage extends AppCompatActivity {
    Context cn = this;
    ImageView imgcenter, imgrec, imgend, setgif;
    TextView btnapply, btnparticular;
    String path, ext;
    MediaPlayer mp;
    ArrayList<String> alparcon = new ArrayList<>();
    RelativeLayout laybottom;
    RelativeLayout.LayoutParams layoutParams;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;

    /**
     * Frees the player and clears the field so the next surfaceCreated builds a fresh one; the
     * null check makes a second call harmless.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reloads alparcon so that list position a matches key "pc{a}"; onActivityResult relies on
     * this to turn a list index into an "ind" key.
     */
    void getalparcon() {
        alparcon.clear();
        int size = MyUtils.pref.getInt("psize", 0);
        for (int a = 0; a < size; a++)
            alparcon.add(MyUtils.pref.getString("pc" + a, ""));
    }

    void init() {
        mSurfaceView = findViewById(R.id.surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        btnapply = findViewById(R.id.btnapply);
        btnparticular = findViewById(R.id.btnparticular);
        setgif = findViewById(R.id.setgif);
        imgcenter = findViewById(R.id.imgcenter);
        laybottom = findViewById(R.id.laybottom);
        imgrec = findViewById(R.id.imgrec);
        imgend = findViewById(R.id.imgend);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the contact picker started by PickContactClickListener. A cancelled
        // pick or a contact with no phone number stores nothing and leaves the page open.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            phones.moveToFirst();
                            // Only the contact's first phone row is used; "data1" is the column
                            // that holds the number in phone rows.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            phones.close();
                            // Removes separators and the plus sign, then drops the first two
                            // characters of anything longer than 10. Example: "+91 98765-43210"
                            // becomes "919876543210" (12 characters) and then "9876543210".
                            cNumber = cNumber.replaceAll("[-+.^:,() ]", "");
                            if (cNumber.length() > 10) cNumber = cNumber.substring(2, cNumber.length());
                            int index = alparcon.indexOf(cNumber);
                            // A number that is already stored only has its video overwritten. A
                            // new number is appended at index psize; for example, with psize 2 it
                            // writes "pc2" and "ind2" and sets psize to 3.
                            if (index >= 0) {
                                MyUtils.editor.putString("ind" + index, path);
                            } else {
                                int size = MyUtils.pref.getInt("psize", 0);
                                MyUtils.editor.putString("ind" + size, path);
                                MyUtils.editor.putString("pc" + size, cNumber);
                                alparcon.add(cNumber);
                                MyUtils.editor.putInt("psize", alparcon.size());
                            }
                            // commit writes synchronously, so the values are stored before the
                            // page finishes.
                            MyUtils.editor.commit();
                            finish();
                            MyUtils.Toast(cn, "Set For Individual Contact...");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_page);
        // init must run before the layout and listener setup below, which use the views it looks
        // up.
        init();
        getalparcon();
        ImageView imgprofile = findViewById(R.id.imgprofile);
        layoutParams = MyUtils.getParams(475, 478, cn);
        imgprofile.setLayoutParams(layoutParams);
        layoutParams = MyUtils.getParams(1080, 180, cn);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        laybottom.setLayoutParams(layoutParams);
        layoutParams = MyUtils.getParams(287, 36, cn);
        layoutParams = MyUtils.getParams(15, 95, cn);
        imgcenter.setLayoutParams(layoutParams);
        btnapply.setOnClickListener(new ApplyClickListener());
        btnparticular.setOnClickListener(new PickContactClickListener());
        path = getIntent().getStringExtra("selvideo");
        new File(path);
        ext = "mp4";
        if (ext.equalsIgnoreCase("mp4")) {
            mSurfaceView.setVisibility(View.VISIBLE);
            setgif.setVisibility(View.GONE);
            // Setting up the player waits for the surface: VideoSurfaceCallback creates it in
            // surfaceCreated, because setDisplay needs a live holder.
            mSurfaceHolder.addCallback(new VideoSurfaceCallback());
        } else {
            mSurfaceView.setVisibility(View.GONE);
            setgif.setVisibility(View.VISIBLE);
        }
    }

    class PickContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Makes the video the one for all calls by storing it under "sel", then closes the preview.
     */
    class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MyUtils.editor.putString("sel", path);
            MyUtils.editor.commit();
            finish();
        }
    }

    class VideoSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new player is made each time the surface is created, because surfaceDestroyed
            // released the previous one.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mSurfaceHolder);
            try {
                mMediaPlayer.setDataSource(cn, Uri.parse(path));
                mMediaPlayer.setLooping(true);
                // prepare is synchronous, so an unreadable source fails here with IOException and
                // a toast is shown instead of the preview. Volume 0 on both channels keeps the
                // preview silent.
                mMediaPlayer.prepare();
                mMediaPlayer.setOnPreparedListener(new PlayOnPreparedListener());
                mMediaPlayer.setVolume(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
                MyUtils.Toast(cn, "Cannot Play This Video...");
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseMediaPlayer();

        }

        class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts the looping, muted playback once the player reports that it is prepared.
                mMediaPlayer.start();
            }
        }

    }
}
