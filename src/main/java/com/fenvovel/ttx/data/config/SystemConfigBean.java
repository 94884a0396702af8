/*
 * A plain holder for two properties; each getter returns what its setter last stored, and null
 * until a setter runs.
 */
package com.fenvovel.ttx.data.config;

/**
 * The server configuration returned by /system/config: the invite message text and the
 * configurable URLs and keys in properties.
 */
public class SystemConfigBean {

    private String inviteMessage;

    private PropertiesBean properties;

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }
}
