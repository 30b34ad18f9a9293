/*
 * Records a timeline of playback events for one video and turns it into a statistics object. Each
 * recording method appends a PlayEvent stamped with the current time and the playback point to
 * eList. toImgoPlayStatistics then replays that list in order, building start and end times plus
 * lists of pause, range and buffering records, and it closes whatever is still open at the close
 * event. Ranges are opened only by bufferComplete and closed by beginDrag or buffer, so the order
 * of recording calls decides which ranges appear. Instances come from create, the only place eList
 * is set.
 */
package com.mirevio.pad.vo;

import com.mirevio.pad.util.TabletUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayEvent implements Cloneable
{
  
  public static final String DEFINITION_SD = "0";
  public static final String DEFINITION_ND = "1";
  public static final String DEFINITION_HD = "2";
  public static final String DEFINITION_BD = "3";
  
  /* 视频地址 */
	public String play_url;
	/* 视频ID */
	public String video_id;
	
	/* 是否收费视频 */
	public static final String FREE = "0";
	public static final String CHARGE = "1";
	/**
	 * Set directly by callers; toImgoPlayStatistics maps it to CHARGE or FREE.
	 */
	public boolean charge=false;
	
	/* 清晰度 */
	public String definition;
	/* 事件列表 */
	public List<PlayEvent> eList;

	/** 缓冲状态，播放开始时缓冲 **/
	public static final int T_BUFFER_START = 1;
	/** 缓冲状态，播放过程中缓冲 **/
	public static final int T_BUFFER_NORMAL = 2;
	/** 缓冲状态，拖拽视频时缓冲 **/
	public static final int T_BUFFER_DRAG = 3;

	/**
	 * Sets eList to a new empty list; an object made with the default constructor has a null
	 * eList, so the recording methods would throw on it.
	 */
	public static VideoPlayEvent create(String play_url,String video_id,String definition) 
	{
		VideoPlayEvent vpe=new VideoPlayEvent();
		vpe.play_url=play_url;
		vpe.video_id=video_id;
		vpe.definition=definition;
		vpe.eList=new ArrayList<PlayEvent>();
		return vpe;
	}

	public void start(int point) 
	{
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_START;
		eList.add(e);
	}

	public void close(int point) 
	{
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_CLOSE;
		eList.add(e);
	}

	/**
	 * Resuming is recorded as the end of a pause, which the conversion uses to close the last
	 * pause record.
	 */
	public void play(int point) 
	{
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_PAUSE_END;
		eList.add(e);
	}

	public void pause(int point) 
	{
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_PAUSE_START;
		eList.add(e);
	}

	/**
	 * A drag only closes the current playback range. A new range is opened only by bufferComplete.
	 */
	public void beginDrag(int point) {
		rangeEnd(point);
	}

	private void rangeStart(int point) {
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_RANGE_START;
		eList.add(e);
	}

	private void rangeEnd(int point) {
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_RANGE_END;
		eList.add(e);
	}

	/**
	 * Closes the current range at the buffering point before recording the buffer, so a range does
	 * not run through a buffering period.
	 */
	public void buffer(int point, int bufType) {
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.bufferType = bufType;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_BUFFER;
		rangeEnd(point);
		eList.add(e);
	}

	/**
	 * Records the end of buffering first and then opens a new range at the same point, so the next
	 * range starts where buffering stopped.
	 */
	public void bufferComplete(int point) {
		PlayEvent e = new PlayEvent();
		e.point = point;
		e.time = System.currentTimeMillis();
		e.type = PlayEvent.T_END_BUFFER;
		eList.add(e);
		rangeStart(point);
	}

	/**
	 * Walks eList once in order; any exception thrown during the walk is printed and the partly
	 * filled stats object is still returned.
	 */
	public ImgoPlayStatisticsData toImgoPlayStatistics() {
		ImgoPlayStatisticsData stats = new ImgoPlayStatisticsData();
		try {
			stats.play_url = this.play_url;
			stats.video_info.video_id = this.video_id;
			// 收费视频处理
			if (charge)
			{
				stats.video_info.is_charge=CHARGE;
			}
			else
			{
				stats.video_info.is_charge=FREE;
			}
			stats.video_info.definition=this.definition;
			// 播放
			stats.setData_type("vod");
			for (int i = 0; i < eList.size(); i++) 
			{
				PlayEvent pe = eList.get(i);
				// 开始时间
				if (pe.type == PlayEvent.T_START)
				{ 
					stats.play_start_time = TabletUtil.formatTime(pe.time);
				} 
				// 结束
				else if (pe.type == PlayEvent.T_CLOSE) 
				{
					stats.play_end_time = TabletUtil.formatTime(pe.time);
					// 遗漏的播放拖拽事件处理
					int rangeindex = stats.play_range.size() - 1;
					if (rangeindex >= 0)
					{ 
						ImgoPlayStatisticsData.Range range = stats.play_range.get(rangeindex);
						if (range.end_time == null
								|| range.end_time.length() <= 6) {
							range.end_time = TabletUtil.formatTime(pe.time);
							range.end_point = String.valueOf(pe.point);
						}
					}
					// 遗漏的暂停事件处理
					int pauseindex = stats.play_pause.size() - 1;
					if (pauseindex >= 0) 
					{
						ImgoPlayStatisticsData.Pause pause = stats.play_pause
								.get(pauseindex);
						if (pause.end_time == null || pause.end_time.length() <= 6) 
						{
							pause.end_time = TabletUtil.formatTime(pe.time);
						}
					}
				}
				// 暂停
				else if (pe.type == PlayEvent.T_PAUSE_START) 
				{
					ImgoPlayStatisticsData.Pause pause = new ImgoPlayStatisticsData.Pause();
					pause.start_time = TabletUtil.formatTime(pe.time);
					pause.pause_point = String.valueOf(pe.point);
					stats.play_pause.add(pause);
				}
				// 恢复
				else if (pe.type == PlayEvent.T_PAUSE_END) 
				{
					// 最后一次暂停已有开始时间时记录其结束时间
					int pauseindex = stats.play_pause.size() - 1;
					if (pauseindex >= 0) 
					{
						ImgoPlayStatisticsData.Pause pause = stats.play_pause.get(pauseindex);
						if (pause.start_time.length() >= 6) 
						{
							pause.end_time = TabletUtil.formatTime(pe.time);
						}
					}
				}
				// 拖拽开始
				else if (pe.type == PlayEvent.T_RANGE_START) 
				{
					ImgoPlayStatisticsData.Range range = new ImgoPlayStatisticsData.Range();
					range.start_time = TabletUtil.formatTime(pe.time);
					range.start_point = String.valueOf(pe.point);
					stats.play_range.add(range);
				}
				// 拖拽结束
				else if (pe.type == PlayEvent.T_RANGE_END) 
				{
					// Only the last range is considered, and only if it has a start time and no
					// end time yet; for example, bufferComplete(0) followed by beginDrag(0) leaves
					// no range, while beginDrag(45) leaves one from point 0 to 45.
					int rangeindex = stats.play_range.size() - 1;
					if (rangeindex >= 0) 
					{
						ImgoPlayStatisticsData.Range range = stats.play_range.get(rangeindex);
						if (range.start_time.length() >= 6) 
						{
							if (range.end_time == null || range.end_time.length() <= 6) 
							{
								// 起止位置相同时移除该拖拽记录
								if (pe.point == Integer.valueOf(range.start_point))
								{
									stats.play_range.remove(range);
								}
								range.end_time = TabletUtil.formatTime(pe.time);
								range.end_point = String.valueOf(pe.point);
							}
						}
					}
				} 
				// 缓冲
				else if (pe.type == PlayEvent.T_BUFFER) 
				{
					// 上一次缓冲已结束时才记录新的缓冲
					if (stats.play_buffering.size() > 0)
					{ 
						ImgoPlayStatisticsData.Buffering buffering = stats.play_buffering
								.get(stats.play_buffering.size() - 1);
						// A blank end_time means the last buffering is still open, so a second
						// buffer call before bufferComplete adds no record.
						if (buffering.end_time != null
								&& !buffering.end_time.trim().equals("")) {
							genBufferData(stats, pe);
						}
					} 
					else 
					{
						genBufferData(stats, pe);
					}
				} 
				// 缓冲结束
				else if (pe.type == PlayEvent.T_END_BUFFER) 
				{
					// bufferComplete closes only the last buffering record, and only when its
					// start time has at least six characters.
					int bufferindex = stats.play_buffering.size() - 1;
					if (bufferindex >= 0) 
					{
						ImgoPlayStatisticsData.Buffering buffering = stats.play_buffering
								.get(bufferindex);
						if (buffering.start_time.length() >= 6) 
						{
							buffering.end_time = TabletUtil.formatTime(pe.time);
						}
					}
				}
			}
			// 暂停次数
			stats.play_pause_times = "" + stats.play_pause.size();
			// 缓冲事件（最后）
			if (stats.play_buffering.size() > 0) 
			{
				String endTime = stats.play_buffering
						.get(stats.play_buffering.size() - 1).end_time;
				// A buffering still open when the list ends is closed with the time of this
				// conversion rather than an event time.
				if (endTime == null || endTime.trim().equals("")) 
				{
					stats.play_buffering.get(stats.play_buffering.size() - 1).end_time = TabletUtil.formatTime(System.currentTimeMillis());
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * Builds one buffering record from the event and appends it; the caller decides whether a new
	 * record is allowed.
	 */
	private void genBufferData(ImgoPlayStatisticsData stats, PlayEvent pe) 
	{
		ImgoPlayStatisticsData.Buffering buffering = new ImgoPlayStatisticsData.Buffering();
		buffering.start_time = TabletUtil.formatTime(pe.time);
		buffering.buffer_point = String.valueOf(pe.point);
		buffering.buffer_type = String.valueOf(pe.bufferType);
		stats.play_buffering.add(buffering);
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares eList with this object and events
	 * recorded on either appear in both; null is returned only if cloning throws.
	 */
	@Override
	public VideoPlayEvent clone() {
		VideoPlayEvent o = null;
		try {
			o = (VideoPlayEvent) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

}
