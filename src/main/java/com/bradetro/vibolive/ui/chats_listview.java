/*
 * Shows the activity_chats_listview layout and adds nothing beyond the default AppCompatActivity
 * behaviour.
 */
package com.bradetro.vibolive.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.vibolive.R;

public class chats_listview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_listview);
    }
}
