// Stand-in for com.comscore.utils.q of the comScore analytics SDK: a setting value the core takes
// and hands back; nothing reads into it here.
package com.comscore.utils;

public class q {
}
