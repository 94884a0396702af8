/*
 * Holds the topic list for a city and the topic currently selected, in an eagerly created
 * singleton. downloadTopicList requests topics for a city code, replaces the stored list when the
 * response yields one, and reports success or failure to the optional callback. clear drops both
 * the list and the selection.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.TopicListRequest;
import com.zenvetix.ttx.network.protocal.TopicListResponse;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;

import java.util.List;

public class TopicManager implements IManager {
	/**
	 * Status codes for a topic's timing: ended, started and not yet started.
	 */
	public static final int TOPIC_STATUS_HAS_END = 0;
	public static final int TOPIC_STATUS_HAS_START = 1;
	public static final int TOPIC_STATUS_NOT_START = 2;
	
	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static TopicManager topicManager = new TopicManager();
	private List<TopicBean> topicList;
	/**
	 * Independent of topicList, so downloading a new list leaves the selection unchanged.
	 */
	private TopicBean currentTopicBean;
	
	public TopicBean getCurrentTopicBean() {
		return currentTopicBean;
	}

	public void setCurrentTopicBean(TopicBean currentTopicBean) {
		this.currentTopicBean = currentTopicBean;
	}

	public static TopicManager getInstance(){
		return topicManager;
	}
	
	public List<TopicBean> getLocalTopicList(){
		return topicList;
	}
	
	public void downloadTopicList(String cityCode, final ITopicCallback topicCallback){
		TopicListRequest request = new TopicListRequest(50, cityCode);
		NetworkTask.execute(request, new IActionListener(){

			@Override
			public void actionFinished(HttpRequest request,	HttpResponse response) {
				TopicListResponse topiclistResponse = new TopicListResponse(response);
				List<TopicBean> result = topiclistResponse.getTopicList();
				// A null list means the response gave no topics and the previous list is kept; an
				// empty list counts as success and replaces it.
				if(result == null){
					if(topicCallback != null){
						topicCallback.fail();
					}
				}else{
					synchronized(this){
						topicList = result;
					}
					if(topicCallback != null){
						topicCallback.success();
					}
				}
			}
			
		});
	}
	
	@Override
	public boolean isMemoryReleased() {
		// Only the list is checked; a remaining selected topic does not count.
		return topicList == null;
	}

	@Override
	public void clear() {
		topicList = null;
		currentTopicBean = null;
	}
	
	/**
	 * Callback for downloadTopicList; passing null skips both notifications.
	 */
	public interface ITopicCallback{
		void success();
		void fail();
	}
}
