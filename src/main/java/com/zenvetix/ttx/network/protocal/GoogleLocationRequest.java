/*
 * Builds a JSON POST body for a location lookup, with the payload chosen by constructor. The three
 * payloads are a GSM serving cell plus neighbours, a CDMA serving cell plus neighbours, or the
 * connected Wi-Fi access point plus scan results. Each constructor fills one JSONObject with the
 * shared header fields, gathers entries into a JSONArray and stores the serialized text as
 * postData. The target is a fixed absolute URL returned by getUrl. An exception while building is
 * printed, and that constructor then does not assign postData.
 */
package com.zenvetix.ttx.network.protocal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zenvetix.ttx.network.HttpPostRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *<b> General Google Location API Request </b>
 */
public class GoogleLocationRequest extends HttpPostRequest
{

	/**
	 * GSM variant. The caller supplies mcc and mnc, and both are copied into every tower entry,
	 * neighbours included.
	 */
	public GoogleLocationRequest(GsmCellLocation gcl, List<NeighboringCellInfo> cellInfo, int mcc, int mnc)
	{
		try
		{
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);

			JSONArray array = new JSONArray();
			// The serving cell is added first when present. A null gcl simply omits it, so the
			// array may hold only neighbours or be empty.
			if (gcl != null)
			{
				JSONObject data = new JSONObject();
				data.put("cell_id", gcl.getCid());
				data.put("location_area_code", gcl.getLac());
				data.put("mobile_country_code", mcc);
				data.put("mobile_network_code", mnc);
				array.put(data);
			}

			// Each neighbour gives one entry from its getCid and getLac values; for example, a
			// serving cell plus two neighbours yields three entries.
			if (cellInfo != null)
			{
				int count = cellInfo.size();
				for (int i = 0; i < count; i++)
				{
					JSONObject data = new JSONObject();
					data.put("cell_id", cellInfo.get(i).getCid());
					data.put("location_area_code", cellInfo.get(i).getLac());
					data.put("mobile_country_code", mcc);
					data.put("mobile_network_code", mnc);
					array.put(data);
				}
			}
			holder.put("cell_towers", array);
			// The whole object is serialized once; getBytes uses the platform default charset.
			postData = holder.toString().getBytes();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * CDMA variant. The network code comes from the system id, the cell id from the base station
	 * id and the area code from the network id. mcc and mnc are also sent as the home codes, with
	 * radio_type set to cdma.
	 */
	public GoogleLocationRequest(CdmaCellLocation ccl, List<NeighboringCellInfo> cellInfo, int mcc)
	{
		try
		{
			int mnc = ccl.getSystemId();
			int cid = ccl.getBaseStationId();
			int lac = ccl.getNetworkId();

			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("home_mobile_country_code", mcc);
			holder.put("home_mobile_network_code", mnc);
			holder.put("radio_type", "cdma");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);

			JSONArray array = new JSONArray();
			if (ccl != null)
			{
				JSONObject data = new JSONObject();
				data.put("cell_id", cid);
				data.put("location_area_code", lac);
				data.put("mobile_country_code", mcc);
				data.put("mobile_network_code", mnc);
				// Age, signal strength and timing advance are fixed values written into the
				// serving entry, not read from ccl.
				data.put("age", 0);
				data.put("signal_strength", 60);
				data.put("timing_advance", 5555);
				array.put(data);
			}

			// Neighbour entries reuse the serving cell's mcc and mnc and carry no age, signal or
			// timing fields.
			if (cellInfo != null)
			{
				int count = cellInfo.size();
				for (int i = 0; i < count; i++)
				{
					JSONObject data = new JSONObject();
					data.put("cell_id", cellInfo.get(i).getCid());
					data.put("location_area_code", cellInfo.get(i).getLac());
					data.put("mobile_country_code", mcc);
					data.put("mobile_network_code", mnc);
					array.put(data);
				}
			}
			holder.put("cell_towers", array);
			postData = holder.toString().getBytes();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wi-Fi variant. The connected access point contributes its MAC address and RSSI, and each
	 * scan result contributes its BSSID and level.
	 */
	public GoogleLocationRequest(WifiInfo wifiInfo, List<ScanResult> scanResult)
	{
		try
		{
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);

			JSONArray array = new JSONArray();
			if (wifiInfo != null)
			{
				JSONObject data = new JSONObject();
				data.put("mac_address", wifiInfo.getMacAddress());
				data.put("signal_strength", wifiInfo.getRssi());
				array.put(data);

			}

			// A null scanResult adds no entries; with a null wifiInfo as well, the wifi_towers
			// array is empty.
			if (scanResult != null)
			{
				int count = scanResult.size();
				for (int i = 0; i < count; i++)
				{
					JSONObject data = new JSONObject();
					data.put("mac_address", scanResult.get(i).BSSID);
					data.put("signal_strength", scanResult.get(i).level);
					array.put(data);
				}
			}
			// Entries go under wifi_towers instead of cell_towers, so this body carries no cell
			// data.
			holder.put("wifi_towers", array);
			postData = holder.toString().getBytes();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getContentType()
	{
		return "";
	}

	@Override
	public String getSubUrl()
	{
		return "";
	}

	@Override
	protected String getUrl()
	{
		// The URL is a fixed absolute address and uses neither getBaseUrl nor getSubUrl.
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://www.google.com/loc/json");
		return buffer.toString();
	}

}
