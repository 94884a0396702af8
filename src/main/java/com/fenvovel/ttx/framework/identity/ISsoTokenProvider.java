/*
 * Supplies a regular SSO token string and an anonymous one to callers.
 */
package com.fenvovel.ttx.framework.identity;

public interface ISsoTokenProvider {

    String getSsoToken();
    String getAnonymousSsoToken();
}
