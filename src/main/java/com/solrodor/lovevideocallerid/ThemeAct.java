/*
 * Home screen that lets the user pick a call video: a grid of six bundled videos, a strip of three
 * thumbnail shortcuts, or a gallery pick. Each choice opens PreviewPage with the video in the
 * "selvideo" extra, but only once the overlay check passes; otherwise it sends the user to the
 * overlay settings screen. onCreate starts ServiceAllOn, requests seven runtime permissions and
 * loads several ads. onResume repeats the notification-listener and overlay checks on every
 * return. Back first swaps the grid out for the button panel before leaving the screen.
 */
package com.solrodor.lovevideocallerid;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.lovevideocallerid.AdapterFol.Adapter_Module_List;
import com.solrodor.lovevideocallerid.AdapterFol.PreviewPage;
import com.solrodor.lovevideocallerid.adsplashexit.activity.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ThemeAct extends BaseActivity implements InterstitialAdListener {
    GridView grid;
    RelativeLayout.LayoutParams layoutParams;
    ImageView btnsettings, selvideo, defvideo, Settng,logo,btnonoff;
    RelativeLayout laytop, btmlays, rlforvis;
    ArrayList<String> almp4 = new ArrayList<>();
    Adapter_Module_List adapter_module_list;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    TextView settitle;
    LinearLayout gridlayout;
    Fragment fragment2, fragment3;
    boolean bon;
    CardView cardsetting;
    LinearLayout carddefaultvideo;
    LinearLayout cardgalleryvideo;

    private InterstitialAd interstitialAd;


    /**
     * Creates, listens to and loads a Facebook interstitial; onAdLoaded shows it as soon as it
     * arrives.
     */
    private void showFbFullAd(){
        //Initialize FB Ad
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    ArrayList<String> subitem = new ArrayList<>();
    private LinearLayout mainLayout;

    private View cell;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // op 24 is the system alert window (overlay) operation
            int result = (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;

        } catch (Exception ignore) {

        }

        return false;
    }

    void addArray() {
        // Cleared first so repeated calls do not duplicate entries; grid positions map one-to-one
        // onto these six URIs.
        almp4.clear();
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video1);
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video2);
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video3);
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video4);
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video5);
        almp4.add("android.resource://" + getPackageName() + "/" + R.raw.video6);
    }


    void afterpermission() {
        // Must run before onActivityResult, which writes through the editor field set here.
        MyUtils utils = new MyUtils(this);
        pref = utils.pref;
        editor = utils.editor;
        addArray();
        adapter_module_list = new Adapter_Module_List(this, R.layout.adapter_module_list, almp4);
        grid.setAdapter(adapter_module_list);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void checkoverlay() {

        // Below API 23 nothing is checked or opened. From 23 on, the settings screen opens only
        // when both the platform check and the reflection check say no.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getBaseContext()) && !canDrawOverlaysUsingReflection(ThemeAct.this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
        }
    }

    void getPermission() {
        boolean enabled = false;
        try {
            // The secure setting lists the enabled listener components; a package-name substring
            // match counts as enabled. If the lookup throws, enabled stays false and the settings
            // screen opens.
            enabled = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName());
        } catch (Exception ignore) {
        }
        if (!enabled) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    void init() {
        grid = findViewById(R.id.grid);
        btnsettings = findViewById(R.id.btnsettings);
        selvideo = findViewById(R.id.selvideo);
        defvideo = findViewById(R.id.defaultvideo);
        logo = findViewById(R.id.logo);
        btmlays = findViewById(R.id.btmlays);
        rlforvis = findViewById(R.id.rlforvis);
        Settng = findViewById(R.id.settg);
        gridlayout = findViewById(R.id.gridlayout);
        btnonoff = findViewById(R.id.btnonoff);
        cardsetting = findViewById(R.id.cardsetting);
        carddefaultvideo = findViewById(R.id.carddefaultvideo);
        cardgalleryvideo = findViewById(R.id.cardgalleryvideo);
    }
    Context cn=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_lay);
        init();

        showFbFullAd();

        initFBInterstitial();
        loadFBInterstitial();

        initAdmobInterstitial();
        loadAdmobInterstitial();
        showAdmobAdvanceSmall(findViewById(R.id.native_ad_container));

        // The service starts before any permission answer, and afterpermission below also runs
        // right away without waiting for the request result.
        startService(new Intent(this, ServiceAllOn.class));
        checkoverlay();

        if (Build.VERSION.SDK_INT >= 23) {
            // A request goes out if any of the seven permissions is missing; they are the same
            // seven as in the permission array.
            if (ContextCompat.checkSelfPermission(cn,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(cn,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(cn,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(cn,Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(cn,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permission, 100);
            }
        }
        afterpermission();

        layoutParams = MyUtils.getParams(1080, 185, cn);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btmlays.setLayoutParams(layoutParams);

        layoutParams = MyUtils.getParams(150, 150, cn);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Settng.setLayoutParams(layoutParams);

        // Scales an 800x912 design size from a 1080x1920 reference, so a 1080x1920 screen gets
        // exactly 800x912 pixels.
        logo.setLayoutParams(new RelativeLayout.LayoutParams(800 * getResources().getDisplayMetrics().widthPixels / 1080, 912 * getResources().getDisplayMetrics().heightPixels / 1920));

        btmlays.setOnClickListener(new OpenSettingsClickListener());

        grid.setOnItemClickListener(new VideoItemClickListener());

        selvideo.setOnClickListener(new GalleryPickClickListener());

        defvideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    // Shows the video grid in place of the button panel; onBackPressed reverses
                    // this swap.
                    gridlayout.setVisibility(View.VISIBLE);
                    rlforvis.setVisibility(View.GONE);
            }
        });

        cardsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ThemeAct.this, SettinAct.class));
                // The interstitial is requested after the settings screen starts, so it appears
                // over SettinAct.
                showAdmobIntrestitial();


            }
        });
        carddefaultvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                     gridlayout.setVisibility(View.VISIBLE);
                        rlforvis.setVisibility(View.GONE);




                    showFBInterstitial();






            }
        });
        cardgalleryvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // Request code 777 is sent, but onActivityResult does not check it; any
                    // successful result is treated as a video pick.
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 777);

            }
        });

        // Reads the same "onoff" key that SettinAct toggles, defaulting to on.
        bon =  MyUtils.pref.getBoolean("onoff",true);
        btnonoff.setImageResource(bon?R.drawable.check_presed:R.drawable.check_unpresed);
        btnonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is picked from the old value before flipping, so it matches the new
                // state, and commit saves it synchronously.
                btnonoff.setImageResource(bon?R.drawable.check_unpresed:R.drawable.check_presed);
                bon = !bon;
                MyUtils.editor.putBoolean("onoff",bon);
                MyUtils.editor.commit();
            }
        });
        btnsettings.setOnClickListener(new SettingPageClickListener());
        subitem.clear();
        // Three of the grid's URIs, skipping the third. Each thumbnail's tag is its index in this
        // list.
        subitem.add("android.resource://" + getPackageName() + "/" + R.raw.video1);
        subitem.add("android.resource://" + getPackageName() + "/" + R.raw.video2);
        subitem.add("android.resource://" + getPackageName() + "/" + R.raw.video4);
        mainLayout = findViewById(R.id._linearLayout);
        for(int i= 0; i<subitem.size(); i++){
            // One inflated cell per URI, each appended to the horizontal strip in list order.
            cell = getLayoutInflater().inflate(R.layout.subitem , null);

            final CircularImageView image = cell.findViewById(R.id._image);
            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // The tag holds the loop index as text (set below), so parsing it back selects
                    // the matching entry in subitem.
                    int index = Integer.parseInt(image.getTag().toString());


                    if (canDrawOverlaysUsingReflection(ThemeAct.this)) {
                        Intent intent = new Intent(ThemeAct.this, PreviewPage.class);
                        intent.putExtra("selvideo", subitem.get(index));
                        startActivity(intent);
                        showAdmobIntrestitial();

                    } else {
                        checkoverlay();
                    }
                }
            });


            image.setTag(""+i);
            Uri uri = Uri.parse(subitem.get(i));
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(getApplicationContext(), uri);
            // The time is in microseconds, so this asks for the sync frame at or just before 10
            // µs, in effect the video's first keyframe.
            Bitmap frame = mmr.getFrameAtTime(10, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            try {
                // Frees the retriever's native resources after each thumbnail; a failure during
                // release is ignored.
                mmr.release();
            } catch (Exception ignore) {
            }
            image.setImageDrawable(new BitmapDrawable(getResources(), frame));
            mainLayout.addView(cell);
        }


    }

    /**
     * Order matters only for the logging in onRequestPermissionsResult; all seven must be granted.
     */
    String permission[] = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS,Manifest.permission.PROCESS_OUTGOING_CALLS,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied permission and closes the screen; for example, denying CAMERA
        // alone finishes the activity.
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                Log.e("Pr", permissions[i] + "  " + grantResults[i]);
                if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                    return;
                }
            }
        }
    }
    /**
     * Images.Media.DATA is the shared "_data" column, so it also applies to video URIs. Returns
     * null when the provider gives no cursor, no such column or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; the picked URI is turned into a file path, because the saved
        // "sel" value and the PreviewPage extra are both paths.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedVideoUri = data.getData();
            String selectedVideoPath = getPath(selectedVideoUri);
            if (selectedVideoPath == null) {
                MyUtils.Toast(cn, "Cannot Open This Video...");
                return;
            }
            // Stored before the overlay check, so the choice stays saved even if the preview
            // cannot open yet.
            editor.putString("sel", selectedVideoPath);
            editor.commit();
            if (canDrawOverlaysUsingReflection(ThemeAct.this)) {
                Intent intent = new Intent(this, PreviewPage.class);
                intent.putExtra("selvideo", selectedVideoPath);
                startActivity(intent);
                showAdmobIntrestitial();
            }else {
                checkoverlay();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from settings without granting access opens the
        // listener settings again.
        boolean enabled = false;
        try {
            String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // A null setting counts as not enabled instead of throwing.
            enabled = enabledNotificationListeners != null && enabledNotificationListeners.contains(getPackageName());
        } catch (Exception ignore) {
        } finally {
            if (!enabled) {
                MyUtils.Toast(cn, "Need to Give Permission");
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // Overlay access is checked after the listener check, so both settings screens can be
        // requested on one resume.
        checkoverlay();
    }


    class OpenSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(ThemeAct.this, SettinAct.class));
        }
    }

    class VideoItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (canDrawOverlaysUsingReflection(ThemeAct.this)) {
                Intent intent = new Intent(ThemeAct.this, PreviewPage.class);
                // The position indexes almp4 directly, matching the order the adapter received
                // from addArray.
                intent.putExtra("selvideo", almp4.get(position));
                startActivity(intent);
                showAdmobIntrestitial();
            } else {
                checkoverlay();
            }
        }
    }

    class GalleryPickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 777);

        }
    }

    class SettingPageClickListener implements View.OnClickListener {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View v) {
            // The settings screen opens only with overlay access; otherwise the user is sent to
            // grant it.
            if (canDrawOverlaysUsingReflection(ThemeAct.this)) {
                startActivity(new Intent(ThemeAct.this, SettinAct.class));
            } else {
                checkoverlay();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only swaps the grid for the button panel; a second one leaves the
        // screen.
        if (gridlayout.getVisibility() == View.VISIBLE) {
            gridlayout.setVisibility(View.GONE);
            rlforvis.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
        finish();
    }


    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the ad only if it exists and reports as loaded, so a callback after reassignment
        // or failure does nothing.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) return;
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
