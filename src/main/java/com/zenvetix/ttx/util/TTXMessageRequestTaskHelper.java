/*
 * Runs three repeating polls through TimerUtil, one each for inner, remind and invite messages.
 * Each TimerTask is kept in a static field so a later start or stop can cancel it.
 * startRequestLoop cancels any earlier tasks before scheduling new ones, so calling it again does
 * not leave duplicate polls running; stopRequestLoop only cancels.
 */
package com.zenvetix.ttx.util;

import android.os.Looper;

import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;

import java.util.TimerTask;

public class TTXMessageRequestTaskHelper {

    private static TimerTask timerTaskRemind;
    private static TimerTask timerTaskInner;
    private static TimerTask timerTaskInvite;
    private static final long NOTIFY_INTERVEL_INVITE = 60 * 1000;
    private static final long NOTIFY_INTERVEL_REMIND = 30 * 1000;
    private static final long NOTIFY_INTERVEL_INNER_MESSAGE = 3 * 60 * 1000;

    /**
     * run request message task, using {@link Looper}
     */
    public static void startRequestLoop() {
        // Cancelling the earlier task stops its repeats before the field is replaced.
        if (timerTaskInner != null) {
            timerTaskInner.cancel();
        }
        timerTaskInner = new TimerTask() {

            @Override
            public void run() {
                try {
                    // A looper is prepared only when the running thread has none, since
                    // Looper.prepare throws if the thread already has one.
                    if(Looper.myLooper()==null){
                        Looper.prepare();
                    }
                    TTXInnerMsgManager.getInstance().queryInnerMessage(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The first inner-message query runs at once, then repeats every 180000 ms, which is 3
        // minutes.
        TimerUtil.schedule(timerTaskInner, 0, NOTIFY_INTERVEL_INNER_MESSAGE);

        if (timerTaskRemind != null) {
            timerTaskRemind.cancel();
        }
        timerTaskRemind = new TimerTask() {

            @Override
            public void run() {
                try {
                    if(Looper.myLooper()==null){
                        Looper.prepare();
                    }
                    TTXRemindMsgManager.getInstance().queryRemindMessage(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first remind query runs at once, then repeats every 30000 ms.
        TimerUtil.schedule(timerTaskRemind, 0, NOTIFY_INTERVEL_REMIND);

        if (timerTaskInvite != null) {
            timerTaskInvite.cancel();
        }
        timerTaskInvite = new TimerTask() {
            
            @Override
            public void run() {
                try{
                if(Looper.myLooper()==null){
                    Looper.prepare();
                    
                }
                TTXInviteMsgManager.getInstance().queryInviteMsg();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        // The invite poll waits 5000 ms before its first run, then repeats every 60000 ms.
        TimerUtil.schedule(timerTaskInvite, 5000, NOTIFY_INTERVEL_INVITE);
    }

    public static void stopRequestLoop() {
        // Cancelled tasks stay in the fields. Cancelling one again later has no effect, and
        // startRequestLoop replaces it.
        if (timerTaskInner != null) {
            timerTaskInner.cancel();
        }
        if (timerTaskRemind != null) {
            timerTaskRemind.cancel();
        }
        if (timerTaskInvite != null) {
            timerTaskInvite.cancel();
        }
    }

}
