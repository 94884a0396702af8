/*
 * Loads the list of selectable servers from the server_config.xml asset and keeps track of which
 * one is currently selected. initializeConfig has to run first: it sets the context, parses the
 * XML with the inner SAX handler, and then restores the id saved in shared preferences. The
 * handler is the single shared state, holding both the parsed server list and the selected id.
 * selectServer changes that id and persists it, and getServer resolves it to a TTXServer, whose
 * URLs are built from the XML attributes.
 */
package com.zenvetix.ttx.app.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvovel.ttx.log.ClientLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Can load configuration from asset/server_config.xml , and find all the settings for server url, 
 * including app, media, im and cloud.
 */
public class ConfigurationManager {
    
    /**
     * Name of the preferences file and the key under it that remember the chosen server id across
     * launches.
     */
    private static final String SERVER_INDEX_FILE_NAME = "server_id";
    private static final String PREF_KEY_SERVER_INDEX = "server_select_index";
    
    /**
     * Created eagerly, but context stays null until initializeConfig runs, so selectServer before
     * that call dereferences null.
     */
    private static ConfigurationManager managerInstance = new ConfigurationManager();
    private Context context;
    /**
     * Filled by every parse and queried by all the selection methods, so the list and the selected
     * id live only here.
     */
    private ServerParseHandler handler = new ServerParseHandler();
    
    /**
     * whether the score feature is open.
     */
    private boolean isOpen;

    private ConfigurationManager() {}
    
    public static ConfigurationManager getInstance(){
        return managerInstance;
    }
    
    /**
     * The saved id defaults to the XML default, and setSelect ignores ids that are not in the
     * parsed list. For example, with servers 0, 1 and 2, XML default 1 and a saved 5, the
     * selection stays 1.
     */
    public void initializeConfig(Context con){
        this.context = con;
        parseForServer(context);
        SharedPreferences sharePref = con.getSharedPreferences(SERVER_INDEX_FILE_NAME, Context.MODE_PRIVATE);
        int defaultSelect = sharePref.getInt(PREF_KEY_SERVER_INDEX, handler.getCurrentSelect().getId());
        handler.setSelect(defaultSelect);
    }
    
    public int getCurrentSelectId(){
        return handler.getCurrentSelect().getId();
    }
    
    /**
     * Persists the id only when it matched a parsed server; unknown ids change neither the
     * selection nor the preferences.
     */
    public void selectServer( int serverId){
        if (handler.setSelect(serverId)) {
            SharedPreferences sharePref = context.getSharedPreferences(SERVER_INDEX_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePref.edit();
            editor.putInt(PREF_KEY_SERVER_INDEX, serverId);
            editor.commit();
        }
    }
    
    /**
     * Returns the handler's own list object, which the next parse clears and refills.
     */
    public List<TTXServer> getServerList(){
        return handler.serverList;
    }
    
    public TTXServer getServer(){
        return handler.getCurrentSelect();
    }
    
    /**
     * Any parse or IO failure is only printed, which leaves whatever servers were added before the
     * failure. The returned server is not used by initializeConfig.
     */
    private TTXServer parseForServer(Context con){
        InputStream inputStream = null;
        TTXServer result = null; 
        try{
            inputStream = con.getAssets().open("server_config.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness SAX fills localName, which startElement compares against
            // the tag names.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            
            // Clearing first keeps a repeated initializeConfig from appending duplicate servers.
            handler.serverList.clear();
            reader.setContentHandler(handler);
            
            reader.parse(new InputSource(inputStream));
            result = handler.getCurrentSelect();
            
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * The root server_list element supplies the default id, and each server element becomes one
     * TTXServer in document order.
     */
    private class ServerParseHandler extends DefaultHandler {
        public static final String TAG_SERVER_CONFIG = "server_list";
        public static final String TAG_SERVER = "server";
        public static final String ATTR_DEFAULT_SELECT = "default_select_id";
        public static final String ATTR_SERVER_NAME = "name";
        public static final String ATTR_SERVER_ID = "id";
        public static final String ATTR_SERVER_APP_HOST = "app_host";
        public static final String ATTR_SERVER_APP_PORT = "app_port";
        public static final String ATTR_SERVER_MEDIA_HOST = "media_host";
        public static final String ATTR_SERVER_MEDIA_PORT = "media_port";
        public static final String ATTR_SERVER_CLOUD_HOST = "cloud_host";
        public static final String ATTR_SERVER_CLOUD_PORT = "cloud_port";
        public static final String ATTR_SERVER_WEB_SITE = "website";
        
        private List<TTXServer> serverList = new ArrayList<ConfigurationManager.TTXServer>();
        /**
         * -1 means nothing is selected until the root element's default_select_id has been read.
         */
        private int defaultSelectId = -1;
        
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            if (TAG_SERVER_CONFIG.equals(localName)) {
                // A missing or non-numeric default_select_id throws NumberFormatException, which
                // aborts the whole parse in parseForServer.
                setDefaultSelectId(Integer.parseInt(attributes.getValue(ATTR_DEFAULT_SELECT)));
            }else if (TAG_SERVER.equals(localName)) {
                serverList.add( new TTXServer(attributes));
            }
        }

        /**
         * Does a linear search by id and returns true only on a match. The selected id and the
         * logging flag change only on a match.
         */
        public boolean setSelect(int id){
            boolean selected = false;
            
            for (TTXServer tts : serverList) {
                if (tts.getId() == id) {
                    setDefaultSelectId(id);
                    selected = true;
                    break;
                }
            }
            
            return selected;
        }
        
        /**
         * Returns null when no server carries the selected id, for example before any parse, when
         * the id is still -1.
         */
        public TTXServer getCurrentSelect(){
            TTXServer result = null;
            for(TTXServer server : serverList){
                if(server.getId() == defaultSelectId){
                    result = server;
                    break;
                }
            }
            return result;
        }
        
        /**
         * Every selection change goes through here, including the XML default, so the logger flag
         * always follows the current selection.
         */
        private void setDefaultSelectId(int value){
            this.defaultSelectId = value;
            
            // client logging is enabled only for server 0.
            ClientLogger.isEnabled = (defaultSelectId == 0 ? true : false);
        }
    }
    
    public void setScoreOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Built only by the handler's constructor call. As a non-static inner class, each instance
     * belongs to the enclosing manager.
     */
    public final class TTXServer {
        /**
         * These initial URLs are always replaced in the constructor, which assigns all five
         * fields.
         */
        private String baseAppUrl =  "http://app.staging.example:80/ttx/service";
        private String mediaServerUrl = "http://media.staging.example:80/ttx/server";
        private String webSite = "http://www.website.example";
        private String imServiceUrl ="http://app.staging.example:80/ttx/imService";
        private String cloudServiceUrl = "http://app.staging.example:80//ttxfav/service";
        private int id;
        private String name;

        private TTXServer(Attributes config){
            String app_host = config.getValue(ServerParseHandler.ATTR_SERVER_APP_HOST);
            String app_port = config.getValue(ServerParseHandler.ATTR_SERVER_APP_PORT);
            String media_host = config.getValue(ServerParseHandler.ATTR_SERVER_MEDIA_HOST);
            String media_port = config.getValue(ServerParseHandler.ATTR_SERVER_MEDIA_PORT);
            String cloud_host = config.getValue(ServerParseHandler.ATTR_SERVER_CLOUD_HOST);
            String cloud_port = config.getValue(ServerParseHandler.ATTR_SERVER_CLOUD_PORT);
            this.webSite = config.getValue(ServerParseHandler.ATTR_SERVER_WEB_SITE);
            String baseFormat = "http://%1$s:%2$s/ttx/service";
            
            baseAppUrl = String.format(baseFormat, app_host, app_port);
            String mediaFormat = "http://%1$s:%2$s/tnws/services/MediaService/view/tnimages/avatar";
            mediaServerUrl = String.format(mediaFormat, media_host, media_port);
            String imFormat = "http://%1$s:%2$s/ttx/imService";
            imServiceUrl = String.format(imFormat, app_host, app_port);
            String cloudFormat = "http://%1$s:%2$s/ttxfav/service";
            cloudServiceUrl = String.format(cloudFormat, cloud_host, cloud_port);
            
            this.name = config.getValue(ServerParseHandler.ATTR_SERVER_NAME);
            // The id attribute is required; without it parseInt throws and the parse stops at this
            // server.
            this.id = Integer.parseInt(config.getValue(ServerParseHandler.ATTR_SERVER_ID));
        }
        
        public String getAppBaseUrl(){
            return baseAppUrl;
        }
        
        public String getMediaServerUrl(){
            return mediaServerUrl;
        }
        
        public String getImServerUrl(){
            return imServiceUrl;
        }
        
        public String getCloudServerUrl(){
            return cloudServiceUrl;
        }
        
        public String getWebsite(){
            return webSite;
        }
        
        public String getName(){
            return name;
        }
        
        public int getId(){
            return id;
        }
    }
}
