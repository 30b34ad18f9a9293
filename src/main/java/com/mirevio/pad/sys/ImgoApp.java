/*
 * Keeps a stack of live activities in the Application object so they can be finished together.
 * pushActivity records a new activity, but when both it and the current top are
 * BaseCustomTabActivity the old one is popped and finished first. removeActivity drops an activity
 * only if it is on top, and exitApp finishes everything still on the stack.
 */
package com.mirevio.pad.sys;

import android.app.Activity;
import android.app.Application;

import com.mirevio.pad.activity.BaseCustomTabActivity;

import java.util.Stack;

public class ImgoApp extends Application {

	private static boolean debugEnabled = true;
	private static void log(String msg) {
		if(debugEnabled) {
			AppHelper.log("videoPad:MyApp", msg);
		}
	}
	
	private Stack<Activity> activityStack = new Stack<Activity>();
		
	/**
	 * Throws EmptyStackException when nothing is stacked; peekActivity behaves the same.
	 */
	public Activity popActivity() {
		return activityStack.pop();
	}
	
	public void pushActivity(Activity act) {
		log("push activity " + act.getLocalClassName());
		// Only one tab activity is kept on the stack at a time
		if(act instanceof BaseCustomTabActivity && !activityStack.isEmpty() && peekActivity() instanceof BaseCustomTabActivity){
			log("OK instanceof ....");
			Activity previous = popActivity();
			previous.finish();
		}
		
		activityStack.push(act);
	}
	
	public Activity peekActivity() {
		return activityStack.peek();
	}
	
	public void removeActivity(Activity act) {
		// An activity that is not on top stays in the stack.
		if (!activityStack.isEmpty() && activityStack.peek().equals(act)) {
			log("pop activity " + act.getLocalClassName());
			activityStack.pop();
		}
	}
	
	public void exitApp() {
		log("exit");
		// Pops before finishing, so the stack is empty once the loop ends.
		while (!activityStack.isEmpty()) {
			log("1");
			Activity act = activityStack.pop();
			act.finish();
		}
		log("2");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		exitApp();
		super.onTerminate();
	}
}
