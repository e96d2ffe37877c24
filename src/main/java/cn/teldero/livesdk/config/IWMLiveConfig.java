package cn.teldero.livesdk.config;

/**
 * String key/value configuration store (see Config and WMLiveDanmakuConfig).
 */
public interface IWMLiveConfig {
    String value(String conf);

    void deploy(String conf, String value);
}
