/*
 * Contract for message views that load their content lazily from an attachment id, using services
 * and an image cache.
 */
package com.zenvetix.ttx.ui.view;

import com.fenvovel.ttx.data.image.IImageCache;
import com.fenvovel.ttx.serviceproxy.IServiceProxyFactory;

public interface ILazyMimeMessage
{
    void startLoading(long attachmentId,
                      IServiceProxyFactory serviceProxyFac,
                      IImageCache cacheToLoadPic);
}
