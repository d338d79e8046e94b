/*
 * Shows the rank list layout as a plain screen; onCreate only inflates it and adds no behaviour.
 */
package com.bradetro.vibolive.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.vibolive.R;

public class rank_listview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_listview);
    }
}
