/*
 * Alias of VideoControl.PlayListener that adds no methods.
 */
package com.rallerel.common.controls.listener;

import com.rallerel.common.controls.VideoControl;

public interface OnPlayListener extends VideoControl.PlayListener {
}
