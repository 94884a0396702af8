/*
 * Builds the form-encoded POST body for "/comment/addPoiComment" from either explicit field values
 * or a TTXLocalMoment. Each constructor assembles a query-style string in a StringBuffer and
 * converts it to bytes with the platform default charset. The bytes go into the inherited postData
 * field, so the body is fixed once construction ends. The FileUploadRequest passed in is kept and
 * handed back through getDependentRequest, which is how the HttpRequest base learns which request
 * this one depends on.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.network.HttpPostRequest;
import com.zenvetix.ttx.network.HttpRequest;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;

public class PoiCommentRequest extends HttpPostRequest {

    private static final long serialVersionUID = 2041483795116866585L;
    /**
     * Upload request passed to the constructor, possibly null; getDependentRequest returns it
     * unchanged.
     */
    FileUploadRequest uploadPhotoRequest;

    /**
     * Optional values are left out rather than sent empty. topicId is added only when refId is
     * positive, rat only when positive, sync when non-null and pid when non-empty. For example,
     * poiId 7, cntt "hi", refId 0, rat 4 and null pid and sync give "poiId=7&cntt=hi&rat=4", with
     * each value passed through getEncodedParameter except topicId.
     */
    public PoiCommentRequest(long poiId, String cntt, long refId, int rat, String pid, FileUploadRequest uploadRequest, String sync) {
        this.uploadPhotoRequest = uploadRequest;

        StringBuffer sb = new StringBuffer();
        sb.append("poiId=").append(getEncodedParameter(String.valueOf(poiId)));
        sb.append("&cntt=").append(getEncodedParameter(cntt));
        if (refId > 0) {
            sb.append("&topicId=").append(refId);
        }
        if (sync != null) {
            sb.append("&sync=").append(getEncodedParameter(sync));
        }
        if (rat > 0) {
            sb.append("&rat=").append(getEncodedParameter(String.valueOf(rat)));
        }
        if (pid != null && pid.length() > 0) {
            sb.append("&pid=").append(getEncodedParameter(pid));
        }
        postData = sb.toString().getBytes();
    }

    /**
     * Creates a <code>PoiCommentRequest</code> object from the given <code>TTXLocalMoment</code> instance.
     * 
     * @param localMoment
     *            The given local moment.
     * @param uploadPhotoRequest
     *            The FileUploadRequest instance that is upload the images.
     */
    public PoiCommentRequest(TTXLocalMoment localMoment, FileUploadRequest uploadPhotoRequest) {
        this(localMoment, uploadPhotoRequest, false);
    }

    /**
     * Creates a <code>PoiCommentRequest</code> object from the given <code>TTXLocalMoment</code> instance.
     * 
     * @param localMoment
     *            The given local moment.
     * @param uploadPhotoRequest
     *            The FileUploadRequest instance that is upload the images.
     * @param isForward
     *            To indicate whether is forward the poi.
     */
    public PoiCommentRequest(TTXLocalMoment localMoment, FileUploadRequest uploadPhotoRequest, boolean isForward) {
        this.uploadPhotoRequest = uploadPhotoRequest;
        PoiBean bean = localMoment.getPoi();
        StringBuffer sb = new StringBuffer();
        // A moment with no POI sends poiId=-1 instead of failing.
        sb.append("poiId=").append(bean == null ? -1 : bean.getId());
        sb.append("&cntt=").append(getEncodedParameter(localMoment.getContent().getData()));
        ArrayList<TTXLocalMomentImage> momentImages = localMoment.getImageList();
        if (momentImages != null) {
            // A single image sends its id together with pw and ph dimensions. Several images each
            // add a repeated pids key with the id only, and an empty list adds nothing.
            if (momentImages.size() == 1) {
                TTXLocalMomentImage momentImage = momentImages.get(0);
                sb.append("&pid=").append(momentImage.getImageId());
                sb.append("&pw=").append(momentImage.getWidth());
                sb.append("&ph=").append(momentImage.getHeight());
            } else if (momentImages.size() > 1) {
                for (TTXLocalMomentImage momentImage : momentImages) {
                    sb.append("&pids=").append(momentImage.getImageId());
                }
            }
        }

        // Sync targets are joined with a comma, so both flags give "sina,qq" and one flag gives
        // just that name. With neither flag set, the sync key is omitted entirely.
        StringBuffer sync = new StringBuffer();
        if (localMoment.isSyncToSina()) {
            sync.append("sina");
        }
        if (localMoment.isSyncToTencent()) {
            if (sync.length() > 0) {
                sync.append(",");
            }
            sync.append("qq");
        }
        if (sync.length() > 0) {
            sb.append("&sync=").append(getEncodedParameter(sync.toString()));
        }

        // The forward key is only ever sent as 1; false leaves it out rather than sending 0.
        if (isForward) {
            sb.append("&forward=1");
        }

        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/comment/addPoiComment";
    }

    @Override
    protected HttpRequest getDependentRequest() {
        return this.uploadPhotoRequest;
    }
}
