package cn.teldero.livesdk.config;

public interface IWMLiveConfig {
    public String value(String var1);

    public void deploy(String var1, String var2);
}
