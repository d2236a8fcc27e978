/*
 * Settings screen that sizes its rows and two checkbox images relative to the screen size. It
 * reads the "onoff" and "flash" booleans from MyUtils preferences to draw the checkboxes, and each
 * tap writes the flipped value straight back through MyUtils.editor. Row serv4 opens the app's
 * store page, and btnblock opens BlockAct. The static flash method and the shared cam field form a
 * separate torch helper: flash(false) works on the camera that an earlier flash(true) opened, so
 * calls must come in on-then-off pairs.
 */
package com.solrodor.lovevideocallerid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.lovevideocallerid.adsplashexit.activity.BaseActivity;

public class SettinAct extends BaseActivity {
    RelativeLayout serv1,serv2,serv3,serv4,serv5;
    TextView btnblock;
    ImageView btnonoff,btnflash;
    RelativeLayout.LayoutParams layoutParams;
    boolean bon,bflash;
    private LinearLayout native_ad_container;
    /**
     * Static, so every caller of flash shares one camera handle; only flash(true) assigns it, and
     * it still points at the released camera after flash(false).
     */
    static Camera cam;

    /**
     * With true, opens the camera, switches to torch mode and starts a preview, keeping the camera
     * in cam. With false, turns that camera's flash off, stops the preview and releases it.
     */
    public static void flash(Boolean on) {
        Camera.Parameters p;
        if(on){
            cam = Camera.open();
            p = cam.getParameters();

            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(p);
            cam.startPreview();
        }else {

            p = cam.getParameters();

            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(p);
            // Preview is stopped before release; after release the handle cannot be used again, so
            // the next flash(true) opens a fresh camera.
            cam.stopPreview();
            cam.release();
        }
    }

    void init() {
        serv1 = findViewById(R.id.serv1);
        serv2 = findViewById(R.id.serv2);
        serv3 = findViewById(R.id.serv3);
        serv4 = findViewById(R.id.serv4);
        serv5 = findViewById(R.id.serv5);
        btnonoff = findViewById(R.id.btnonoff);
        btnflash = findViewById(R.id.btnflash);
        btnblock = findViewById(R.id.btnblock);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);
        init();

        native_ad_container = findViewById(R.id.native_ad_container);
         showAdmobAdvanceMedium(native_ad_container);

        // Scales a 1022x151 design size from a 1080x1920 reference screen to this one. On a
        // 720x1280 screen that gives 1022*720/1080 = 681 by 151*1280/1920 = 100 pixels;
        // multiplying before dividing keeps integer precision.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1022 * getResources().getDisplayMetrics().widthPixels / 1080, 151 * getResources().getDisplayMetrics().heightPixels / 1920);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = 30;
        serv1.setLayoutParams(params);
        // serv1 keeps its own params object, but serv2 to serv5 share this one, so a later change
        // to it moves all four rows at once.
        params = new LinearLayout.LayoutParams(1022 * getResources().getDisplayMetrics().widthPixels / 1080, 151 * getResources().getDisplayMetrics().heightPixels / 1920);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = 30;
        serv2.setLayoutParams(params);
        serv3.setLayoutParams(params);
        serv4.setLayoutParams(params);
        serv5.setLayoutParams(params);

        // Both checkbox images share this one params object, pinned to the right edge and centred
        // vertically within their own rows.
        layoutParams =  MyUtils.getParams(110,110,this);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin =30;
        btnonoff.setLayoutParams(layoutParams);
        btnflash.setLayoutParams(layoutParams);
        MyUtils utils = new MyUtils(this);
        // With no saved value, the power switch starts on and the flash option starts off.
        bon = utils.pref.getBoolean("onoff",true);
        bflash = utils.pref.getBoolean("flash",false);

        btnflash.setImageResource(bflash?R.drawable.check_presed:R.drawable.check_unpresed);
        btnonoff.setImageResource(bon?R.drawable.check_presed:R.drawable.check_unpresed);
        btnonoff.setOnClickListener(new OnOffToggleListener());
        btnflash.setOnClickListener(new FlashToggleListener());
        btnblock.setOnClickListener(new BlockPageClickListener());



        serv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        serv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a store link from this app's package name; the catch shows a message when
                // no installed app handles market links.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        serv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    class BlockPageClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Opens the block screen on top of this one, leaving settings on the back stack.
            startActivity(new Intent(SettinAct.this, BlockAct.class));
        }
    }

    class FlashToggleListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The image is chosen from the old value before the flip, so it ends up showing the
            // new value: with bflash true it shows unchecked and bflash becomes false. commit
            // writes synchronously, so the new value is stored before the click handler returns.
            btnflash.setImageResource(bflash ? R.drawable.check_unpresed : R.drawable.check_presed);
            bflash = !bflash;
            MyUtils.editor.putBoolean("flash", bflash);
            MyUtils.editor.commit();

        }
    }

    class OnOffToggleListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Same flip-then-save pattern as the flash toggle, under the "onoff" key that
            // ThemeAct's own switch also reads and writes.
            btnonoff.setImageResource(bon ? R.drawable.check_unpresed : R.drawable.check_presed);
            bon = !bon;
            MyUtils.editor.putBoolean("onoff", bon);
            MyUtils.editor.commit();
        }
    }
}
