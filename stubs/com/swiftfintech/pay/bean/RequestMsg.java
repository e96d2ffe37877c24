// Stand-in for the SwiftPass (WFT) pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.swiftfintech.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String appId;
    private String miniProgramId;
    private int miniProgramType;
    private String isBack;
    private String tradeType;
    private String pathVersion;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setPathVersion(String pathVersion) {
        this.pathVersion = pathVersion;
    }

    public String getTokenId() {
        return this.tokenId;
    }
}
