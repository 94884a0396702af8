/*
 * Builds the POST body for an SMS invitation sent to several contacts at once. The contacts'
 * mobile numbers are joined by commas into one pids value, which is passed through
 * getEncodedParameter.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

import java.util.List;

public class OnekeyInviteRequest extends HttpPostRequest {

    public OnekeyInviteRequest(List<AddressBook> noJoinContacts) {
        new DefaultHttpParams();
        StringBuffer sb = new StringBuffer();
        // For a null or empty list, no pids key is written and postData is zero bytes.
        if (noJoinContacts != null && noJoinContacts.size() > 0) {
            sb.append("pids=");
            String tempNum = "";
            for (AddressBook noJoinContact : noJoinContacts) {
                // The contact equal to the last list element is appended at the end, and each
                // other mobile is prepended with a comma. For contacts A, B, C this gives "A,"
                // then "B,A," and finally "B,A,C".
                if (noJoinContact
                        .equals(noJoinContacts.get(noJoinContacts.size() - 1)))
                    tempNum += noJoinContact.getMobile();
                else
                    tempNum = noJoinContact.getMobile() + "," + tempNum;
            }
            sb.append(getEncodedParameter(tempNum));
        }
        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/smsInvitation";
    }
}
