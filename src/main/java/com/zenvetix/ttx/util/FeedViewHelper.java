/*
 * Resolves feed user and topic ids to objects, caching each hit in a caller-owned Hashtable so
 * repeated ids in one feed are looked up once. Users are searched in the table, then the friend
 * list, then the supplied beans; topics in the table, then the supplied list. Both return null
 * when nothing matches, and misses are not cached.
 */
package com.zenvetix.ttx.util;

import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.Hashtable;
import java.util.List;

public class FeedViewHelper {
    public static UserInfo findOrCreateUser(long userId, List<UserInfoBean> userList, Hashtable<Long, UserInfo> userInfoTable){
        UserInfo userInfo = null;

        // A cached entry wins; friends are preferred over the feed's own user beans, and userList
        // is scanned only when the friend lookup returns null.
        if(userInfoTable.containsKey(userId)){                
            userInfo = userInfoTable.get(userId);
        }else{  
            userInfo = FriendManager.getInstance().findFriendById(userId);
            if(userInfo == null){
                for(int i = 0; i < userList.size(); i++){
                    UserInfoBean user = userList.get(i);
                    if(user.getUserId() == userId){
                        // Builds a new UserInfo from the first bean with a matching id and caches
                        // it, e.g. id 7 found at index 2 stops the scan there.
                        userInfo = new UserInfo(user);  
                        userInfoTable.put(userId, userInfo);
                        break;
                    }
                }
            }else{
                userInfoTable.put(userId, userInfo);
            }            
        }
        return userInfo;
    }

    public static TopicBean findOrCreateTopic(long topicId, List<TopicBean> userList, Hashtable<Long, TopicBean> topicTable){
        TopicBean topic = null;

        // Unlike the user lookup, a null list is tolerated here; the matching bean itself is
        // cached, not a copy.
        if(topicTable.containsKey(topicId)){                
            topic = topicTable.get(topicId);
        }else if(userList != null){   
            for(int i = 0; i < userList.size(); i++){
                TopicBean _topic = userList.get(i);
                if(_topic.getId() == topicId){
                    topic = _topic; 
                    topicTable.put(topicId, topic);
                    break;
                }
            }            
        }
        return topic;
    }
}
