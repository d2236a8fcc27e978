/*
 * Fills android.R.id.content with a BlockPage, so that fragment's layout takes the whole screen.
 */
package com.solrodor.lovevideocallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrodor.lovevideocallerid.Fragment.BlockPage;

/**
 * Hosts the BlockPage fragment as the block list screen.
 */
public class BlockAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing BlockPage.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new BlockPage()).commit();
    }
}
