/*
 * Carries an upload as raw bytes: it inherits the GET-style URL with the parameters in the query
 * string, but supplies imageContent as the body with a multipart/form-data content type.
 */
package com.fenvovel.ttx.network.request;

public class FileUploadRequest extends RestHttpGetRequest {

    @Override
    public byte[] getBytes() {
        // Stays null until setImageContent is called.
        return imageContent;
    }

    public void setImageContent(byte[] imageContent) {
        this.imageContent = imageContent;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data";
    }

    byte[] imageContent;

    public FileUploadRequest(String baseUrl, String requestId) {
        super(baseUrl, requestId);
    }

}
