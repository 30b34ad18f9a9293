/*
 * Base for the TabActivity host. onCreate registers the activity with the application object and
 * onDestroy removes it again. It also offers a confirm dialog for leaving the app and a log hook
 * for the package.
 */
package com.mirevio.pad.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.os.Bundle;

import com.mirevio.pad.R;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.sys.ImgoApp;

abstract public class BaseTabActivity extends TabActivity {

	private static final String LOG_TAG = "videoPad:BaseTabActivity";
	private static boolean logEnabled = true;
    /**
     * Set in onCreate by casting the application context. onDestroy depends on it being set.
     */
    ImgoApp app;

	// Lets the classes of this package write to this log.
	static void log(String msg) {
		logMessage(msg);
	}
	
	private static void logMessage(String msg)
	{
		if (BaseTabActivity.logEnabled) {
			AppHelper.log(BaseTabActivity.LOG_TAG, msg);
		}
	}	
	
	/**
	 * 当按下Back键
	 * 弹出一个确认对话框
	 */
	protected void showExitDialog(){
		// Both buttons get listeners holding this activity. The dialog only shows when
		// showExitDialog is called.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.prompt));
		builder.setMessage(getString(R.string.exit_in_mainactivity));

		builder.setPositiveButton(getString(R.string.confirm), new ExitConfirmListener(this));
		builder.setNegativeButton(getString(R.string.cancel), new ExitCancelListener(this));
		
		builder.show();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        
        app = (ImgoApp)this.getApplicationContext();
        
        app.pushActivity(this);

    }
	
    @Override
    protected void onDestroy() 
    {
        app.removeActivity(this);
        super.onDestroy();
    }
}
