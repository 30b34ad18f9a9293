/*
 * Returns the first task whose key URL matches ignoring case. It returns null for a null list, for
 * a null or empty key, or when nothing matches.
 */
package com.rallerel.imgo.p2p.utils;

import com.rallerel.imgo.p2p.YFP2pTask;

import java.util.List;

public class YFTaskUtils {
	
	public static YFP2pTask findTask(String keyUrl, List<YFP2pTask> tasks){
		if(tasks == null || keyUrl == null || keyUrl.isEmpty())
			return null;
		
		for(YFP2pTask task : tasks){
			if(keyUrl.equalsIgnoreCase(task.mKeyUrl)){
				return task;
			}
		}
		return null;
	}
}
