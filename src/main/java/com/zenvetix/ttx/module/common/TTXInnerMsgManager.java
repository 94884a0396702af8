/*
 * Holds the in-app message list for the current login token and keeps it in a JSON file in the
 * app's files directory, merging in unread messages fetched from the server. init(Context) must
 * run first: it records the folder and reads the file named after the current token.
 * queryInnerMessage puts new messages in front, posts a "ttx.notification.receive.messages"
 * notification and saves. deleteMessage and setMsgRead change the list only in memory, so store()
 * is needed to keep those edits.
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
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.TTXMessageListBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TTXInnerMsgManager implements IManager {


    public interface IInnerMessageCallBack {
        void success();

        void fail();
    }

    private Context context;

    private static final String FILE_NAME_PREFIX = "inner_message_";

    private static TTXInnerMsgManager instance;

    /**
     * Starts as an empty bean so the accessors have a bean to work on before init; init replaces
     * it when a saved file exists.
     */
    private TTXMessageListBean messageListBean = new TTXMessageListBean();

    private String folderPath;

    private TTXInnerMsgManager() {

    }

    public static TTXInnerMsgManager getInstance() {
        if (instance == null) {
            instance = new TTXInnerMsgManager();
        }
        return instance;
    }

    public void queryInnerMessage(final IInnerMessageCallBack messageCallBack) {
        TTXUnReadMsgRequest request = new TTXUnReadMsgRequest(16, 0);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Only HTTP 200 is parsed; any other status reports fail without touching the list
                // or the file.
                if (response.getStatus() == 200) {
                    TTXUnReadMsgResponse msgresponse = new TTXUnReadMsgResponse(response);
                    // This local shadows the field, which is why the merge below reaches the
                    // stored list through TTXInnerMsgManager.this.
                    TTXMessageListBean messageListBean = msgresponse.getMessageListBean();

                    List<MessageBean> newMessageList = messageListBean.getMessageList();
                    if (newMessageList != null && newMessageList.size() > 0) {
                        List<MessageBean> allMessageList = TTXInnerMsgManager.this.messageListBean.getMessageList();
                        if (allMessageList == null) {
                            allMessageList = new ArrayList<>();
                            TTXInnerMsgManager.this.messageListBean.setMessageList(allMessageList);
                        }

                        // Newest messages go to the front of the list
                        allMessageList.addAll(0, newMessageList);
                        // The notification is posted only when at least one message arrived; a
                        // reply with 3 messages posts it once and places those 3 ahead of the
                        // older ones.
                        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.receive.messages", null);
                    }
                    // Saves on every 200 reply, even one with no new messages.
                    store();
                    if (messageCallBack != null) {
                        messageCallBack.success();
                    }
                } else {
                    if (messageCallBack != null) {
                        messageCallBack.fail();
                    }
                }
            }
        });
    }

    /**
     * Counts messages still flagged new: 5 messages with 2 unread gives 2, and a null bean or list
     * gives 0.
     */
    public int getUnReadMessageCount() {
        int count = 0;

        if (messageListBean != null) {
            List<MessageBean> messageBeans = messageListBean.getMessageList();
            if (messageBeans != null) {
                for (MessageBean bean : messageBeans) {
                    if (bean.isNew()) {
                        count++;
                    }
                }

            }
        }

        return count;
    }

    public synchronized void deleteMessage(long messageId) {
        if (messageListBean != null) {
            List<MessageBean> messageBeans = messageListBean.getMessageList();
            if (messageBeans != null) {
                for (int index = 0; index < messageBeans.size(); index++) {
                    MessageBean bean = messageBeans.get(index);
                    if (bean.getId() == messageId) {
                        // Only the first message with this id is removed, and the loop stops
                        // because indices shift after remove.
                        messageBeans.remove(index);
                        break;
                    }
                }
            }
        }
    }

    public void setMsgRead(long messageId) {
        if (messageListBean != null) {
            List<MessageBean> messageBeans = messageListBean.getMessageList();
            if (messageBeans != null) {
                for (int i = 0; i < messageBeans.size(); i++) {
                    MessageBean bean = messageBeans.get(i);
                    if (bean.getId() == messageId) {
                        // Marks the message read only in memory: getUnReadMessageCount drops by
                        // one, but the file keeps the old flag until store() runs.
                        bean.setNew(false);
                        break;
                    }
                }
            }
        }
    }

    public List<MessageBean> getMessageListBean() {
        return messageListBean == null ? null : messageListBean.getMessageList();
    }

    public void init(Context context) {
        try {
            this.context = context;
            folderPath = context.getFilesDir().getAbsolutePath();
            // The file name depends on the current token, so each login token has its own saved
            // list.
            File file = new File(folderPath, getFileName());

            byte[] data = FileHelper.load(file);

            if (data != null && data.length > 0) {
                String dataStr = new String(data);
                messageListBean = JsonSerializer.getInstance().fromJsonString(dataStr, TTXMessageListBean.class);
            }
        } catch (Exception e) {
            // Any read or parse exception is printed and swallowed, keeping the bean held before.
            e.printStackTrace();

        }
    }

    public synchronized void store() {
        try {
            // A null bean is saved as the JSON form of an empty string rather than skipped; the
            // file path relies on init having set folderPath.
            String dataStr = JsonSerializer.getInstance().toJson(messageListBean == null ? "" : messageListBean);
            byte[] data = dataStr.getBytes();

            File file = new File(folderPath, getFileName());
            FileHelper.save(file, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFileName() {
        String ssoToken = ContextManager.getInstance().getSsoToken();
        if (ssoToken == null) {
            ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
        }

        // URL encoding keeps token characters legal in a file name, turning "/" into "%2F". The
        // name is worked out again on every call, so it follows the token in use at that moment.
        return FILE_NAME_PREFIX + URLEncoder.encode(ssoToken);
    }

    @Override
    public boolean isMemoryReleased() {
        // Reports released when init has not run, leaving no folder, or when the bean is null.
        return folderPath == null || messageListBean == null;
    }

    @Override
    public void clear() {

    }

}
