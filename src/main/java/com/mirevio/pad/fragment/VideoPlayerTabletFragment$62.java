/*
 * Click listener for a control-panel button: it runs the base ShowOnClickListener handling for the
 * clicked view, then calls playNext on the stored fragment.
 */
package com.mirevio.pad.fragment;

import android.view.View;

import com.rallerel.common.controls.SimplePlayerControlPanel;

class VideoPlayerTabletFragment$62 extends SimplePlayerControlPanel.ShowOnClickListener {
    final VideoPlayerTabletFragment fragment;

    VideoPlayerTabletFragment$62(VideoPlayerTabletFragment fragment, SimplePlayerControlPanel controlPanel) {
        controlPanel.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.fragment.playNext();
    }
}
