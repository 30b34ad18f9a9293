/* Stand-in for the umeng update SDK's answer to an update check. */
package com.umeng.update;

public class UpdateResponse {
	/** Version name of the update. */
	public String version;
}
