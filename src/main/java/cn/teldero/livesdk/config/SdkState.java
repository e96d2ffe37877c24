package cn.teldero.livesdk.config;

public class SdkState {
    public boolean hideUiNavigation;
    public boolean runOnDevice;
    public boolean runIntermodal;
    public int runtimeEnv;
    private static final SdkState INSTANCE = new SdkState();

    private SdkState() {
    }

    public static SdkState instance() {
        return INSTANCE;
    }
}
