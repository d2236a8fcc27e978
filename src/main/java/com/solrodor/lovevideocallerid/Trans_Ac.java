/*
 * Sets its layout and finishes inside onCreate, so it closes as soon as it starts.
 */
package com.solrodor.lovevideocallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Trans_Ac extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_);
        finish();
    }
}
