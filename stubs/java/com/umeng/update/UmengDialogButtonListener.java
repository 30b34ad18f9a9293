/* Stand-in for the umeng update SDK's update-dialog button listener type (the app only clears it). */
package com.umeng.update;

public interface UmengDialogButtonListener {
}
