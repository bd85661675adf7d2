/*
 * A plain mutable holder for one service request. It keeps the task type and id, the parameter
 * string, a cache name, an extension, a listener, a synchronous flag, a Context and a take flag.
 * Nothing in the class reads or checks these values; every getter returns exactly what was last
 * stored.
 */
package cn.lanroren.base.soap;

import android.content.Context;

public class SFAccessItem {
	private String taskType;
	private String taskId;
	private String param;
	private String cacheName;
	/**
	 * The constructor never sets this, so getExtension returns null until setExtension is called.
	 */
	private String extension;
	private SFResonseListener listener;
	private boolean synchronous;
	/**
	 * Keeps whatever Context was passed in, for as long as the item itself is referenced.
	 */
	private Context context;
	/**
	 * Not a constructor argument, so it starts as false and only setTake changes it.
	 */
	private boolean take;

	public SFAccessItem(String taskType, String taskId, String param,
			String cacheName, boolean synchronous, SFResonseListener listener,Context context) {
		this.taskType = taskType;
		this.taskId = taskId;
		this.param = param;
		this.cacheName = cacheName;
		this.synchronous = synchronous;
		this.listener = listener;
		this.context = context;
	}

	public String getCacheName() {
		return cacheName;
	}

	public Context getContext() {
		return context;
	}

	public String getExtension() {
		return extension;
	}

	public SFResonseListener getListener() {
		return listener;
	}

	public String getParam() {
		return param;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public boolean isTake() {
		return take;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setListener(SFResonseListener listener) {
		this.listener = listener;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public void setTake(boolean take) {
		this.take = take;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
}
