/*
 * Abstract base holding send-tracking state: a status from the four STATUS constants, the last
 * send time and a failed-send count. Setters store any value unchecked. A new instance starts at
 * zero in all three, which is STATUS_NOT_SEND.
 */
package com.fenvovel.ttx.data;

public abstract class TTXTransferObject {
    public final static int STATUS_NOT_SEND = 0;

    public final static int STATUS_SENDING = 1;

    public final static int STATUS_SEND_SUCCESS = 2;

    public final static int STATUS_SEND_FAIL = 3;

    private int status;

    private long lastSendTime;

    private int countOfSendFailed;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public int getCountOfSendFailed() {
        return countOfSendFailed;
    }

    public void setCountOfSendFailed(int countOfSendFailed) {
        this.countOfSendFailed = countOfSendFailed;
    }

}
