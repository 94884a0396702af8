/*
 * Posts account-creation fields collected in DefaultHttpParams. Email and phone are each optional
 * and are skipped when null, while the password is always added.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class CreateAccountRequest extends HttpPostRequest
{

    public CreateAccountRequest(String mail, String phone, String pass)
    {

        DefaultHttpParams params = new DefaultHttpParams();
        if (null != mail)
        {
            params.addParams("email", mail);
        }
        if (null != phone)
        {
            params.addParams("phone", phone);
        }
        params.addParams("pwd", pass);
        // The body is whatever toParameterString renders from the collected fields, converted to
        // bytes.
        postData = params.toParameterString().getBytes();
    }

    public String getSubUrl()
    {
        return "/identity/createAccount";
    }
}
