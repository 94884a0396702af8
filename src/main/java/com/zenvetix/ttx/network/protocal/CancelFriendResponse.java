/*
 * Parses the reply to a cancel-friend call into a RelationResponseBean when the HTTP status is
 * 200. Other statuses leave it null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.RelationResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CancelFriendResponse {

	RelationResponseBean relationResponse;
	
	public CancelFriendResponse(HttpResponse httpResponse){
		switch(httpResponse.getStatus()){
		case 200:
			relationResponse = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), RelationResponseBean.class);
			break;
		}
		
	}
	/**
	 * Callers get null for any non-200 status.
	 */
	public RelationResponseBean getRelationResponse(){
		return relationResponse;
	}
	
}
