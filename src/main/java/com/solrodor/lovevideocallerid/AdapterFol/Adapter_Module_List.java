/*
 * Fills a grid with video thumbnails. Each entry is a URI string, and each row decodes one frame
 * from that video with MediaMetadataRetriever and shows it in a circular image view. The row
 * layout is centered in its parent, at the size given to MyUtils.getParams.
 */
package com.solrodor.lovevideocallerid.AdapterFol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.solrodor.lovevideocallerid.CircularImageView;
import com.solrodor.lovevideocallerid.MyUtils;
import com.solrodor.lovevideocallerid.R;

import java.util.ArrayList;

public class Adapter_Module_List extends ArrayAdapter<String> {
    Context cn;
    ArrayList<String> aldata = new ArrayList<>();
    int id;
    Dialog dialog;

    public Adapter_Module_List(Context context, int resource, ArrayList<String> aldata) {
        super(context, resource, aldata);
        cn = context;
        this.aldata = aldata;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater myInflator = LayoutInflater.from(getContext());
        if (convertView == null)
            convertView = myInflator.inflate(R.layout.adapter_module_list, null);
        CircularImageView setimg = convertView.findViewById(R.id.setimg);
        RelativeLayout laymain = convertView.findViewById(R.id.laymain);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = MyUtils.getParams(459, 650, cn);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        laymain.setLayoutParams(layoutParams);

        // A new retriever is created for each bound row and released once the frame is taken, so a
        // frame is decoded on every getView call, recycled rows included.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(getContext().getApplicationContext(), Uri.parse(aldata.get(position)));
        // The time is in microseconds and option 0 is the previous sync frame, so this takes the
        // key frame at or before 10 µs, near the very start of the video.
        Bitmap bmp = media.getFrameAtTime(10, 0);
        try {
            // Errors from release are swallowed, so a failed cleanup does not stop the thumbnail
            // from being shown.
            media.release();
        } catch (Exception ignore) {
        }
        setimg.setImageDrawable(new BitmapDrawable(getContext().getResources(), bmp));
        return convertView;
    }
}
