/*
 * A launch screen that waits about one second on a background thread, then opens MainActivity and
 * finishes itself. A command and its param_value are passed on only when both extras exist and
 * param_value is not empty.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ViboLive;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);


        ViboLive application=(ViboLive)getApplication();

        Thread timerThread = new Thread(){
            public void run(){
                try{
                    // Pauses for 1000 ms before moving on.
                    sleep(1000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{

                    // In finally, so MainActivity opens even if the sleep is interrupted.
                    Intent intent = new Intent(SplashActivity.this,MainActivity.class);

                    //Pass received command parameters on to MainActivity

                    if (getIntent().getStringExtra("command") != null) {
                        String received_command = getIntent().getStringExtra("command");

                        if (getIntent().getStringExtra("param_value") != null) {

                            String received_param_value = getIntent().getStringExtra("param_value");

                            // A command with an empty value is dropped; for example, a set command
                            // with param_value "" starts MainActivity without extras.
                            if(!received_param_value.equalsIgnoreCase("")){
                             intent.putExtra("command", received_command);
                             intent.putExtra("param_value", received_param_value);
                            }


                        }
                    }

                    startActivity(intent);
                    // Removes the splash so Back does not return to it.
                    finish();
                }
            }
        };
        timerThread.start();
    }


    private void initNotification() {
    }
}
