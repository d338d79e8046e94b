/*
 * Sets up the application process. MultiDex is installed as the base context attaches, then
 * onCreate records the instance, initializes Fresco and registers foreground and background
 * callbacks. Each transition sets app_status and reports "1" or "0" through
 * sync_device_status_synch.
 */
package com.bradetro.vibolive;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.services.AppVisibilityDetector;
import com.facebook.drawee.backends.pipeline.Fresco;

public class ViboLive extends Application {
	public boolean app_status = false;
	private static ViboLive singleton;
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
    	// Done here so the secondary dex classes can be loaded before onCreate runs.
    	MultiDex.install(this);
	}
	public ViboLive getInstance() {
	return singleton;
	}
	@Override
	public void onCreate() {
	    super.onCreate();
	    singleton = this;
	    Fresco.initialize(this);

	    AppVisibilityDetector.init(singleton, new AppVisibilityDetector.AppVisibilityCallback() {
			
			@Override
			public void onAppGotoForeground() {
				  // Each transition gets a fresh thread, so the callback never waits on the sync.
				  // Exceptions are printed and dropped, and app_status is set before the call, so
				  // it keeps its new value even when reporting fails.
				  Thread thread = new Thread(new Runnable() {
					    @Override
					    public void run() {
					    	try{
					    		app_status = true;
						    	helper_functions.sync_device_status_synch(singleton.getBaseContext(),"1");
					    	}catch(Exception ex){
					    		ex.printStackTrace();
					    	}
					    }
					  });
					  thread.start();
			}
			
			@Override
			public void onAppGotoBackground() {
				  Thread thread = new Thread(new Runnable() {
					    @Override
					    public void run() {
					    	try{
						    	app_status = false;
						    	helper_functions.sync_device_status_synch(singleton.getBaseContext(),"0");
					    	}catch(Exception ex){
					    		ex.printStackTrace();
					    	}
					    	
					    }
					  });
					  thread.start();
			}
		});
	}
	
}
