/*
 * Hosts full-screen playback of one clip and its episode list. onCreate reads the type and clip
 * ids from the launching Intent, builds the video view and its FullscreenController, then requests
 * the clip list, handing the JSON result to ClipListCallback with this activity. playVideo either
 * resolves a "geturl.aspx" address through a second request (PlayUrlCallback) or plays
 * currentPlayInfo directly; both paths save a history entry. currentPlayInfo, playList and
 * currentIndex are shared state that playback, the episode strip and the prev/next buttons all
 * read, so they must be set before playVideo runs. onStop releases the player and onResume
 * restarts the current clip from the start.
 */
package com.mirevio.pad.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirevio.pad.R;
import com.mirevio.pad.auth.TicketManager;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.pad.util.PlayHistoryManager;
import com.mirevio.vo.PlayHistoryData;
import com.mirevio.vo.PlayInfoData;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends Activity {
    /**
     * Intent extra keys for the ids; onCreate falls back to 0 when an extra is absent.
     */
    public static String typeIdExtra = "typeId";
    public static String clipIdExtra = "clipId";

    private static boolean logEnabled = true;

    RelativeLayout containerLayout;

    MGVideoView videoView;
    FullscreenController mediaController;

    EpisodeAdapter episodeAdapter;

    int typeId, clipId;
    int lastTypeId, lastClipId;
    int retryCount;
    int currentIndex, playCount;

    boolean paused = false;
    boolean released = false;
    
    /**
     * Must be non-null before playVideo, which reads its URL and history fields.
     */
    PlayInfoData.PlayInfo currentPlayInfo;
    List<PlayInfoData.PlayInfo> playList = new ArrayList<PlayInfoData.PlayInfo>();

    /**
     * Does nothing until the controller has inflated its layout. Each call installs a fresh
     * adapter and listeners, so it can be repeated whenever currentIndex or playList changes.
     */
    final void setupEpisodeList() {
        if (mediaController.layout != null) {
        	episodeAdapter = new EpisodeAdapter(this);
        	mediaController.layout.episodeList.setAdapter(episodeAdapter);
        	mediaController.layout.episodeList.setOnItemClickListener(new EpisodeItemClickListener(this));
        	mediaController.layout.episodeListTouch.setOnTouchListener(new EpisodeTouchListener(this));
        	// Each item is treated as 160 pixels wide, so index 3 scrolls the strip by 480.
        	mediaController.layout.episodeList.setScrollOffset(currentIndex*160);
        	// With one clip only the counter is hidden; the touch area keeps whatever visibility
        	// it already had.
        	if(playList.size()>1){
        		mediaController.layout.episodeListTouch.setVisibility(View.VISIBLE);
        		mediaController.layout.episodeCount.setVisibility(View.VISIBLE);
        	}else{
        		mediaController.layout.episodeCount.setVisibility(View.INVISIBLE);
        	}
        	mediaController.refresh();
        	
        	// Prev is disabled on the first entry and next on the last; a single-entry list
        	// disables both.
        	if(currentIndex == 0){
    			mediaController.layout.prevButton.setImageResource(R.drawable.player_controller_prev_unclickable_bg);
    			mediaController.layout.prevButton.setClickable(false);
    		}else{
    			mediaController.layout.prevButton.setImageResource(R.drawable.player_controller_prev_bg);
    			mediaController.layout.prevButton.setClickable(true);
    		}
    		if(currentIndex == playList.size()-1){
    			mediaController.layout.nextButton.setImageResource(R.drawable.player_controller_next_unclickable_bg);
    			mediaController.layout.nextButton.setClickable(false);
    		}else{
    			mediaController.layout.nextButton.setImageResource(R.drawable.player_controller_next_bg);
    			mediaController.layout.nextButton.setClickable(true);
    		}
        	mediaController.layout.prevButton.setOnClickListener(new PrevClickListener(this));
        	mediaController.layout.nextButton.setOnClickListener(new NextClickListener(this));
        }
    }

    private void fetchClipList(int typeId, int clipId) {
        String url = "http://m.videoportal.example/ipad_New/ipad2.0/GetSndlvlClipList.aspx?typeid=" + typeId +
                "&clipid=" + clipId + "&ticket=" + TicketManager.getTicket(this);
        // The final false argument is passed through to JsonCallback unchanged.
        HttpClient.get(url, null, new JsonCallback(this, new ClipListCallback(this, clipId, typeId), false));
    }

    private void playVideo(String url, String name) {
        playVideo(url, name, 0);
    }

    /**
     * position is a seek offset in milliseconds handed to seekTo; the two-argument form starts at
     * 0.
     */
    private void playVideo(String url, String name, int position) {
    	System.out.println("方法play中URL:"+url);
        // A relative "geturl.aspx" address is resolved by a second request, and PlayUrlCallback
        // receives the name and position to continue playback; any other address plays at once.
        if(url.contains("geturl.aspx")){
        	String requestURL = "http://m.videoportal.example/ipad_New/ipad2.0/"+url; 
        	HttpClient.get(requestURL, null, new JsonCallback(this, new PlayUrlCallback(this, name, position), false));
        }else{
        	containerLayout.setVisibility(View.VISIBLE);
            // The URI comes from currentPlayInfo, not from url, so that field must describe the
            // clip being started.
            videoView.setVideoURI(Uri.parse(currentPlayInfo.getPlayUrl()));
            videoView.setVideoName(name);
            videoView.seekTo(position);
            setupEpisodeList();
        }
        
        // Runs on both branches, so a history row is written even before a resolved URL has
        // arrived.
        PlayHistoryData data = new PlayHistoryData();
		data.setClipId(currentPlayInfo.getClipId());
		data.setPicUrl(currentPlayInfo.getPic());
		data.setTypeId(currentPlayInfo.getTypeId());
		data.setVname(currentPlayInfo.getVname());
		PlayHistoryManager.save(VideoPlayer.this, data); 
    }

    private void initPlayer() {
        videoView = ((MGVideoView) findViewById(R.id.video_view));
        videoView.setPlayerMode(1);
        mediaController = new FullscreenController(this);
        videoView.setMediaController(mediaController);
        videoView.getSeekStep(10);
        // Prepared and completion events are routed to helper listeners that keep a reference to
        // this activity.
        videoView.setOnPreparedListener(new PreparedListener2(this));
        videoView.setOnCompletionListener(new CompletionListener2(this));
        
        mediaController.setShareOnClickListener(new ShareClickListener(this));
        mediaController.setAddFavoriteOnClickListener(new FavoriteClickListener(this));
    }

    //客户端log
    static void log(String msg) {
        if (logEnabled) {
            AppHelper.log("videoPad:VideoPlayer", msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        containerLayout = (RelativeLayout) findViewById(R.id.player_container);

        initPlayer();

        typeId = getIntent().getIntExtra(typeIdExtra, 0);
        clipId = getIntent().getIntExtra(clipIdExtra, 0);
        
        fetchClipList(typeId, clipId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // released is only true after onStop, so the first resume after onCreate does not start a
        // second playback; the restart always begins at position 0.
        if (released && currentPlayInfo != null) {
            released = false;
            playVideo(currentPlayInfo.getPlayUrl(), currentPlayInfo.getVname());
        }
    }


    @Override
    protected void onStop() {
        // The player is released on every stop, and onResume restarts the current clip.
        videoView.releasePlayer();
        released = true;
        super.onStop();
    }
}
