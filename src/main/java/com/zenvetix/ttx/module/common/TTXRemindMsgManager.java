/*
 * Keeps reminder messages and feeds for the current account, merges each server fetch into the
 * in-memory TTXMessageListBean and mirrors it to a JSON file in the app's files directory. init
 * must run first, because it sets folderPath and loads the stored file that store later
 * overwrites. The file name comes from the session token, so each account reads and writes its own
 * file. queryRemindMessage parses each message's JSON content into a RemindBean, prepends new
 * messages, replaces feeds by id, posts a notification when messages arrived, saves, and then
 * reports to the callback.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.TTXUnReadMsgRequest;
import com.zenvetix.ttx.network.protocal.TTXUnReadMsgResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.RemindBean;
import com.fenvovel.ttx.data.protocol.beans.TTXMessageListBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TTXRemindMsgManager implements IManager {
	/**
	 * Reports the outcome of queryRemindMessage: success after the merge and save, fail when the
	 * HTTP status is anything other than 200.
	 */
	public interface IRemindMessageCallBack{
		void success();
		void fail();
	}

	private static TTXRemindMsgManager instance;
	/**
	 * Starts as an empty bean so readers have data before init; init may replace it with the
	 * stored copy.
	 */
	private TTXMessageListBean messageListBean = new TTXMessageListBean();

	private static final String FILE_NAME_PREFIX = "remind_message_";
	/**
	 * Set by init; store builds its target file from it.
	 */
	private String folderPath;

	private TTXRemindMsgManager(){
	}

	public static TTXRemindMsgManager getInstance(){
		if(instance == null){
			instance = new TTXRemindMsgManager();
		}
		return instance;
	}

	public void queryRemindMessage(final IRemindMessageCallBack messageCallBack){
		final TTXUnReadMsgRequest getUnreadMsgRequest = new TTXUnReadMsgRequest(14, 0);
		NetworkTask.execute(getUnreadMsgRequest, new IActionListener(){

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if(response.getStatus() == 200){
					TTXUnReadMsgResponse msgresponse = new TTXUnReadMsgResponse(response);
					// This local shadows the field, so the stored bean is reached through
					// TTXRemindMsgManager.this below.
					TTXMessageListBean messageListBean = msgresponse.getMessageListBean();
					List<MessageBean> newMessageList = messageListBean.getMessageList();
					if(newMessageList != null && newMessageList.size() > 0){
						for(MessageBean messageBean : newMessageList){
							String content = messageBean.getContent();
							if(content != null){
								// A message whose content fails to parse has no RemindBean set
								// here but is still merged.
								try {// 将content内容解析出来
									RemindBean remindBean = JsonSerializer.getInstance().fromJsonString(content, RemindBean.class);
									messageBean.setRemindBean(remindBean);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
						List<MessageBean> allMessageList = TTXRemindMsgManager.this.messageListBean.getMessageList();
						if(allMessageList == null){
							allMessageList = new ArrayList<MessageBean>();
							TTXRemindMsgManager.this.messageListBean.setMessageList(allMessageList);
						}
						// Inserting at index 0 puts the new batch ahead of older messages, e.g.
						// stored [A,B] plus fetched [C,D] gives [C,D,A,B].
						allMessageList.addAll(0, newMessageList);
					}
					List<FeedBean> newFeedBean = messageListBean.getFeedList();
					if(newFeedBean != null && newFeedBean.size() > 0){
						List<FeedBean> allFeedBeanList = TTXRemindMsgManager.this.messageListBean.getFeedList();
						if(allFeedBeanList == null){
							allFeedBeanList = new ArrayList<FeedBean>();
							TTXRemindMsgManager.this.messageListBean.setFeedList(allFeedBeanList);
						}
						// replace an existing feed with the same id by the new one
						for(FeedBean bean : newFeedBean){
							// Removing the old entry before appending moves an updated feed to the
							// end instead of duplicating it, e.g. [f1,f2] plus a new f1 gives
							// [f2,f1].
							int index = findFeedIndexInList(allFeedBeanList, bean.getId());
							if(index >= 0){
								allFeedBeanList.remove(index);
							}
							allFeedBeanList.add(bean);
						}
					}
					// Only new messages trigger the notification; a fetch that carries only feeds
					// updates the list silently.
					if(newMessageList != null && newMessageList.size() > 0){
						TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.receive.messages", null);
					}
					// Runs on every 200 response, even when nothing new arrived.
					TTXRemindMsgManager.this.store();
					if(messageCallBack != null){
						messageCallBack.success();
					}
				}else{
					if(messageCallBack != null){
						messageCallBack.fail();
					}
				}
			}

		});
	}

	/**
	 * Linear scan that returns the first index whose id equals feedId, or -1 when there is no
	 * match or the list is null.
	 */
	private int findFeedIndexInList(List<FeedBean> feedBeanList, long feedId){
		int index = -1;
		if(feedBeanList != null){
			for(int i=0; i<feedBeanList.size(); i++){
				FeedBean bean = feedBeanList.get(i);
				if(bean.getId() == feedId){
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Counts only messages flagged as new; feeds are not counted.
	 */
	public int getUnReadMessageCount(){
		int count = 0;
		if(messageListBean != null){
			List<MessageBean> messageBeans = messageListBean.getMessageList();
			if(messageBeans != null){
				for(MessageBean bean : messageBeans){
					if(bean.isNew()){
						count++;
					}
				}
			}
		}
		return count;
	}

	public TTXMessageListBean getMessageListBean(){
		return messageListBean;
	}

	/**
	 * Shares the instance lock with store, so the two never interleave; the removal is in memory
	 * only until store is called.
	 */
	public synchronized void deleteMessage(long messageId){
		if(messageListBean != null){
			List<MessageBean> messageBeans = messageListBean.getMessageList();
			if(messageBeans != null){
				for(int i=0; i<messageBeans.size(); i++){
					MessageBean bean = messageBeans.get(i);
					if(bean.getId() == messageId){
						messageBeans.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Clears the flags in memory only; store must be called to keep them across restarts.
	 */
	public void setAllRead(){
		if(messageListBean != null){
			List<MessageBean> messageBeans = messageListBean.getMessageList();
			if(messageBeans != null){
				for(MessageBean bean : messageBeans){
					bean.setNew(false);
				}
			}
		}
	}

	/**
	 * Any failure, such as a missing file or bad JSON, is printed and leaves the current bean in
	 * place; a parse that returns null leaves messageListBean null, which the readers guard
	 * against.
	 */
	public void init(Context context){
		try{
			folderPath = context.getFilesDir().getAbsolutePath();
			File file = new File(folderPath, getFileName());
			byte[] data = FileHelper.load(file);
			if(data != null && data.length > 0){
				messageListBean = JsonSerializer.getInstance().fromJsonString(new String(data), TTXMessageListBean.class);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public synchronized void store(){
		try{
			// A null bean is written as a serialised empty string.
			byte[] data = (JsonSerializer.getInstance().toJson(messageListBean == null ? "" : messageListBean)).getBytes();
			File file = new File(folderPath, getFileName());
			FileHelper.save(file, data);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Falls back to the anonymous token when no user token is present; URL-encoding keeps the
	 * token's characters usable in a file name.
	 */
	private String getFileName(){
		String ssoToken = ContextManager.getInstance().getSsoToken();
		if(ssoToken == null){
			ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
		}
		return FILE_NAME_PREFIX + URLEncoder.encode(ssoToken);
	}
	/**
	 * Reports released when init has not set the folder or the bean is null.
	 */
	@Override
	public boolean isMemoryReleased() {
		return folderPath == null || messageListBean == null;
	}

	@Override
	public void clear() {
	}

}
