// Stand-in for com.comscore.applications.d of the comScore analytics SDK (whose core is not in the
// tree): the kinds of hit.
package com.comscore.applications;

public enum d {
	START, VIEW, HIDDEN, AGGREGATE
}
