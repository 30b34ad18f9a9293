/*
 * Click listener for a control-panel button that toggles the view passed to its constructor, after
 * the base ShowOnClickListener handling.
 */
package com.mirevio.pad.fragment;

import android.view.View;

import com.rallerel.common.controls.SimplePlayerControlPanel;

class VideoPlayerTabletFragment$63 extends SimplePlayerControlPanel.ShowOnClickListener {
    final VideoPlayerTabletFragment fragment;
    final View layoutVideoList;

    VideoPlayerTabletFragment$63(VideoPlayerTabletFragment fragment, SimplePlayerControlPanel controlPanel, View view) {
        controlPanel.super();
        this.fragment = fragment;
        this.layoutVideoList = view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 0 is View.VISIBLE and 4 is View.INVISIBLE; any other state, including GONE, becomes
        // visible.
        if (this.layoutVideoList.getVisibility() == 0) {
            this.layoutVideoList.setVisibility(4);
        } else {
            this.layoutVideoList.setVisibility(0);
        }
    }
}
