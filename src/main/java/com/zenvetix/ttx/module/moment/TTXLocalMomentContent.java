/*
 * Wraps the single text value a moment carries. It is a plain holder with no checks, so setData
 * stores null or an empty string unchanged.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;

/**
 * The text of a moment kept on the device until it is posted. The data is the text as typed; an
 * image-only moment gets an empty string. The send status comes from TTXTransferObject.
 */
public class TTXLocalMomentContent extends TTXTransferObject {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
