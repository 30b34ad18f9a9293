package com.arcsoft.MediaPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.audiofx.Equalizer;
import com.arcsoft.MediaPlayer.audiofx.StereoWidening;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Wraps a second ArcMediaPlayer instead of using the inherited engine. Every override below
 * forwards to m_ArcPlayer, so state set through this object lives only in the inner player. A
 * superclass method without an override here would act on the outer instance instead, out of step
 * with the inner one.
 */
public class ArcSeamlessPlayer extends ArcMediaPlayer
{
	private static final String TAG = "ArcSeamlessPlayer";
    /**
     * Package-private and not final, so code in this package can replace it or set it to null.
     * Each method checks for null and then does nothing or returns a fallback instead of throwing.
     */
    ArcMediaPlayer m_ArcPlayer = null;

	
	public ArcSeamlessPlayer()
	{
		// The implicit super() call also builds the outer player, so each instance holds two
		// players. Only this inner one receives the calls below.
		m_ArcPlayer = new ArcMediaPlayer();
	}
	
	/**
     * Get current ADS duration (seamless playback).
     */
	public int getCurrentADSDuration()
	{
		// Stays 0 both when there is no inner player and when getConfig reports failure with a
		// negative result.
		int iADSDuration = 0;
		if(null != m_ArcPlayer){
			// One-element out array that getConfig fills; value[0] is read only after a
			// non-negative return.
			int[] value = new int[1];
			// config id of the ADS duration
	        if (m_ArcPlayer.getConfig(16777247, value) >= 0)
	        	iADSDuration = value[0];
		}
		return iADSDuration;
	}
	
	/**
     * Get current ADS postion (seamless playback).
     */
	public int getCurrentADSPosition()
	{
		// Same pattern as getCurrentADSDuration but with its own config id. A result of 0 may mean
		// no player, a failed read, or a real position of 0.
		int iADSPostion = 0;
		if(null != m_ArcPlayer){
			int[] value = new int[1];  
			// config id of the current ADS position
	        if (m_ArcPlayer.getConfig(16777248, value) >= 0)
	        	iADSPostion = value[0];
		}
		return iADSPostion;
	}
	/**
     * Sets the listener to be called when an even occurs.
     *
     * @param listener the on message listener used to response the event.
     * @return if the listener is binded success, return true.
     */
	@Override
	public boolean setOnMessageListener(ArcMediaPlayer.onMessageListener listener)
	{
		// A false result does not distinguish a failed bind from a missing inner player.
		return ((null != m_ArcPlayer) ? m_ArcPlayer.setOnMessageListener(listener) : false);
	}

	/**
     * Sets the data source (DRM specific), set the content URI string.
     *
     * @param context used to resolve the DRM content Id, or it can be null.
     * @param uri the content URI string.
     */
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException,
    	IllegalArgumentException, SecurityException, IllegalStateException
	{
		// With no inner player the source is dropped silently: nothing is thrown, and a later
		// prepare() is also a no-op.
		if (null != m_ArcPlayer)			
			m_ArcPlayer.setDataSource(context, uri);
	}

	/**
     * Sets the data source (DRM specific), set the content URI string.
     *
     * @param context used to resolve the DRM content Id, or it can be null.
     * @param uri the content URI string.
     * @param headers The optional headers for the HTTP request. This can be
     *                used with an HTTP URI.
     */
	@Override
	public void setDataSource(Context context, Uri uri,
            Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException
	{
		if (null != m_ArcPlayer)
			m_ArcPlayer.setDataSource(context, uri, headers);
	}
	
    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     */
	@Override
	public void setDataSource(String path) throws IOException,
    	IllegalArgumentException, IllegalStateException
    {
		if (null != m_ArcPlayer)
			m_ArcPlayer.setDataSource(path);
    }
    
    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     * @param headers the headers associated with the http request for the stream you want to play
     */
	@Override
	public void setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
		if (null != m_ArcPlayer)
			m_ArcPlayer.setDataSource(path, headers);
    }

    /**
     * Sets the data source (FileDescriptor) to use.  It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     *
     * @param fd the FileDescriptor for the file you want to play
     */
    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException
    {
    	// Calls the inner player's three-argument overload directly, with offset 0 and the fixed
    	// length constant, not this class's own overload.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    /**
     * Sets the data source (FileDescriptor) to use. It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @param offset the offset into the file where the data to be played starts, in bytes
     * @param length the length in bytes of the data to be played
     */
    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
    	// Offset and length reach the inner player unchecked, and no range test is made here.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setDataSource(fd, offset, length);
    }
    
    /**
     * Sets the SurfaceHold to be used as the sink for the video portion of
     * the media. This should be called before the preparation of the player
     * as it may not work after preparing the player in some cases.
     *
     * @param sh the SurfaceHolder to use for video display
     */
	@Override
	public void setDisplay(SurfaceHolder sh)
    {
		// Only the inner player renders, so the holder must reach it before prepare, as the doc
		// above requires.
		if (null != m_ArcPlayer)
			m_ArcPlayer.setDisplay(sh);
    }

    /**
     * Sets the {@link android.view.Surface} to be used as the sink for the video portion of
     * the media. This is similar to {@link #setDisplay(SurfaceHolder)}, but
     * does not support {@link #setScreenOnWhilePlaying(boolean)}.  Setting a
     * Surface will un-set any Surface or SurfaceHolder that was previously set.
     * A null surface will result in only the audio track being played.
     * 
     * @param surface The {@link android.view.Surface} to be used for the video portion of
     * the media.
     */
    @Override
    public void setSurface(Surface surface)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setSurface(surface);
    }

    /**
     * Prepares the player for playback, synchronously. After setting the datasource and the 
     * display surface, you need to either call prepare() or prepareAsync(). For streams, you
     * should call prepareAsync(), which returns immediately, rather than blocking until enough
     * data has been buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void prepare() throws IOException, IllegalStateException
    {
    	// When the inner player is missing, prepare, prepareAsync, start, stop and pause just
    	// return. They never throw IllegalStateException from this class.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.prepare();
    }

    /**
     * Prepares the player for playback, asynchronously. After setting the datasource and 
     * the display surface, you need to either call prepare() or prepareAsync(). For streams, 
     * you should call prepareAsync(), which returns immediately, rather than blocking until 
     * enough data has been buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void prepareAsync() throws IllegalStateException
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.prepareAsync();
    }

    /**
     * Starts or resumes playback. If playback had previously been paused, playback will
     * continue from where it was paused. If playback had been stopped, or never started before,
     * playback will start at the beginning.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void start() throws IllegalStateException
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.start();
    }

    /**
     * Stops playback after playback has been stopped or paused.
     *
     * @throws IllegalStateException if the internal player engine has not been
     * initialized.
     */
    @Override
    public void stop() throws IllegalStateException
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.stop();
    }

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the internal player engine has not been
     * initialized.
     */
    @Override
    public void pause() throws IllegalStateException
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.pause();
    }

    /**
     * Set the low-level power management behavior for this MediaPlayer.  This
     * can be used when the MediaPlayer is not playing through a SurfaceHolder
     * set with {@link #setDisplay(SurfaceHolder)} and thus can use the
     * high-level {@link #setScreenOnWhilePlaying(boolean)} feature.
     * <p>
     *
     * This function has the MediaPlayer access the low-level power manager
     * service to control the device's power usage while playing is occurring.
     * The parameter is a combination of {@link android.os.PowerManager} wake flags.
     * Use of this method requires {@link android.Manifest.permission#WAKE_LOCK}
     * permission.
     * By default, no attempt is made to keep the device awake during playback.
     *
     * @param context the Context to use
     * @param mode    the power/wake mode to set
     * @see android.os.PowerManager
     */
    @Override
    public void setWakeMode(Context context, int mode)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setWakeMode(context, mode);
    }

	/**
     * Control whether we should use the attached SurfaceHolder to keep the
     * screen on while video playback is occurring.  This is the preferred
     * method over {@link #setWakeMode} where possible, since it doesn't
     * require that the application have permission for low-level wake lock
     * access.
     *
     * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Returns the width of the video.
     *
     * @return the width of the video, or 0 if there is no video,
     * no display surface was set, or the width has not been determined
     * yet. The OnVideoSizeChangedListener can be registered via
     * {@link #setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener)}
     * to provide a notification when the width is available.
     */
    @Override
    public int getVideoWidth()
    {
    	// A fallback of 0 matches the documented "not known yet" width, so callers cannot tell it
    	// from a missing player.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getVideoWidth() : 0);
    }

    /**
     * Returns the height of the video.
     *
     * @return the height of the video, or 0 if there is no video,
     * no display surface was set, or the height has not been determined
     * yet. The OnVideoSizeChangedListener can be registered via
     * {@link #setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener)}
     * to provide a notification when the height is available.
     */
    @Override
    public int getVideoHeight()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getVideoHeight() : 0);
    }

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    @Override
    public boolean isPlaying()
    {
    	// false here also covers the case with no inner player, not only a paused or stopped one.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.isPlaying() : false);
    }

    /**
     * Seeks to specified time position, the seek does not guarantee to the accurate 
     * frame.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if the internal player engine has not been
     * initialized
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.seekTo(msec);
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    @Override
    public int getCurrentPosition()
    {
    	// Position, bandwidth, duration and buffering getters fall back to 0. Aspect ratio, track
    	// index, mode, config, effect, PCM and bitrate calls fall back to -1. Keep these fallbacks
    	// consistent when adding methods.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getCurrentPosition() : 0);
    }
    
    /**
     * Gets the current bandwidth index that is used for playback (HTTP streaming).
     *
     * @return the bandwidth index value
     */
    @Override
    public int getCurrentBandwidth()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getCurrentBandwidth() : 0);
    }
    
    /**
     * Gets the bandwidth index count that are available for playback (HTTP streaming).
     *
     * @return the bandwidth index count value
     */
    @Override
    public int getBandwidthCount()
    {
    	// With no inner player the count is 0, so loops over bandwidth indexes run zero times.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getBandwidthCount() : 0);
    }
    
    /**
     * Get the bandwidth index value of the specified index (HTTP streaming).
     * <p>
     * The returned value contain the bitrate information. 
     * <p>
     * To get the actual bietate of the unit is bps, you can use the following formula: 
     * <p>
     *   bps = 1024 * (unsigned value & 0x00FFFFFF).
     * 
     * @param iIndex bandwidth index
     *
     * @return the bandwidth index value
     */
    @Override
    public int getBandwidthByIndex(int iIndex)
    {
    	// Worked example of the formula above: a return of 0x01000200 masks to 0x200 = 512, so bps
    	// = 1024 * 512 = 524288. The mask drops the top byte.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getBandwidthByIndex(iIndex) : 0);
    }
    
    /**
     * Set the current bandwidth by the specified index (HTTP streaming).
     * 
     * @param iIndex bandwidth index
     */
    @Override
    public void setCurrentBandwidthByIndex(int iIndex)
    {
    	// The index is not checked against getBandwidthCount() before it is forwarded.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setCurrentBandwidthByIndex(iIndex);
    }
    
    /**
     * Enable auto bandwidth select or not (HTTP streaming).
     * <p>
     * If the chain automatically select the bandwidth which fit the playback speed. 
     * 
     * @param iBenable 1 - Enalbe, 0 - Disable
     *
     */
    @Override
    public void enableAutoBandwidthSelect(int iBenable)
    {
    	// config id of the auto bandwidth selection
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setConfig(83886199, iBenable);
    }
    
    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds, if no duration is available (for example, if streaming live content), -1 is returned.
     */
    @Override
    public int getDuration()
    {
    	// Falls back to 0 without an inner player, so 0 may mean either no player or zero length.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getDuration() : 0);
    }

    /**
     * Releases resources associated with this MediaPlayer object.
     * It is considered good practice to call this method when you're
     * done using the MediaPlayer. In particular, whenever an Activity
     * of an application is paused (its onPause() method is called),
     * or stopped (its onStop() method is called), this method should be
     * invoked to release the MediaPlayer object, unless the application
     * has a special need to keep the object around. In addition to
     * unnecessary resources (such as memory and instances of codecs)
     * being held, failure to call this method immediately if a
     * MediaPlayer object is no longer needed may also lead to
     * continuous battery consumption for mobile devices, and playback
     * failure for other applications if no multiple instances of the
     * same codec are supported on a device. Even if multiple instances
     * of the same codec are supported, some performance degradation
     * may be expected when unnecessary multiple instances are used
     * at the same time.
     */
    @Override
    public void release()
    {
    	// Both the inner player and the outer one are released. The field keeps its reference, so
    	// the null checks elsewhere still pass after this call.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.release();
    	super.release();
    }

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    @Override
    public void reset()
    {
    	// The same inner player is kept, so the data source must be set and the player prepared
    	// again before playback.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.reset();
    }

    /**
    * Sets the audio stream type for this MediaPlayer. See {@link AudioManager}
    * for a list of stream types. Must call this method before prepare() or
    * prepareAsync() in order for the target stream type to become effective
    * thereafter.
    *
    * @param streamtype the audio stream type
    * @see android.media.AudioManager
    */
    @Override
    public void setAudioStreamType(int streamtype)
    {
    	// Like the other setters, this is ignored without an inner player. The stream type must
    	// still reach the player before prepare for the doc's rule to hold.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setAudioStreamType(streamtype);
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop or not
     */
    @Override
    public void setLooping(boolean looping)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setLooping(looping);
    }

    /**
     * Checks whether the MediaPlayer is looping or non-looping.
     *
     * @return true if the MediaPlayer is currently looping, false otherwise
     */
    @Override
    public boolean isLooping()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.isLooping() : false);
    }

    /**
     * Sets the volume on this player.
     * This API is recommended for balancing the output of audio streams
     * within an application. Unless you are writing an application to
     * control user settings, this API should be used in preference to
     * {@link AudioManager#setStreamVolume(int, int, int)}.
     * <p><b>Note:</b> Use this method instead of {@link android.media.AudioManager#setSpeakerphoneOn}
     * only for video files or live streams!
     *
     * @param leftVolume left volume scalar
     * @param rightVolume right volume scalar
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Sets the listener to be called when the media source is ready for playback.
     *
     * @param listener the listener called when the media source is ready for playback
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
    	// Listeners are attached to the inner player. With no inner player, the listener is
    	// dropped without notice and never fires.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnPreparedListener(listener);
    }

    /**
     * Sets the listener to be called when the media source completes playback and playback will be stopped.
     *
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnCompletionListener(listener);
    }

    /**
     * Sets the listener to be called when the media source updates the temporia buffer status.
     *
     */
    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnBufferingUpdateListener(listener);
    }

    /**
     * Sets the listener to be called when seek operation completes asynchronously.
     *
     */
    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnSeekCompleteListener(listener);
    }

    /**
     * Sets the listener to be called when the video size changes.
     *
     */
    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnVideoSizeChangedListener(listener);
    }

    /**
     * Sets the listener to be called when an error occurs.
     *
     */
    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnErrorListener(listener);
    }

    /**
     * Sets the listener to be called when an info/warning occurs.
     *
     */
    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setOnInfoListener(listener);
    }

    /**
     * Gets hardware is enalbed or not.
     *
     * @return true means hardware is enabled, otherwise false.
     */
    @Override
    public boolean isHardware()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.isHardware() : false);
    }

    /**
     * Sets hardware mode ennable or disable.
     *
     * @param bEnable true means enable hardware mode, otherwise false.
     */
    @Override
    public void setHardwareMode(boolean bEnable)
    {
    	// The mode is forwarded as given. isHardware reads it back from the inner player, not from
    	// this wrapper.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setHardwareMode(bEnable);
    }

    /**
     * Enables or disables 3D display mode.
     *
     */
    @Override
    public void set3DDisplayMode(boolean enable)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.set3DDisplayMode(enable);
    }
    
    /**
     * Sets 3D display mode pupil distance.
     *
     * @param aparam pupil distance 
     */
    @Override
    public void set3DPupilDist(long aparam)
    {
    	// The long value is forwarded unchanged, with no range check here.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.set3DPupilDist(aparam);
    }

    /**
     * Get display asepct ratio (disable/auto/custom).
     *
     * @return asepct ratio mould
     */
    @Override
    public int getAspectRatio()
    {
    	// -1 marks a missing inner player, separate from the mode values the inner player returns.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getAspectRatio() : -1);
    }
    
    /**
     * Get audio track number.
     *
     * @return number of audio track
     */
    @Override
    public int getAudioTrackNum()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getAudioTrackNum() : 0);
    }
    
    /**
     * Get current audio track index 
     *
     * @return current audio track index
     */
    @Override
    public int getCurrentAudioTrackIndex()
    {
    	// The -1 fallback stays distinct from track index 0, so check for it before indexing.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getCurrentAudioTrackIndex() : -1);
    }
    
    /**
     * Set current audio track index.
     *
     * @param index of audio track
     */
    @Override
    public void setCurrentAudioTrackIndex(int index)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setCurrentAudioTrackIndex(index);
    }
    
    /**
     * Seek to position which is the specified frame nearest input position.
     *
     * @param msec	number of milliseconds from the beginning.
     */
    @Override
    public void seekToSyncFrame(int msec)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.seekToSyncFrame(msec);
    }

    /**
     * Capture a video frame.
     *
     * @param msec frame parameter passed to the player.
     *
     * @return the captured frame, or null if there is no player
     */
    @Override
    public Bitmap captureFrame(int msec)
    {
    	// Returns null without an inner player, so callers must check before using the Bitmap.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.captureFrame(msec) : null);
    }

    /**
     * Set a mode with the specified parameter.
     *
     * @param iMode mode to set
     * @param value parameter for this mode.
     */
    @Override
    public void setMode(int iMode, double value)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setMode(iMode, value);
    }

    /** 
     * Get the mode set or enabled by the engine
     *
     * @return mode
     */
    @Override
    public int getMode()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getMode() : -1);
    }
    
    /**
     * Set the path of configuration file.
     *
     * @param strPath	This path must be set Before the preparion.
     *
     */
    @Override
    public void setConfigFile(String strPath)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setConfigFile(strPath);
    }
    
    /**
     * Set the path of device Decoder capability configuration file.
     *
     * @param strPath	This path must be set Before the preparion.
     *
     */
    @Override
    public void setConfigFileHWDecCap(String strPath)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setConfigFileHWDecCap(strPath);
    }
    
    /**
     * Set current engine work in benchmark mode or not.
     *
     * @param aparam	1: work in benchmark mode; 0:work in normal mode
     *
     */
    @Override
    public void setBenchmark(int aparam)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setBenchmark(aparam);
    }
    
    /**
     * Set display rate
     *
     * @param aparam	display rate, like 50, 60
     *
     */
    @Override
    public void setDisplayRate(int aparam)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setDisplayRate(aparam);
    }
    
    /**
     * Set display rect
     *
     * @param left	left edge
     * @param top	top edge
     * @param width	width
     * @param height	height
     *
     */
    @Override
    public void setDisplayRect(int left, int top, int width, int height)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setDisplayRect(left, top, width, height);
    }
    
    /** get the equalizer processed data source
     * @return Returns an client Equalizer object,
     */    
    @Override
    public Equalizer getEqualizer() 
    {
    	// null here can mean either no inner player or a null from the inner player itself.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getEqualizer() : null);
    }
    
    /** get the stereo widening processed data source
     * @return Returns a client Stereo widening object, null means failed.
     */
    @Override
    public StereoWidening getStereoWidening()
    {
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getStereoWidening() : null);
    }
    
    /**
	 * Set the specified audio effect parameter.
	 *
	 * @param paramID audio effect parameter id
	 * @param value the value to be set
	 * 
	 * @return the result of setting parameter
	 */
    @Override
    public int setAudioEffectParam(int paramID, int[] value)
    {
    	// -1 is the fallback without an inner player; any other result is the inner player's own
    	// return.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.setAudioEffectParam(paramID, value) : -1);
    }
    
    /**
	 * Get the specified audio effect parameter.
	 *
	 * @param paramID audio effect parameter id
	 * @param value the value to be get
	 * @param resp the result of getting parameter
	 * 
	 * @return the result of getting parameter
	 */
    @Override
    public int getAudioEffectParam(int paramID, int[] value, byte[] resp)
    {
    	// Without an inner player, both value and resp are left untouched and -1 is returned.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getAudioEffectParam(paramID, value, resp) : -1);
    }
    
    /**
     * Get the PCM data of current position.
     *
     * @param buffer buffer pointer.
     * @param bufferSize buffer size (must be greater than 4 bytes)
     *
     * @return write length of PCM data
     */
    @Override
    public int getPcmData(short[] buffer, int bufferSize)
    {
    	// The doc's minimum size above 4 is not enforced here. With no inner player, buffer is
    	// left untouched and -1 is returned.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getPcmData(buffer, bufferSize) : -1);
    }
    
    /**
     * Set a param with the specified parameter.
     *
     * @param param  param id
     * @param value  value for this param.
     */
    @Override
    public void setParam(int param, int value)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setParam(param, value);
    }

	/**
	 * Get param. 
	 * 
	 * @param param id.
	 * @param value of this param.
	 *  
	 */
    @Override
    public void getParam(int param, int[] value)
    {
    	// Returns nothing, so with no inner player value keeps its previous contents. Pre-fill it
    	// with a sentinel to detect a missed read.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.getParam(param, value);
    }
    
	/**
	 * Get audio information by sink interface.
	 * 
	 * @param iAudioSink audio sink, IAudioSink interface 
	 * 
	 */
    @Override
    public void setAudioSink(IAudioSink iAudioSink)
    {
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setAudioSink(iAudioSink);
    }
        
	/**
	 * Set configuration param.
	 * 
	 * @param iConfigID configuration id, which indexed the configured param
	 * 
	 * @param iValue the value of configured param
	 * 
	 */
    @Override
    public void setConfig(int iConfigID, int iValue)
    {
    	// Gives no result, unlike getConfig, which returns -1 when there is no inner player.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setConfig(iConfigID, iValue);
    }
    
	/**
	 * Get configuration parameter.
	 * 
	 * @param iConfigID configuration id, which indexed the configured param
	 * 
	 * @param iValue the value of configured param
	 * 
	 * @return result
	 * 
	 */
    @Override
    public int getConfig(int iConfigID, int[] iValue)
    {
    	// A negative result is the failure signal that the ADS getters above test before reading
    	// value[0].
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getConfig(iConfigID, iValue) : -1);
    }
    
	/**
	 * Get current trans bitrate.
	 * 
	 * @return result 
	 * 
	 */
    @Override
    public int getCurrentTransBitrate()
    {
    	// -1 here means no inner player, not a measured bitrate.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getCurrentTransBitrate() : -1);
    }
    
	/**
	 * Get current buffering percent.
	 * 
	 * @return buffering process, which percent that remaining time is in current buffer
	 * 
	 */
    @Override
    public int getCurrentBufferingPercent()
    {
    	// A fallback of 0 cannot be told apart from a real empty buffer.
    	return ((null != m_ArcPlayer) ? m_ArcPlayer.getCurrentBufferingPercent() : 0);
    }
    
    /**
	 * ASME parameters
	 * 
	 * @param iTerminalType iTerminalType
	 * @param iNetworkType iNetworkType
	 * @param iMaxHeight iMaxHeight
	 * @param iMaxWidth iMaxWidth
	 * 
	 */
    @Override
    public void setASMEOptions(int iTerminalType, int iNetworkType, int iMaxHeight, int iMaxWidth)
    {
    	// All four options are forwarded unchecked, in the same order as the parameters.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setASMEOptions(iTerminalType, iNetworkType, iMaxHeight, iMaxWidth);
    }
    
    /**
	 * RTSP connection parameters
	 * 
	 * @param iHostPort  host port
	 * @param iLocalRTPPort local RTP port
	 * @param iLocalRTCPPort local RTCP port
	 * @param iHostRTPPort host RTP port
	 * @param iHostRTCPPort host RTCP port
	 * 
	 */
    @Override
    public void setRTSPOptions(int iHostPort, int iLocalRTPPort, int iLocalRTCPPort, int iHostRTPPort, int iHostRTCPPort)
    {
    	// Port numbers are forwarded unchecked, and no test against the 0 to 65535 range is made
    	// here.
    	if (null != m_ArcPlayer)
    		m_ArcPlayer.setRTSPOptions(iHostPort, iLocalRTPPort, iLocalRTCPPort, iHostRTPPort, iHostRTCPPort);
    }
}
