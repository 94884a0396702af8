/*
 * Account creation counts as successful only when the base response reports success and its error
 * code equals 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class CreateAccountResponse extends BaseServerResponse
{

    private boolean createAccountSucced = false;

    public CreateAccountResponse(HttpResponse resposne)
    {
        super(resposne);
        // Evaluated once, after the superclass constructor has set isSucced.
        createAccountSucced = isSucced && (getErrorCode() == 1);
    }

    public boolean isCreateAccountSucced()
    {
        return createAccountSucced;
    }

}
