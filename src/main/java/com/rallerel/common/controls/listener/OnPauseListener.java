/*
 * Alias of VideoControl.PauseListener that adds no methods.
 */
package com.rallerel.common.controls.listener;

import com.rallerel.common.controls.VideoControl;

public interface OnPauseListener extends VideoControl.PauseListener {
}
