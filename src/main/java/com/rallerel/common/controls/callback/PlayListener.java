/*
 * Alias of VideoControl.PlayListener that adds no methods.
 */
package com.rallerel.common.controls.callback;

import com.rallerel.common.controls.VideoControl;

public interface PlayListener extends VideoControl.PlayListener {
}
