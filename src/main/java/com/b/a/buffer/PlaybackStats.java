/*
 * Collects statistics for one playback: progress buckets over the media timeline, accumulated play
 * time, a list of timed durations summarized through MathUtils, item records with counts and time,
 * and pending clips. The play mode string picks the bucket layout: "vopl" builds a fixed count
 * sized from the media duration, "sfpl" uses 60-unit buckets in an array that grows at either end
 * with segmentOffset, and "lvpl" keeps none. For "vopl", setMediaInfo must be called with a
 * VideoState before initSegments, and initSegments before segmentAtTime. Play time comes from the
 * wall clock, checked against a Stopwatch between startPlayTimer and stopPlayTimer.
 */
package com.b.a.buffer;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.b.a.info.CachedItem;
import com.b.a.info.ItemState;
import com.b.a.info.VideoInfo;
import com.b.a.info.VideoState;
import com.b.a.timer.Stopwatch;
import com.b.a.util.Logger;

@SuppressLint("UseSparseArrays")
class PlaybackStats {

    /**
     * Duration limits in the media's time unit: under 300 gives 50 vopl buckets, under 600 gives
     * 100, otherwise 200.
     */
    private final int smallThreshold = 5 * 60;
    private final int largeThreshold = 10 * 60;
    /**
     * Halved in initSegments, so sfpl starts with 30 buckets.
     */
    private final int defaultSegmentSeconds = 60;
    /**
     * Stays -1 in lvpl; sfpl sets 60 in the constructor and vopl sets duration divided by bucket
     * count in initSegments.
     */
    private double segmentLength = -1;
    private ItemState mediaInfo = null;
    private ProgressCounter[] segments = null;
    public Date firstDate = null;
    /**
     * In sfpl, the absolute bucket number held at segments[0]; playhead buckets are shifted by it
     * to get an array index.
     */
    public int segmentOffset = 0;
    
    private Date playStart = null;
    /**
     * Milliseconds from finished play intervals only; the running interval is added by
     * getPlayedSeconds.
     */
    private double playedMillis = 0;
    private Boolean playing = false;
    private ArrayList<Double> durations = null;
    private ArrayList<Date> durationTimes = null;
    private String category = null;
    private String action = null;
    private String label = null;
    private String extra1 = null;
    private String extra2 = null;
    private HashMap<Integer, Double> timeBySegment = null;
    private ArrayList<CachedItem> playRecords = null;
    /**
     * Records still open; getAllRecords charges each the time from its timestamp up to the call.
     */
    private HashMap<Integer, CachedItem> openRecords = null;
    private HashMap<String, Integer> counts = null;
    public Boolean replayed = false;

    public VideoInfo info = null;
    
    public int startOffset = 0;
    public int sequence = 1;
    public int state = 0;
    public int activeIndex = -1;
    public String sessionId = null;
    public String videoId = null;
    public String videoTitle = null;
    public int quality = 0;
    public String cdn = null;
    public double bufferTime = 0;
    public double sumRate = 0.0;
    public int sampleCount = 0;
    public String placeholder = "-";
    public String network = null;
    public String carrier = null;
    public int timeUnit = 1;
    private String playMode = "vopl";
    public ArrayList<PendingRequest> clipList = null;
    private Stopwatch stopwatch = null;
    public Date pauseDate = null;

    public PlaybackStats(String playMode) {
        activeIndex = -1;
        sequence = 1;
        durations = new ArrayList<Double>();
        durationTimes = new ArrayList<Date>();
        playing = false;
        playStart = new Date();
        playedMillis = 0;
        timeBySegment = new HashMap<Integer, Double>();
        playRecords = new ArrayList<CachedItem>();
        openRecords = new HashMap<Integer, CachedItem>();
        counts = new HashMap<String, Integer>();
        clipList = new ArrayList<PendingRequest>();
        this.playMode = playMode;
        if ("sfpl".equals(this.playMode))
            this.segmentLength = 60;

        this.stopwatch = new Stopwatch();
    }

    /**
     * Returns the first clip whose url equals the argument, two nulls counting as equal, or null
     * when none does.
     */
    public PendingRequest findClip(String url) {
        if (this.clipList != null) {
            for (PendingRequest payload : this.clipList) {
                if (url == null ? payload.url == null : url.equals(payload.url)) {
                    return payload;
                }
            }
        }
        return null;
    }

    /**
     * Returns the bucket covering a playhead given in the same unit as segmentLength, or null;
     * lvpl always gives null. In vopl with duration 600, 200 buckets of 3 each: playhead 7.5 maps
     * to index 2.
     */
    public ProgressCounter segmentAtTime(double playhead) {

        ProgressCounter segment = null;
        if ("lvpl".equals(playMode)) {

        } else if ("vopl".equals(playMode)) {
            int index = (int) Math.floor(playhead / segmentLength);
            // One index past the end is let through so a playhead at or just beyond the duration
            // still counts.
            if (index >= 0 && index <= segments.length) {
                if (index == segments.length) {
                    // Past the last segment: only accept positions close to the end
                    double duration = ((VideoState) mediaInfo).duration;
                    if (duration == 0) {
                        segment = null;
                    } else {
                        // With 200 buckets of 3 and duration 600, playhead 600 gives index 200,
                        // within 10 of the duration, so segments[199] is used.
                        segment = Math.abs(playhead - duration) < 10.0 ? segments[index - 1]
                                : null;
                    }
                } else {
                    segment = segments[index];
                }
            } else {
                segment = null;
            }
        } else if ("sfpl".equals(playMode)) {

            // sfpl example: offset 0, playhead 125 gives bucket 2 of 60, which becomes the array
            // index once segmentOffset is subtracted.
            int index = (int) Math.floor(playhead / this.segmentLength);
            index = index - this.segmentOffset;
            if (index >= 0 && index < this.segments.length) {
                segment = this.segments[index];
            }else{
	            // Example: 30 buckets, offset 10, playhead 300 give index -5. The array grows to
	            // 35, old entries move to 5..34, and the offset becomes 5. The added front slots,
	            // including segments[0], get new counters.
	            if (index < 0) {
	                // Grow the array at the front and move the offset back
	                int size = this.segments.length + Math.abs(index);
	                ProgressCounter[] newSegments = new ProgressCounter[size];
	                for (int i = Math.abs(index); i < size
	                        && i - Math.abs(index) < this.segments.length; i++) {
	                    newSegments[i] = this.segments[i - Math.abs(index)];
	                }
	
	                this.segments = newSegments;
	                this.segmentOffset = (int) Math.floor(playhead
	                        / this.segmentLength);
	                for (int i = 0; i < Math.abs(index); i++) {
	                    // Counters take absolute numbers offset+i, so in the 30-bucket example
	                    // they run 5..9, just before the moved bucket 10.
	                    this.segments[i] = new ProgressCounter(this.segmentOffset + i);
	                }
	                segment = this.segments[0];
	            }else{
		            // Absolute buckets stop at 24*60 = 1440 buckets of 60; later playheads get
		            // null.
		            if (index + this.segmentOffset < 24 * 60) {
		                // Grow the array at the end
		                ProgressCounter[] newSegments = new ProgressCounter[index + 30];
		                for (int i = 0; i < this.segments.length; i++) {
		                    newSegments[i] = this.segments[i];
		                }
		
		                for (int i = this.segments.length; i < newSegments.length; i++) {
		                    newSegments[i] = new ProgressCounter(this.segmentOffset + i);
		                }
		                this.segments = newSegments;
		                segment = this.segments[index];
		            } else {
			            segment = null;
			        }
	            }
            }
        }

        return segment;
    }

    /**
     * Takes a raw array position, not an absolute sfpl bucket, and gives null when segments are
     * unbuilt or the index is out of range.
     */
    public ProgressCounter segmentAt(int index) {
        return this.segments != null && index >= 0 && index < this.segments.length ? this.segments[index]
                : null;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public double getSegmentLength() {
        return this.segmentLength;
    }

    public ItemState getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(ItemState mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Sums durations per key; the first call for a key stores the duration as given.
     */
    public void addSegmentDuration(int index, double duration) {
        if (this.timeBySegment.containsKey(index)) {
            double value = this.timeBySegment.get(index);
            timeBySegment.put(index, value + duration);
        } else {
            timeBySegment.put(index, duration);
        }

    }

    public HashMap<Integer, Double> getTimeBySegment() {
        return timeBySegment;
    }

    public void putOpenRecord(int key, CachedItem value) {
        openRecords.put(key, value);
    }

    public void removeOpenRecord(int key) {
        openRecords.remove(key);
    }

    public void addRecord(CachedItem item, long timestamp) {
        // The long argument is passed on as the record's time spent.
        addRecordAt(item.getKey(), item.getPath(), item.getName(),
                item.getType(), timestamp);
    }

    public void addRecordAt(String key, String path, String name, int type,
                            long timeSpent) {
        CachedItem newRecord = new CachedItem(key, path, name, type, timeSpent);
        Boolean isExist = false;
        // The first matching record is replaced by the new one, with count plus one and the two
        // times summed, and moved to the end of the list; an unmatched record is appended.
        for (int i = 0; i < playRecords.size(); i++) {
            CachedItem item = playRecords.get(i);
            if (item.matches(newRecord)) {
                newRecord.setCount(item.getCount() + 1);
                newRecord.setTime(item.getTime() + timeSpent);
                isExist = true;
                playRecords.remove(i);
                playRecords.add(newRecord);
                break;
            }

        }
        if (!isExist) {
            playRecords.add(newRecord);
        }
    }

    public void addRecord(String key, String path, String name, int type) {
        CachedItem newRecord = new CachedItem(key, path, name, type);
        Boolean isExist = false;
        // Same merge as addRecordAt, but only the count is carried over from the matching record.
        for (int i = 0; i < playRecords.size(); i++) {
            CachedItem item = playRecords.get(i);
            if (item.matches(newRecord)) {
                newRecord.setCount(item.getCount() + 1);
                isExist = true;
                playRecords.remove(i);
                playRecords.add(newRecord);
                break;
            }

        }
        if (!isExist) {
            playRecords.add(newRecord);
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<CachedItem> getAllRecords() {
        // Shallow copy: open records are merged into it without changing playRecords, though
        // setTime and setCount change the objects held in openRecords.
        ArrayList<CachedItem> returnRecords = new ArrayList<CachedItem>(
                playRecords);

        for (Map.Entry<Integer, CachedItem> item : openRecords.entrySet()) {
            CachedItem newRecord = item.getValue();
            // An open record with timestamp 5,000 ms read at 12,000 ms is charged 7,000 plus the
            // time of any matching closed record.
            long timeSpent = (new Date()).getTime()
                    - newRecord.getTimestamp().getTime();
            newRecord.setTime(timeSpent);
            Boolean isExist = false;
            for (int i = 0; i < returnRecords.size(); i++) {
                CachedItem returnItem = returnRecords.get(i);
                if (returnItem.matches(newRecord)) {
                    newRecord.setCount(returnItem.getCount() + 1);
                    newRecord.setTime(timeSpent + returnItem.getTime());
                    isExist = true;
                    returnRecords.remove(i);
                    returnRecords.add(newRecord);
                    break;
                }

            }
            if (!isExist) {
                returnRecords.add(newRecord);
            }
        }
        return returnRecords;
    }

    public void incrementCount(String key) {
        // Missing keys start at 1; existing ones go up by one.
        if (counts.containsKey(key)) {
            counts.put(key, counts.get(key) + 1);
        } else {
            counts.put(key, 1);
        }
    }

    public HashMap<String, Integer> getCounts() {
        return counts;
    }

    public void addDuration(double duration) {
        // Keeps durations and durationTimes index-aligned: entry i of each belongs to the same
        // call.
        durations.add(duration);
        durationTimes.add(new Date());
    }

    public void addToLastDuration(double duration) {
        // Does nothing when no duration has been added yet.
        if (durations != null && durations.size() > 0) {
            int lastIndex = durations.size() - 1;
            double lastDuration = durations.get(lastIndex);
            lastDuration += duration;
            durations.set(lastIndex, lastDuration);
        }
    }

    public ArrayList<Double> getDurations() {
        return durations;
    }

    public int sumDurations() {
        return MathUtils.sumRounded(this.durations);
    }

    public int countTimesWithin(int minutes) {
        return MathUtils.countWithin(this.durationTimes, minutes);
    }

    public int durationPercentile(int percentile) {
        return (int) Math.ceil(MathUtils.percentile(this.durations, percentile));
    }

    public int averageDuration() {
        return (int) Math.ceil(MathUtils.average(this.durations));
    }

    public int durationWithinPlay() {
        return MathUtils.sumWithin(this.durations, (double) getPlayedSeconds());
    }

    public int durationInWindow(int windowMinutes) {
        int count = this.countTimesWithin(windowMinutes);
        int playedSeconds = getPlayedSeconds();
        // The seconds passed on are the smaller of the window and the time played: window 5 with
        // 200 s played gives 200, with 400 played gives 300.
        double seconds = windowMinutes * 60 < playedSeconds ? windowMinutes * 60
                : playedSeconds;
        return MathUtils.sumRange(this.durations, count, seconds);
    }

    public ProgressCounter[] getSegments() {
        return this.segments;
    }

    public void initSegments() {
        if ("lvpl".equals(playMode)) {

        } else if ("vopl".equals(playMode)) {

            // Casts mediaInfo, so it must be a VideoState set before this call; the buckets are
            // built only while segments is null.
            double duration = ((VideoState) this.mediaInfo).duration;
            if (this.segments == null) {
                int count = 100;
                // Durations under 0.1 are raised to 0.1 so segmentLength stays above zero;
                // duration 240 gives 50 buckets of 4.8.
                if (duration < 0.1) {
                    duration = 0.1;
                }
                if (duration < smallThreshold) {
                    count = 50;
                } else if (duration < largeThreshold) {
                    count = 100;
                } else {
                    count = 200;
                }
                this.segmentLength = duration / count;
                this.segments = new ProgressCounter[count];

                for (int i = 0; i < count; i++) {
                    this.segments[i] = new ProgressCounter(i);
                }

            }
        } else if ("sfpl".equals(playMode)) {
            // sfpl always rebuilds 30 buckets numbered 0..29, with segmentLength 60 from the
            // constructor.
            this.segments = new ProgressCounter[defaultSegmentSeconds / 2];
            for (int i = 0; i < this.segments.length; i++) {
                this.segments[i] = new ProgressCounter(i);
            }
        }
    }

    public void startPlayTimer() {
        // Repeated starts while playing are ignored; the stopwatch is reset so it measures only
        // this interval.
        if (!playing) {
            playing = true;
            playStart = new Date();
            stopwatch.reset();
            stopwatch.start();
            Logger.info("Info", "开始播放计时");
        }
    }

    public void stopPlayTimer() {
        // Stopping while not playing adds nothing, so calling this twice counts the interval once.
        if (playing) {
            Date date = new Date();
            this.stopwatch.stop();
            double duration = date.getTime() - playStart.getTime();
            // Fall back to the stopwatch when the wall clock looks wrong
            if (duration < 0) {
                duration = this.stopwatch.getElapsed();
            } else if (Math.abs(duration - this.stopwatch.getElapsed())
                    / this.stopwatch.getElapsed() > 1) {
                duration = this.stopwatch.getElapsed();
            }

            playedMillis += duration;
            playing = false;
            Logger.info("Info", "结束播放计时");
        }
    }

    public int getPlayedSeconds() {
        int num = 0;
        if (!playing) {
            Logger.info("Info", "获取播放时长，目前状态不是Playing");
            // Rounds to the nearest second: 4,400 ms gives 4.
            num = (int) Math.round(playedMillis / (double) 1000);
        } else {
            Logger.info("Info", "获取播放时长，目前状态：Playing");
            // While playing, the running interval is checked the same way as in stopPlayTimer and
            // added without stopping it; 4,400 stored plus 1,200 running gives 6.
            double duration = new Date().getTime() - playStart.getTime();
            double elapsed = this.stopwatch.getElapsed();
            if (duration < 0) {
                duration = elapsed;
            } else if (Math.abs(duration - elapsed) / elapsed > 1) {
                duration = elapsed;
            }

            num = (int) Math.round((playedMillis + duration) / (double) 1000);
        }

        return num;
    }

    public int getCurrentPosition() {
        int offset = this.startOffset;
        // Without an active index, add the time elapsed since pauseDate
        if (this.activeIndex == -1) {
            if (this.pauseDate != null) {
                Date date = new Date();
                // Adds the raw millisecond gap to startOffset: startOffset 30 paused 2,000 ms ago
                // gives 2,030.
                offset = (int) (date.getTime() - this.pauseDate.getTime())
                        + this.startOffset;
            }
        }

        return offset;
    }

    /**
     * Returns 1 if any clip is not yet sent, else 0, including for an empty list.
     */
    public int hasUnfinishedClip() {
        for (int i = 0, l = clipList.size(); i < l; i++) {
            if (!clipList.get(i).sent) {
                return 1;
            }
        }
        return 0;
    }

    public String getUnfinishedClipName() {
        if (this.hasUnfinishedClip() == 1) {
            for (int i = 0, l = this.clipList.size(); i < l; i++) {
                if (!clipList.get(i).sent) {
                    // The name is the payload url of the first unsent clip.
                    return clipList.get(i).payload.url;
                }
            }
        }

        return "-";
    }

    public double getAverage() {
        // Zero or fewer samples give 0 instead of dividing by zero.
        return this.sampleCount <= 0 ? 0 : this.sumRate / this.sampleCount;
    }

    public String buildStatString() {
        // Always ten fields each ending in "~", with null or empty values written as "-", so
        // positions stay fixed.
        if (info == null)
            return "-~-~-~-~-~-~-~-~-~-~";
        else
            return orDash(info.url) + "~" + orDash(info.image) + "~"
                    + orDash(info.cover) + "~" + orDash(info.duration) + "~"
                    + orDash(info.width) + "~" + orDash(info.height) + "~"
                    + orDash(info.format) + "~" + orDash(info.quality) + "~"
                    + orDash(info.language) + "~" + orDash(info.region) + "~";
    }

    private String orDash(String str) {
        return str == null || str.isEmpty() ? "-" : str;
    }

    /**
     * Clears the counters but keeps identity fields such as sessionId, videoId and info.
     */
    public void reset() {
        this.sequence = 1;
        this.durations.clear();
        this.durationTimes.clear();
        this.openRecords.clear();
        this.playRecords.clear();
        this.counts.clear();
        this.startOffset = 0;
        this.timeBySegment.clear();
        this.sumRate = 0;
        this.sampleCount = 0;
        this.clipList.clear();

        // When playing, stop adds the current interval to playedMillis, which is then zeroed, and
        // the timer restarts, so play before the reset is dropped and timing continues.
        if (playing) {
            stopPlayTimer();
            playedMillis = 0;
            startPlayTimer();
        } else {
            playedMillis = 0;
        }

        if (this.segments != null) {
            // Set to null first because initSegments skips vopl rebuilding while segments exist;
            // buckets are rebuilt only if they had been built.
            this.segments = null;
            this.initSegments();
        }
    }
}
