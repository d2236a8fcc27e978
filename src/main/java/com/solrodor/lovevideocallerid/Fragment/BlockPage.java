/*
 * Shows and extends the block list. Numbers are stored in the shared preferences as "csize" plus
 * "c0".."c{n-1}", loaded into alcontact when the view is created and shown through Adapter_Block.
 * alcontact is passed to the adapter by reference, so additions here and removals in the adapter
 * change one list. The add button opens the contact picker, and its result appends the contact's
 * normalized number unless it is already listed.
 */
package com.solrodor.lovevideocallerid.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrodor.lovevideocallerid.AdapterFol.Adapter_Block;
import com.solrodor.lovevideocallerid.MyUtils;
import com.solrodor.lovevideocallerid.R;

import java.util.ArrayList;

public class BlockPage extends Fragment {
    ListView listView;
    Adapter_Block adapter_block;
    RelativeLayout.LayoutParams layoutParams;
    ArrayList<String> alcontact = new ArrayList<>();
    ImageView btncontact;

    void init(View view) {
        btncontact = view.findViewById(R.id.btncontact);
        listView = view.findViewById(R.id.list);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request code 10 matches the picker started by PickContactClickListener; a cancelled pick
        // or a contact with no phone number changes nothing.
        if (requestCode == 10) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    Cursor cursor = getActivity().managedQuery(data.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            phones.close();
                            // Uses the same normalization as PreviewPage, so "+91 98765-43210" is
                            // stored and compared as "9876543210".
                            cNumber = cNumber.replaceAll("[-+.^:,() ]", "");
                            if (cNumber.length() > 10) cNumber = cNumber.substring(2, cNumber.length());
                            // Duplicates are checked in normalized form, so the same number
                            // written with other separators is still caught. A new number is
                            // written at "c{size}" before it is appended, so the key index and the
                            // list index agree; with 4 entries it goes to "c4" and csize becomes
                            // 5.
                            int index = alcontact.indexOf(cNumber);
                            if (index >= 0) {
                                MyUtils.Toast(getActivity(), "Already In Block List...");
                            } else {
                                MyUtils.editor.putString("c" + alcontact.size(), cNumber);
                                alcontact.add(cNumber);
                                MyUtils.editor.putInt("csize", alcontact.size());
                                MyUtils.editor.commit();
                                // The adapter shares alcontact, so notifying it is enough to show
                                // the new row.
                                adapter_block.notifyDataSetChanged();
                            }

                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.block_page, container, false);
        init(view);
        layoutParams = MyUtils.getParams(240, 240, getActivity());
        btncontact.setLayoutParams(layoutParams);
        btncontact.setOnClickListener(new PickContactClickListener());
        // The list is cleared before reloading so that recreating the view does not add the stored
        // numbers twice. Only csize entries are read, which skips stale keys past the end.
        alcontact.clear();
        int size = MyUtils.pref.getInt("csize", 0);
        for (int a = 0; a < size; a++)
            alcontact.add(MyUtils.pref.getString("c" + a, ""));
        adapter_block = new Adapter_Block(getActivity(), R.layout.adapter_block, alcontact);
        listView.setAdapter(adapter_block);
        return view;
    }

    class PickContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Calling startActivityForResult on the fragment sends the result back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, 10);
        }
    }
}
