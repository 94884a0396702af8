/*
 * Builds a JSON body for a server-side position lookup from the radio environment. The connected
 * access point and the scan results fill wifiTowers; the serving cell and the neighbor cells fill
 * cellTowers. getContentType marks the body as JSON. The serving cell must be read before the
 * neighbor loop, because CDMA neighbors reuse its ids.
 */
package com.zenvetix.ttx.network.protocal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTXLocationRequest extends AnonymousHttpPostRequest {

    public TTXLocationRequest(WifiInfo wifiInfo, List<ScanResult> results,
                              CellLocation cell, List<NeighboringCellInfo> neighbors, int mcc, int
                                      mnc) {
        // If any JSON step throws, the exception is swallowed and sb stays empty, so postData
        // becomes an empty byte array rather than a partial document.
        StringBuffer sb = new StringBuffer();
        try {

            JSONObject requestJson = new JSONObject();
            requestJson.put("version", "1.0.0");

            JSONArray wifiArray = new JSONArray();
            // When present, the connected access point is the first wifiTowers entry, ahead of the
            // scan results, so it may also appear again among them.
            if (wifiInfo != null) {
                JSONObject wifi = new JSONObject();
                wifi.put("mac", wifiInfo.getMacAddress());
                wifi.put("rssi", wifiInfo.getRssi());
                wifiArray.put(wifi);
            }

            if (results != null) {
                int n = results.size();

                for (int i = 0; i < n; i++) {
                    JSONObject data = new JSONObject();
                    data.put("mac", results.get(i).BSSID);
                    data.put("rssi", results.get(i).level);
                    wifiArray.put(data);
                }

            }
            requestJson.put("wifiTowers", wifiArray);

            // CDMA neighbor entries take lac and mnc from these values. With a GSM or missing
            // serving cell, both are sent as 0.
            int cdma_mnc = 0;
            int cdma_lac = 0;

            JSONArray cellArray = new JSONArray();
            if (cell != null) {
                JSONObject cellJson = new JSONObject();
                // For GSM the combined cid is split: 0x00031234 gives bsid 3 and cid 0x1234
                // (4660). mcc and mnc come from the caller.
                if (cell instanceof GsmCellLocation) {
                    GsmCellLocation gcl = (GsmCellLocation) cell;
                    cellJson.put("bsid", getBSID(gcl.getCid()));
                    cellJson.put("cid", getCID(gcl.getCid()));
                    cellJson.put("lac", gcl.getLac());
                    cellJson.put("mcc", mcc);
                    cellJson.put("mnc", mnc);
                    cellJson.put("networkType", "GSM");
                } else if (cell instanceof CdmaCellLocation) {
                    CdmaCellLocation ccl = (CdmaCellLocation) cell;
                    int bid = ccl.getBaseStationId();
                    cdma_mnc = ccl.getSystemId();
                    cdma_lac = ccl.getNetworkId();
                    cellJson.put("cid", bid);
                    cellJson.put("lac", cdma_lac);
                    cellJson.put("mcc", mcc);
                    cellJson.put("mnc", cdma_mnc);
                    cellJson.put("networkType", "CDMA");
                }

                // A cell that is neither GSM nor CDMA still adds an empty object.
                cellArray.put(cellJson);
            }

            if (neighbors != null) {

                int n = neighbors.size();

                for (int i = 0; i < n; i++) {


                    NeighboringCellInfo nCellInfo = neighbors.get(i);
                    int networkType = nCellInfo.getNetworkType();

                    JSONObject data = new JSONObject();
                    // The neighbor's type picks the layout. GPRS, EDGE and HSDPA use the GSM
                    // layout with the split cid; the four CDMA types use the serving cell's lac
                    // and mnc.
                    if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                            || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                            || networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {

                        data.put("bsid", getBSID(nCellInfo.getCid()));
                        data.put("cid", getCID(nCellInfo.getCid()));
                        data.put("lac", nCellInfo.getLac());
                        data.put("mcc", mcc);
                        data.put("mnc", mnc);
                        data.put("networkType", "GSM");
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                            || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {

                        data.put("cid", getCID(nCellInfo.getCid()));
                        data.put("lac", cdma_lac);
                        data.put("mcc", mcc);
                        data.put("mnc", cdma_mnc);
                        data.put("networkType", "CDMA");
                    }


                    // Neighbors of any other type are still added, as empty objects.
                    cellArray.put(data);
                }
            }

            requestJson.put("cellTowers", cellArray);

            sb.append(requestJson.toString());


        } catch (Exception ex) {
        }

        postData = sb.toString().getBytes();
    }

    // Cell id part (lower 16 bits) of the combined Android cid
    private int getCID(int androidCID) {

        // Java's % keeps the sign, so a cid of -1 gives -1 rather than 65535.
        int iCid = androidCID % 65536;
        return iCid;
    }

    // Base station part (upper 16 bits) of the combined Android cid
    protected int getBSID(int androidCID) {
        // >> is an arithmetic shift, so -1 stays -1.
        int bsid = androidCID >> 16;
        return bsid;
    }

    @Override
    public String getSubUrl() {
        return "/rgc/locate";
    }

    @Override
    public String getContentType() {
        // Tells the sender that the body is raw JSON rather than form fields.
        return "application/json";
    }
}
