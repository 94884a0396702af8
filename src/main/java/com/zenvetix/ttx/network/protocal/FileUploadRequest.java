/*
 * Posts raw bytes to the photo upload endpoint and declares the content type as
 * multipart/form-data. The file name travels as the encoded pid query parameter, not in the body.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class FileUploadRequest extends HttpPostRequest{

    String fileName;

    public FileUploadRequest(String fileName, byte[] data) {
        this.fileName = fileName; 
        // The byte array is posted as given; no multipart boundaries or headers are added here.
        this.postData = data;
    }



    private static final long serialVersionUID = -2350943011737071874L;


    @Override
    public String getSubUrl() {
        return "/photo/upload";
    }

    @Override
    public String getContentType() {
        return "multipart/form-data";
    }


    @Override
    protected String getUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("?pid=").append(getEncodedParameter(fileName));
        return buffer.toString();
    }
}
