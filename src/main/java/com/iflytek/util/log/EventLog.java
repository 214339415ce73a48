/*
 * Singleton that records wall-clock times for named events and reports elapsed milliseconds from
 * three kinds of reference point: a named event's begin time, the moment the instance was created,
 * and a checkpoint that can be reset. onEventBegin stores the current time under a name, and
 * getEventDuration subtracts it from the current time, so begin must run first for a nonzero
 * result. The instance, along with its start time and sequence string, is created on the first
 * getInstance call. The event map is a plain HashMap with no locking.
 */
package com.iflytek.util.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志
 */
public class EventLog {
	
	private EventLog() {
	}

	/**
	 * 静态内部类，实现单例 
	 */
	private static class SingletonHolder {
		/**
		 * The holder class is only initialized when getInstance first reads INSTANCE, so creation
		 * is lazy and the JVM's class-initialization lock makes it happen once.
		 */
		private static final EventLog INSTANCE = new EventLog();
	}

	/**
	 * @return instance
	 */
	public static EventLog getInstance() {
		return SingletonHolder.INSTANCE;
	}
	/**
	 * Formatted once at creation as fifteen digits: two-digit year, month, day, hour, minute and
	 * second, then three-digit milliseconds.
	 */
	private String sequence = new SimpleDateFormat("yyMMddHHmmssSSS",Locale.CHINA).format(System.currentTimeMillis());
	private StringBuilder sb = new StringBuilder();
	
    private Date start = Calendar.getInstance().getTime();
    private Date timePoint;
    
    private Map<String, Date> map = new HashMap<String, Date>();

	/**
	 * 事件开始
	 * @param event
	 */
	public void onEventBegin(String event) {
		// Calling begin again with the same name overwrites the earlier time, so the duration
		// restarts from the latest call.
		map.put(event, Calendar.getInstance().getTime());
	}

	/**
	 * 获取事件耗时
	 * @param event
	 * @return
	 */
	public long getEventDuration(String event) {
		// An unknown name yields 0. For example, begin at 1000 ms and a query at 1350 ms gives
		// 350.
		if (map.containsKey(event))
			return Calendar.getInstance().getTime().getTime()
					- map.get(event).getTime();
		else
			return 0L;
	}

	/**
	 * 是否包含事件
	 * @param event
	 * @return
     */
	public boolean containsEvent(String event) {
		return map.containsKey(event);
	}

	/**
	 * 清除事件映射
	 * @param event
     */
	public void removeEvent(String event) {
		if (map.containsKey(event))
			map.remove(event);
	}

    public long getTotalCastTimes() {
        return start == null ? 0L : Calendar.getInstance().getTime().getTime()
                - start.getTime();
    }

    public void setCountPoint() {
        timePoint = Calendar.getInstance().getTime();
    }
    
    public long getCastTimes() {
        // Returns 0 until setCountPoint has been called at least once.
        return timePoint == null ? 0L : Calendar.getInstance().getTime().getTime()
                - timePoint.getTime();
    }

    /**
     * @return the log
     */
    public String getLog() {
        return sb != null ? sb.toString() : "";
    }

    /**
    * @return the sequence
    */
    public String getSequence() {
        return sequence;
    }

    /**
    * @return the start
    */
    public Date getStart() {
        return start;
    }

}
