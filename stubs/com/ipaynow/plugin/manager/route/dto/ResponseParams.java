// Stand-in for the ipaynow pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
