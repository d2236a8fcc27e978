/*
 * Home screen that lists the bundled video in a grid, lets the user pick a video from the device
 * and opens settings. Building the view starts ServiceAllOn, then loads MyUtils preferences and
 * the grid adapter, in that order. Opening a preview or the settings screen first checks the
 * overlay app-op by reflection and sends the user to the system overlay settings when it is not
 * allowed. A picked video is turned into a file path, saved under the sel key and passed to
 * PreviewPage.
 */
package com.solrodor.lovevideocallerid.Fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrodor.lovevideocallerid.AdapterFol.Adapter_Module_List;
import com.solrodor.lovevideocallerid.AdapterFol.PreviewPage;
import com.solrodor.lovevideocallerid.MyUtils;
import com.solrodor.lovevideocallerid.R;
import com.solrodor.lovevideocallerid.SettinAct;
import com.solrodor.lovevideocallerid.ServiceAllOn;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FragmentTheme extends Fragment {
    Context cn = getActivity();
    ImageView btnsettings, selvideo, logo;
    GridView grid;
    Adapter_Module_List adapter_module_list;
    ArrayList<String> almp4 = new ArrayList<>();
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Calls AppOpsManager.checkOp through reflection and returns true only when the mode equals
     * MODE_ALLOWED; any exception from the lookup or the call yields false.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            return AppOpsManager.MODE_ALLOWED == mode;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The grid holds only the bundled raw video, addressed as an android.resource URI built from
     * the package name and the resource id.
     */
    void addArray() {
        almp4.clear();
        almp4.add("android.resource://" + getActivity().getPackageName() + "/" + R.raw.video1);
    }

    /**
     * The MyUtils instance is created before its static pref and editor are read; editor is needed
     * later by onActivityResult to store a pick.
     */
    void afterpermission() {
        new MyUtils(getActivity());
        pref = MyUtils.pref;
        editor = MyUtils.editor;
        addArray();
        adapter_module_list = new Adapter_Module_List(getActivity(), R.layout.adapter_module_list, almp4);
        grid.setAdapter(adapter_module_list);
    }

    /**
     * Opens the system overlay settings screen when drawing over other apps is not allowed; the
     * three actions below all fall back to this.
     */
    public void checkoverlay() {
        if (!canDrawOverlaysUsingReflection(getActivity())) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        }
    }


    public String getPath(Uri uri) {
        String path;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        // A null cursor, no such column or no row gives a null path, and nothing is stored.
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    void init(View view) {
        grid = view.findViewById(R.id.grid);
        btnsettings = view.findViewById(R.id.btnsettings);
        selvideo = view.findViewById(R.id.selvideo);
        logo = view.findViewById(R.id.logo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is handled as a video pick, whatever the request code; the only activity
        // started for a result is the chooser with code 777.
        if (resultCode == getActivity().RESULT_OK) {
            String path = getPath(data.getData());
            if (path == null) {
                MyUtils.Toast(getActivity(), "Cannot Open This Video...");
                return;
            }
            // The chosen path is saved under sel before the overlay check, so it stays stored even
            // when the preview is not opened.
            editor.putString("sel", path);
            editor.commit();
            if (FragmentTheme.canDrawOverlaysUsingReflection(getActivity())) {
                Intent i = new Intent(getActivity(), PreviewPage.class);
                i.putExtra("selvideo", path);
                startActivity(i);
            } else {
                checkoverlay();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_lay, container, false);
        init(view);
        // The service is started each time the view is created, before the adapter is built.
        getActivity().startService(new Intent(getActivity(),ServiceAllOn.class));
        afterpermission();
        // Multiplying before dividing keeps integer precision: on a 720 by 1280 screen the logo is
        // 720*800/1080 = 533 wide and 1280*912/1920 = 608 high.
        logo.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 800 / 1080, getResources().getDisplayMetrics().heightPixels * 912 / 1920));
        grid.setOnItemClickListener(new GridItemClickListener());
        selvideo.setOnClickListener(new SelectVideoClickListener());
        btnsettings.setOnClickListener(new SettingsClickListener());
        return view;

    }

    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FragmentTheme.canDrawOverlaysUsingReflection(getActivity())) {
                Intent i = new Intent(getActivity(), SettinAct.class);
                startActivity(i);
            } else {
                checkoverlay();
            }
        }
    }

    class SelectVideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 777);
        }
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FragmentTheme.canDrawOverlaysUsingReflection(getActivity())) {
                Intent i = new Intent(getActivity(), PreviewPage.class);
                // Grid items pass their android.resource URI as selvideo, while a picked video
                // passes the file path from getPath.
                i.putExtra("selvideo", almp4.get(position));
                startActivity(i);
            } else {
                checkoverlay();
            }
        }
    }
}
