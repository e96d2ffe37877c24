package cn.teldero.livesdk.config;

/**
 * Process-wide state flags of the live SDK, filled in during initialisation.
 */
public class SdkState {
    private static final SdkState INSTANCE = new SdkState();

    /** Whether the SDK's popups and dialogs hide the system bars. */
    public boolean hideUiNavigation;
    /** True once the emulator check has found a real device. */
    public boolean runOnDevice;
    /** The "intermodal" flag from the init response. */
    public boolean runIntermodal;
    /** Code of the host game engine, set by HostViewHelper. */
    public int runtimeEnv;

    private SdkState() {
    }

    public static SdkState instance() {
        return INSTANCE;
    }
}
