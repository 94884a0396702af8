/*
 * Process-wide factory that hands out a new proxy of each kind on every call, all built on the
 * base URL given to init. getInstance creates the single instance lazily on first use. Until init
 * runs the base URL is null, so every proxy created before then receives null.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.serviceproxy.common.CommonProxy;
import com.fenvovel.ttx.serviceproxy.friend.FriendProxy;
import com.fenvovel.ttx.serviceproxy.im.MessageProxy;
import com.fenvovel.ttx.serviceproxy.login.LoginProxy;
import com.fenvovel.ttx.serviceproxy.profile.UserProfileProxy;
import com.fenvovel.ttx.serviceproxy.search.PoiProxy;
import com.fenvovel.ttx.serviceproxy.uploadfile.FileUploadProxy;

public class DefaultServiceProxyFactory implements IServiceProxyFactory {
    private String baseUrl;

    private static DefaultServiceProxyFactory instance;

    private DefaultServiceProxyFactory() {
    }

    public static DefaultServiceProxyFactory getInstance() {
        if (instance == null) {
            instance = new DefaultServiceProxyFactory();
        }
        return instance;
    }

    /**
     * Each create call passes the value held at that moment, so a later init affects only proxies
     * created after it.
     */
    public void init(String baseServiceProxyUrl) {
        this.baseUrl = baseServiceProxyUrl;
    }

    @Override
    public ILoginProxy createLoginProxy() {
        return new LoginProxy(this.baseUrl);
    }

    @Override
    public IFriendProxy createFriendProxy() {
        return new FriendProxy(this.baseUrl);
    }

    @Override
    public IMessageProxy createMessageProxy() {
        return new MessageProxy(this.baseUrl);
    }

    @Override
    public IUserProfileProxy createUserProfileProxy() {
        return new UserProfileProxy(this.baseUrl);
    }

    @Override
    public ICommonProxy createCommonProxy() {
        return new CommonProxy(this.baseUrl);
    }

    @Override
    public IPoiProxy createPoiProxy() {
        return new PoiProxy(this.baseUrl);
    }

    @Override
    public IFileUploadProxy createFileUploadProxy() {
        return new FileUploadProxy(this.baseUrl);
    }

}
