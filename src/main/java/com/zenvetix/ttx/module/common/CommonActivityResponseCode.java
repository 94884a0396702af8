package com.zenvetix.ttx.module.common;

/**
 * Unified definition of activity response code.
 */
public interface CommonActivityResponseCode {
    /**
     * the request activity finished all flow successfully.
     */
    public int RESULT_FLOW_RESET = 1000001;
    /**
     * delete feed at text moment detail page response result.
     */
    public int RESULT_DELETE_SUCCESS_FROM_TEXT_MOMENT_DETAIL = 1000002;
}
