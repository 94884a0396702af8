/*
 * Singleton that answers questions about the device's connectivity. initContext must be called
 * first, because every query goes through the shared context. When it is missing, the public
 * queries catch the failure and return false or null. isWapConnection combines the active
 * network's info with the preferred row in the telephony carriers provider, found through
 * getSelectedApnId. getWapProxy picks a fixed proxy from the SIM operator string, in the
 * "host:port" form that parseHostAndPort splits.
 */
package com.fenvovel.ttx.framework.handset;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class HandsetUtil {
    /**
     * Created eagerly, so every caller shares one context; the most recent initContext call wins.
     */
    private static HandsetUtil instance = new HandsetUtil();

    public static final HandsetUtil getInstance() {
        return instance;
    }

    private Context context;

    public final void initContext(Context context) {
        this.context = context;
    }

    /**
     * True whenever any active network is reported; it does not check whether that network has
     * finished connecting.
     */
    public boolean isNetworkAvailable()  {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            result = (netInfo != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only an available, connected mobile network is passed on for the APN check; Wi-Fi and other
     * types give false.
     */
    public boolean isWapConnection() {
        try {
            ConnectivityManager connectiveManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectiveManger.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return isPreferredApnWap(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the Wi-Fi network directly, whether or not it is the active network.
     */
    public boolean isWiFiConnected() {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nInfo != null && nInfo.isConnected()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Loads the preferred APN row by its id. If the active network's extra info is non-blank and
     * differs from the row's apn value, the result depends on whether that info contains "WAP".
     * For example, "abcwap" against an apn of "abcnet" gives true. Otherwise the row decides: a
     * non-blank proxy means WAP.
     */
    private boolean isPreferredApnWap(NetworkInfo currentInfo) {
        String id = getSelectedApnId();
        if (id == null) {
            return false;
        }
        String where = "_id=?";
        String[] selectionArgs = { id };
        Cursor cr = null;

        try {
            // A null cursor fails at moveToFirst; the catch below turns that into false.
            cr = context.getContentResolver().query(URI_APN_TABLE, null, where, selectionArgs, null);
            boolean ret;
            if (cr.moveToFirst()) {
                int columnIndex = cr.getColumnIndex("proxy");
                String prxoyHost = cr.getString(columnIndex);
                columnIndex = cr.getColumnIndex("apn");
                String type = cr.getString(columnIndex);

                String currentType = currentInfo.getExtraInfo();
                if (currentType != null && !"".equals(currentType.trim()) && !(currentType.equalsIgnoreCase(type))) {
                    // the active network's APN differs from the preferred one, judge by its name
                    ret = currentType.toUpperCase().contains("WAP");
                } else {
                    ret = (prxoyHost != null && !"".equals(prxoyHost.trim()));
                }

            } else {
                ret = false;
            }
            return ret;
        } catch (Exception e) {
        } finally {
            // Runs on every path, including the return inside the try, so the cursor is always
            // released.
            if (cr != null) {
                cr.close();
            }
        }
        return false;
    }

    protected static final Uri URI_APN_TABLE = Uri.parse("content://telephony/carriers");
    protected static final Uri URI_APN_PREFER = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * An empty result, denied provider access or an unset context all throw inside the try and end
     * with null.
     */
    public String getSelectedApnId() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(URI_APN_PREFER, null, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex("_id");
            return c.getString(columnIndex);
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * An operator string outside the listed values, or a missing SIM, gives null.
     */
    public String getWapProxy() {
        String proxy = null;
        try {
            String simOperator = getSimOperator();
            if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
                proxy = "10.0.0.172:80";
            } else if ("46001".equals(simOperator)) {
                proxy = "10.0.0.172:80";
            } else if ("46003".equals(simOperator)) {
                proxy = "10.0.0.200:80";
            }
        } catch (Exception e) {
        }
        return proxy;
    }

    public static final String[] parseHostAndPort(String hostAndPort) {
        String[] pArray;
        if (hostAndPort == null) {
            pArray = null;
        } else {
            pArray = new String[2];
            int sIndex = hostAndPort.indexOf(":");
            if (sIndex != -1 && sIndex != hostAndPort.length() - 1) {
                pArray[0] = hostAndPort.substring(0, sIndex);
                pArray[1] = hostAndPort.substring(sIndex + 1);
            }
        }
        return pArray;
    }

    private String getSimOperator() throws SimNotExistException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simop = tm.getSimOperator();
        // A null operator string, or one shorter than four characters, is treated as no SIM, and
        // getWapProxy catches the resulting exception.
        if (simop == null || simop.length() < 4) {
            throw new SimNotExistException();
        }
        return simop;
    }

    class SimNotExistException extends Exception {
    }

}
