// Stand-in for com.yunfan.net.TaskInfo of the Yunfan P2P engine: the state of one task that
// Yfnet.QueryTaskInfo fills in. Only the member the app reads.
package com.yunfan.net;

public class TaskInfo {
	/** Length in bytes of the task's file; 0 while unknown. */
	public long filelen;
}
