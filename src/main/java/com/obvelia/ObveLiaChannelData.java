/*
 * A tree node for a store channel: a name, a URL, and an ordered list of children that
 * addChildChannel builds from a name and URL. A child returned by index can take children of its
 * own the same way.
 */
package com.obvelia;

import java.util.ArrayList;
import java.util.List;

/**
 * A store channel: its name, its page URL and its child channels (areas).
 */
public class ObveLiaChannelData {
	private String channelName;
	private String channelUrl;
	/**
	 * The list itself is never handed out, so children can only be appended, counted and read by
	 * index.
	 */
	private final List<ObveLiaChannelData> childChannels = new ArrayList<ObveLiaChannelData>();

	public ObveLiaChannelData() {
	}

	public ObveLiaChannelData(String channelName, String channelUrl) {
		this.channelName = channelName;
		this.channelUrl = channelUrl;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	public void addChildChannel(String name, String url) {
		childChannels.add(new ObveLiaChannelData(name, url));
	}

	public int getChildChannelCount() {
		return childChannels.size();
	}

	public ObveLiaChannelData getChildChannelData(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getChildChannelCount() - 1.
		return childChannels.get(index);
	}
}
