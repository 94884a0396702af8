/*
 * Hands out one proxy per service area, so callers depend only on the proxy interfaces and not on
 * implementation classes.
 */
package com.fenvovel.ttx.serviceproxy;

public interface IServiceProxyFactory {

    public ILoginProxy createLoginProxy();

    public ICommonProxy createCommonProxy();

    public IUserProfileProxy createUserProfileProxy();

    public IFriendProxy createFriendProxy();

    public IFileUploadProxy createFileUploadProxy();

    public IPoiProxy createPoiProxy();
    
    public IMessageProxy createMessageProxy();

}
