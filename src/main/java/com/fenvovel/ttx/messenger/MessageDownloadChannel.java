/*
 * Keeps one long-polling HTTP connection to the server and turns its framed byte stream into
 * messages for registered listeners. Notifications from TNMessageCenter drive it through update:
 * login calls openChannel, which starts a Worker thread or wakes a waiting one, while logout and
 * bad token call closeChannel. Each Worker loops while an SSO token exists and its generation is
 * current. In each round it opens the connection, reads length-prefixed frames through
 * handldInputStream and the read helpers, and hands parsed maps to handleMessage. Between rounds
 * it waits on connectionLock, 15 seconds in the foreground or two minutes while paused, counted
 * from the start of the last request.
 */
package com.fenvovel.ttx.messenger;

import android.util.Log;

import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.network.TNNetworkConfig;
import com.fenvovel.ttx.network.request.DefaultHttpParams;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class MessageDownloadChannel implements Observer{
    
    public static String TARGET_URL = "";
    
    private static long WAIT_INTERVAL_SHORT = 15 * 1000; //short interval when app on front-sight
    private static long WAIT_INTERVAL_LONG = 2 * 60 * 1000; //long interval when app switched to background
    private static long WAIT_SLEEP_INTEVEL = 5 * 1000; //will try to check paused status after this period
    
    private static final int READ_CHUNK_SIZE = 512; //buffer grows with the data actually received
    
    /**
     * Connection of the latest request, kept so closeChannel can disconnect it and abort a
     * blocking read.
     */
    private HttpURLConnection httpConnection;
   
    /**
     * A set, so adding the same listener twice returns false; MessengerSession counts active
     * sessions from that return value.
     */
    private Set<IMessageDownloadListener> messageDownloadListeners = new HashSet<IMessageDownloadListener>();
   
    private static MessageDownloadChannel instance;
    
    /**
     * Optional gate checked after a 200 response; when it returns false the response body is not
     * read for that round.
     */
    private IMessageRequestControl messageRequestControl;

    private boolean isChanelThreadRunning;
    
    /**
     * Bumped by closeChannel; each Worker captures the value at creation and stops once it
     * differs, so a worker from an earlier open cannot outlive a close and reopen.
     */
    private int channelGeneration;
    
    /**
     * Monitor the Worker waits on between requests; openChannel and the resume notification call
     * notifyAll on it so the worker rechecks its wait condition early.
     */
    private Object connectionLock = new Object();
    
    /**
     * Local clock minus server clock in milliseconds, as last reported by a status -1 frame; zero
     * until one arrives.
     */
    private long messageDelayTime;
    
    private boolean isPaused; //app is paused or not
    
    /**
     * Registers for the five notifications handled in update, so the singleton reacts to login
     * state and activity visibility as soon as it exists.
     */
    private MessageDownloadChannel(){
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.login");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.logout");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badToken");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.activityPaused");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.activityResumed");
    }
    
    public static MessageDownloadChannel getInstance(){
        if(instance == null){
            instance = new MessageDownloadChannel();
        }
        return instance;
    }
    
   
    
    public boolean addListener(IMessageDownloadListener listener){
        return this.messageDownloadListeners.add(listener);
    }
    
    public boolean removeListener(IMessageDownloadListener listener){
        return this.messageDownloadListeners.remove(listener);
    }
    
    public void setMessageRequestControl(IMessageRequestControl control){
        this.messageRequestControl = control;
    }
    
    /**
     * Starts a Worker when none is running, otherwise wakes the existing one. The Worker captures
     * channelGeneration inside this synchronized method, and isCurrentWorker uses the same
     * monitor, so the new thread's first loop check waits until the running flag below is set.
     */
    public synchronized void openChannel(){
        if(isClosed()){
            Thread t = new Thread(new Worker());
            t.start();
        }else{
            synchronized(connectionLock) {
                connectionLock.notifyAll();
            }
        }
        this.isChanelThreadRunning = true;
    }

    
    private synchronized boolean isClosed(){
        return !isChanelThreadRunning;
    }
    
    private synchronized boolean isCurrentWorker(int generation){
        return isChanelThreadRunning && generation == channelGeneration;
    }
    
    private synchronized void closeChannel(){
        if(!isClosed()){
            // Incrementing before the try means the running Worker fails isCurrentWorker on its
            // next check even if the disconnect below throws.
            channelGeneration++;
            try {
                isChanelThreadRunning = false;
                // Disconnecting aborts any read blocked in handldInputStream, ending the current
                // round so the Worker reaches its loop check.
                httpConnection.disconnect();
                httpConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * The Worker keeps reconnecting only while an SSO token is present.
     */
    private boolean shouldReconnect(){
        return TNNetworkConfig.getInstance().getSsoToken() != null;
    }
    
    /**
     * A body starting with '[' is parsed as an array of maps, each handled in order; anything else
     * is parsed as a single map. Parse errors are printed and the frame is dropped.
     */
    private void notifyMessageReturn(String message){
        try {
            if(message.startsWith("[")){
                Map[] mappers = JsonSerializer.getInstance().fromJsonString(message.trim(), Map[].class);
                for(Map mapper: mappers){
                    handleMessage(mapper);
                }
            }else{
                Map mapper = JsonSerializer.getInstance().fromJsonString(message.trim(), Map.class);
                handleMessage(mapper);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private void handleMessage(Map mapper){
        if(mapper != null){
            try{
                if (mapper.containsKey("status")) {
                    if ("-1".equals(mapper.get("status"))) {
                        // status -1 carries the server time, used to compute the delay
                        try{
                            Object serverTimeObject = mapper.get("message");
                            if(serverTimeObject instanceof String){
                                long time = Long.parseLong((String)serverTimeObject);
                                // Example: local time 1,000,005,000 and server time 1,000,000,000
                                // give a delay of 5,000 ms; a non-numeric value is ignored and the
                                // previous delay is kept.
                                this.messageDelayTime = System.currentTimeMillis() - time;
                            }
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
                
                MessageBean messageBean = JsonSerializer.getInstance().fromJsonMapper(mapper, MessageBean.class);
                // Listeners are copied before dispatch so one that adds or removes listeners from
                // its callback does not disturb iteration over the set.
                List<IMessageDownloadListener> tmpArray = new ArrayList<IMessageDownloadListener>();
                tmpArray.addAll(messageDownloadListeners);
                if(messageBean != null){
                    Message msg = new Message(messageBean);
                    for(IMessageDownloadListener listener : tmpArray){
                        listener.onMessageComes(msg);
                    }
                    
                }
                
                
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs the request, read and wait cycle on its own thread; several Workers can coexist briefly
     * after a close and reopen, but only the one whose generation matches keeps looping.
     */
    class Worker implements Runnable {
        
        private final int generation = channelGeneration;
        
        @Override
        public void run() {
            while (shouldReconnect() && isCurrentWorker(generation)) {
                
                long requestStartTime = System.currentTimeMillis();
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(TARGET_URL + "?" + DefaultHttpParams.getTokenParameters()+"&gz=1");
                    
                    Proxy proxy = getCurrentProxy();
                    if (proxy != null) {
                        connection = (HttpURLConnection)url.openConnection(proxy);
                        Log.w("TTX", "message download channel openwith proxy " + proxy.toString());
                    } else {
                        connection = (HttpURLConnection)url.openConnection();
                    }
                
                    // Published before the response is requested, so a close during a blocked
                    // connect or read can abort it.
                    httpConnection = connection;
                    // Only a connect timeout is set, so reading the body blocks until the server
                    // ends the stream or closeChannel disconnects it.
                    httpConnection.setConnectTimeout(1000 * 10);
                    int respCode = httpConnection.getResponseCode();
                    // 405 and 406 post the bad-token notification, which update handles by closing
                    // the channel; once that close has happened, the loop stops at its next check
                    // instead of retrying.
                    if(respCode == 406 || respCode == 405){
                        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.badToken", null);
                        throw new RuntimeException("Token invalid.");
                    }else if(respCode != 200){
                        throw new RuntimeException("other network error.");
                    }
                    IMessageRequestControl requestControl = messageRequestControl;
                    // True when no control is set or the control approves; a refusal skips reading
                    // the body, and the connection is still disconnected in finally.
                    if( requestControl == null || requestControl != null && requestControl.prepareMessageDownloadRequest()){
                        Log.d("TTX", "response message from server : " +  httpConnection.getResponseMessage());
                        InputStream inputStream = connection.getInputStream();
                        // handldInputStream never returns normally, so each round ends through the
                        // catch below.
                        handldInputStream(inputStream);
                        inputStream.close();
                    }
                    
                } catch (Throwable e) {
                    // Every failure, including the server ending the stream, lands here and leads
                    // to the wait and a new attempt.
                    Log.d("TTX", "IM channel closed, should do reconnection." + e.getMessage());
                } finally {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Waits in 5-second slices until the full interval has passed since the request
                // began; the do-while waits at least once even when the request outlasted the
                // interval. A notifyAll only makes the loop recheck sooner: after 40 seconds
                // paused, a resume switches the interval to 15 seconds and the loop exits at once.
                synchronized (connectionLock) {
                    do {
                        try {
                            connectionLock.wait(WAIT_SLEEP_INTEVEL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (System.currentTimeMillis() - requestStartTime < getWaitInterval());
                }

            }
        }
    }
    
    /**
     * Returns an HTTP proxy only on a WAP connection without WiFi, and only when the configured
     * value parses into exactly host and port; otherwise null means a direct connection. A
     * non-numeric port throws, which the Worker treats like any failed round.
     */
    private Proxy getCurrentProxy() {
        if (HandsetUtil.getInstance().isWapConnection() && !HandsetUtil.getInstance().isWiFiConnected()) {
            String proxyHostAndPort = HandsetUtil.getInstance().getWapProxy();
            String[] proxyParams =  HandsetUtil.parseHostAndPort(proxyHostAndPort);
            if (proxyParams != null && proxyParams.length == 2) {
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyParams[0], Integer.parseInt(proxyParams[1])));
            }
        }
        return null;
    }
    
    // each frame: 4-byte length, 1-byte encoding type (0 plain, 1 gzip), then the content
    private void handldInputStream(InputStream inputStream) throws Exception{

        // Reads frames until a read throws, typically when the stream ends before a length prefix.
        while(true){
            byte[] lengthData = readByte(inputStream, 4);
            int length =  byteArrayToInt(lengthData);
            // A zero length, or one with the top bit set and so negative, skips the frame body and
            // the next prefix is read.
            if(length > 0){
                byte[] encodingType = readByte(inputStream, 1);
                // Type 0 is read as-is and type 1 is inflated; for any other value no content is
                // read.
                int type = byteArrayToInt(encodingType);
                byte[] content = null;
                if(type == 0){
                    content = readByte(inputStream, length);
                }else if(type == 1){
                    content = readGZipByte(inputStream, length);
                }
                if(content != null && content.length > 0){
                    String json = new String(content, "UTF-8");
                    notifyMessageReturn(json.trim());
                }
            }
        }
    }
    
    /**
     * Reads exactly the compressed frame from the connection first, then inflates it from memory,
     * so the gzip reader never reads past its own frame.
     */
    private byte[] readGZipByte(InputStream in, int length) throws Exception {
    	ByteArrayOutputStream outputStream = null;
    	try {
    		outputStream = new ByteArrayOutputStream();
    		byte[] compressed = readByte(in, length);
    		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed), Math.min(length, READ_CHUNK_SIZE));
    		byte[] data = new byte[READ_CHUNK_SIZE];
			int n;
			while ((n = gzip.read(data)) != -1) {
				outputStream.write(data, 0, n);
			}
			// n is always -1 after the loop, so this throws exactly when the frame inflated to
			// zero bytes.
			if (outputStream.size() == 0 && n == -1) {
				throw new RuntimeException("read nothing, input stream is terminate");
			}
			return outputStream.toByteArray();
    	} finally {
    		if (outputStream != null) {
    			try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    
    /**
     * Reads up to length bytes in chunks of at most 512; for example, 1,300 bytes are requested as
     * at most 512, 512 and 276. If the stream ends partway, the shorter array is returned; it
     * throws only when the stream ended before any byte was read.
     */
    private byte[] readByte(InputStream inputStream, int length) throws Exception{
        int leftLength = length;
        int chunkSize = Math.min(length, READ_CHUNK_SIZE);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(chunkSize);
        byte[] buffer = new byte[chunkSize];
        int n = 0;
        while(leftLength > 0){
            n = inputStream.read(buffer, 0, Math.min(leftLength, buffer.length));
            if(n == -1){
                break;
            }else{
                outputStream.write(buffer, 0, n);
                leftLength -= n;
            }
        }
        if(outputStream.size() == 0 && n == -1){
            throw new RuntimeException("read nothing, input stream is terminate");
        }
        return outputStream.toByteArray();
    }
    
    /**
     * Combines bytes big-endian, and masking with 0xFF stops sign extension; for example, 00 00 01
     * 2C gives 300.
     */
    private int byteArrayToInt(byte[] data){
        int n = 0;
        for(int i = 0; i < data.length; i++){
            n <<= 8;
            n |= data[i] & 0xFF;
        }
        return n;
    }
    
    /**
     * Read by the Worker on each wait check, so a pause or resume changes the current wait without
     * restarting it.
     */
    private long getWaitInterval() {
        return isPaused ? WAIT_INTERVAL_LONG : WAIT_INTERVAL_SHORT;
    }
    
    public long getMessgeDelayTime(){
        return this.messageDelayTime;
    }

    /**
     * Asked once per 200 response before the body is read.
     */
    public interface IMessageRequestControl{
        boolean prepareMessageDownloadRequest();
    }
    
    
    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof TNMessageCenter.ITnNotification){
            TNMessageCenter.ITnNotification notify = (TNMessageCenter.ITnNotification)data;
            if("ttx.notification.badToken".equals(notify.getName()) || "ttx.notification.logout".equals(notify.getName())){
                // Logout and bad token both stop the current Worker; login starts a new one or
                // wakes the existing one.
                closeChannel();
            }else if("ttx.notification.login".equals(notify.getName())){
                openChannel();
            } else if ("ttx.notification.activityPaused".equals(notify.getName())) {
                isPaused = true;
            } else if ("ttx.notification.activityResumed".equals(notify.getName())) {
                isPaused = false;
                try {
                    // Wakes a waiting Worker so it rechecks elapsed time against the now shorter
                    // foreground interval.
                    synchronized(connectionLock) {
                        connectionLock.notifyAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
