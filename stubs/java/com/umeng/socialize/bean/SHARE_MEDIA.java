/* Stand-in for the umeng social SDK's share targets (the ones the app names). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}
