/*
 * Builds a POST to /relationship/cancelFriend with the friend's numeric id as the only form field.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class CancelFriendRequest extends HttpPostRequest{
	
	public CancelFriendRequest(long friendId){
		super();
		StringBuffer postParams = new StringBuffer();
		postParams.append("id=").append(getEncodedParameter(""+friendId));
		// The bytes use the platform default charset.
		postData = postParams.toString().getBytes();
	}
	@Override
	public String getSubUrl() {
		return "/relationship/cancelFriend";
	}
	
	
	
}
