/* Stand-in for the umeng social SDK's request type. */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
