/*
 * Shows the block list: each row holds one phone number string from a shared list, with the
 * contact name looked up through MyUtils and a delete icon. Tapping the icon opens a confirmation
 * dialog. Its Remove button drops that entry from the same list, rewrites the stored copy through
 * MyUtils.editor and refreshes the rows.
 */
package com.solrodor.lovevideocallerid.AdapterFol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.lovevideocallerid.MyUtils;
import com.solrodor.lovevideocallerid.R;

import java.util.ArrayList;

public class Adapter_Block extends ArrayAdapter<String> {
    Context cn;
    ArrayList<String> aldata = new ArrayList<>();
    int id;
    Dialog dialog;

    /**
     * The list is kept by reference and is the same list handed to ArrayAdapter, so removals made
     * in the dialog change the rows the superclass counts.
     */
    public Adapter_Block(Context context, int resource, ArrayList<String> aldata) {
        super(context, resource, aldata);
        cn = context;
        this.aldata = aldata;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater myInflator = LayoutInflater.from(getContext());
        // Only a null convertView is inflated; a recycled row is reused, and each of its children
        // is still rebound below.
        if (convertView == null)
            convertView = myInflator.inflate(R.layout.adapter_block, null);
        TextView settxt = convertView.findViewById(R.id.settxt);
        TextView setName = convertView.findViewById(R.id.setName);
        RelativeLayout laymain = convertView.findViewById(R.id.laymain);
        ImageView btndelete = convertView.findViewById(R.id.btndelete);
        btndelete.setLayoutParams(MyUtils.getParams(56, 66, cn));
        laymain.setLayoutParams(MyUtils.getParams(1080, 170, cn));
        // The listener captures this call's position, so the dialog removes whatever entry sits at
        // that index when Remove is pressed.
        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskOption(position).show();
            }
        });
        String number = aldata.get(position);
        setName.setText(MyUtils.getContactName(cn, number));
        settxt.setText(number);
        return convertView;
    }


    private AlertDialog AskOption(final int position) {
        return new AlertDialog.Builder(cn).
                setTitle("Remove")
                .setMessage("Do you want to Remove from Block List").
                setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        aldata.remove(position);
                        // The stored list is a count under csize plus one string per index, from
                        // c0 to c(size-1); removing one of three numbers sets csize to 2 and
                        // rewrites c0 and c1 with the shifted entries.
                        MyUtils.editor.putInt("csize", aldata.size());
                        for (int i = 0; i < aldata.size(); i++)
                            MyUtils.editor.putString("c" + i, aldata.get(i));
                        MyUtils.editor.commit();
                        // Redraws the rows so the removed number disappears.
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("cancel", new DismissClickListener())
                .create();
    }

    class DismissClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }
}
