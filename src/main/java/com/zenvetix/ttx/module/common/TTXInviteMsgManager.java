/*
 * Keeps the latest list of pending friend invitations in a lazily created singleton.
 * queryInviteMsg asks the server for the list, replaces msgList with whatever the response parses
 * to, and posts a notification when at least one invitation is present. Callers then read, count
 * or remove entries by user id. clear drops the list, after which isMemoryReleased reports true
 * and the count reads zero until the next query.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GetInvitedRequest;
import com.zenvetix.ttx.network.protocal.GetInvitedResponse;
import com.fenvovel.ttx.data.protocol.beans.InvitedMsgBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.List;

public class TTXInviteMsgManager implements IManager {
	private static TTXInviteMsgManager instance;
	/**
	 * Null until the first response arrives or after clear, which is why every reader checks for
	 * null first.
	 */
	List<InvitedMsgBean> msgList;

	private TTXInviteMsgManager(){
	}

	public static TTXInviteMsgManager getInstance(){
		if(instance == null){
			instance = new TTXInviteMsgManager();
		}
		return instance;
	}

	public List<InvitedMsgBean> getInviteMsgList(){
		return msgList;
	}
	
	/**
	 * Matches by user id rather than by object identity, so a bean taken from another list still
	 * removes the entry for the same user; only the first match is removed.
	 */
	public void remove(InvitedMsgBean msgBean){
		if(msgList != null){
			for(int i=0; i<msgList.size(); i++){
				InvitedMsgBean invitedMsgBean = msgList.get(i);
				if(invitedMsgBean.getUserId() == msgBean.getUserId()){
					msgList.remove(i);
					break;
				}
			}
		}
	}
	
	public void remove(long userId){
		if(msgList != null){
			for(int i=0; i<msgList.size(); i++){
				InvitedMsgBean invitedMsgBean = msgList.get(i);
				if(invitedMsgBean.getUserId() == userId){
					msgList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Zero both when nothing has been fetched yet and when the server returned an empty list.
	 */
	public int getInvitedCount() {
		return msgList == null ? 0 : msgList.size();
	}

	public void queryInviteMsg(){
		final GetInvitedRequest getInvitedRequest = new GetInvitedRequest(0, 0);
		NetworkTask.execute(getInvitedRequest, new IActionListener(){

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetInvitedResponse getInvitedResponse = new GetInvitedResponse(response);
				List<InvitedMsgBean> result = getInvitedResponse.getInvitedList();
				// Replaces rather than merges, so a null list from the response also discards the
				// previous one.
				msgList = result;
				TTXInviteMsgManager.this.checkAndPostNotification();
			}
			
		});
	}

	/**
	 * Listeners are told only when there is at least one invitation; an empty or null result posts
	 * nothing.
	 */
	private void checkAndPostNotification() {
		if(msgList != null && msgList.size() > 0){
			TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.receive.friends.invite", null);
		}
	}

	@Override
	public boolean isMemoryReleased() {
		return msgList == null;
	}

	@Override
	public void clear() {
		msgList = null;
	}

}
