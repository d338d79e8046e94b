/*
 * Shows the diamond and coin balances from the local helper getters right away. A background
 * thread then runs the two server calls, one after the other. When both return, the labels are
 * filled again on the UI thread with the same getters.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

/**
 * My diamonds and coins balances: the stored values at once, then the server's. Nothing can be
 * bought here.
 */
public class activity_recharge_coins_diamonds extends Activity {
    TextView lbl_diamonds_balance, lbl_coins_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_coins_diamonds);
        lbl_diamonds_balance = (TextView) findViewById(R.id.lbl_diamonds_balance);
        lbl_coins_balance = (TextView) findViewById(R.id.lbl_coins_balance);
        // Filled at once so the labels are not blank while the server calls run.
        show_balances();

        new Thread(new Runnable() {
            public void run() {
                helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                helper_functions.get_my_coins_balance_from_server(getApplicationContext());
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread because it sets label text; it rereads the same
                        // getters as the first call.
                        show_balances();
                    }
                });
            }
        }).start();
    }

    void show_balances() {
        lbl_diamonds_balance.setText(getString(R.string.str_diamonds) + ": " + helper_functions.get_my_diamonds_balance(this));
        lbl_coins_balance.setText(getString(R.string.str_coins) + ": " + helper_functions.get_my_coins_balance(this));
    }
}
