/* Stand-in for the umeng update SDK's download listener type (the app only clears it). */
package com.umeng.update;

public interface UmengDownloadListener {
}
