/*
 * Fixed values of the live SDK. HOST_MODE is the base URL of the live API; HttpHelper appends the
 * endpoint path to it. Requests go out on the SDK's shared HTTP client, which routes the host when
 * a stand-in server is set (see OkHttpManager.route).
 */
package cn.teldero.livesdk.config;

public class Constant {

    private Constant() {}

    public static final String HOST_MODE = "https://live-sdk.example/";
}
