/*
 * Click listener for a player control-panel button: it runs the ShowOnClickListener base handling,
 * then passes the clicked view to VideoPlayerTabletFragment.access$7800 with the stored fragment.
 */
package com.mirevio.pad.fragment;

import android.view.View;

import com.rallerel.common.controls.SimplePlayerControlPanel;

class VideoPlayerTabletFragment$60 extends SimplePlayerControlPanel.ShowOnClickListener {
    final VideoPlayerTabletFragment fragment;

    VideoPlayerTabletFragment$60(VideoPlayerTabletFragment fragment, SimplePlayerControlPanel controlPanel) {
        controlPanel.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        VideoPlayerTabletFragment.access$7800(this.fragment, v);
    }
}
