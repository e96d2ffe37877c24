/*
 * Routes integer messages from live UI modules to the embedded SDK through a single shared bridge.
 * A module receives the bridge through attachLiveModule and then calls sendMessage with a code and
 * an optional Bundle. buildAction turns each known code into a Runnable that calls the bound
 * IYZLiveEmbedded, and the Runnable runs at once or is posted to the main thread after a delay.
 * bindSdkInterface must run first, and most actions check the bound interface again when they run,
 * so a delayed action uses whatever interface is bound at that moment.
 */
package cn.teldero.livesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.generic.view.IYZLiveModule;
import cn.teldero.livesdk.studio.model.StudioDetails;

public class YZLiveModuleBridge implements ILiveModuleBridge {


    private YZLiveModuleBridge () {}

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes this happen once.
     */
    private static class SingletonHolder {

        static final YZLiveModuleBridge INSTANCE;

        static {

            INSTANCE = new YZLiveModuleBridge();
        }

    }

    static YZLiveModuleBridge getInstance() {

        return SingletonHolder.INSTANCE;
    }


    private Handler actionHandler;

    private IYZLiveEmbedded sdkInterface;


    {

        // The Handler is tied to the main Looper, so delayed actions always run on the main
        // thread, whatever thread sent them.
        actionHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void attachLiveModule(IYZLiveModule host) {

        if (host != null) {

            // The module receives this bridge itself, and a null module is ignored.
            host.injectModuleBridge(this);
        }
    }

    @Override
    public void sendMessage(int message, @Nullable Bundle ext) {

        // A zero delay means the action runs synchronously on the caller's thread.
        sendMessage(message, 0, ext);
    }

    @Override
    public void sendMessage(final int message, long delay, @Nullable final Bundle data) {

        // Only a positive delay posts to the Handler; zero or negative delays run the action
        // immediately on the calling thread.
        final boolean useDelay = delay > 0;

        final Runnable action = buildAction(message, data);

        // Unknown codes, or codes whose required data is missing, produce null, and the message is
        // dropped silently.
        if (action == null) {
            return;
        }

        if (useDelay) {

            actionHandler.postDelayed(action, delay);
        } else {

            action.run();
        }
    }

    YZLiveModuleBridge bindSdkInterface(IYZLiveEmbedded sdkInterface) {

        // This replaces any earlier interface and returns the bridge so calls can be chained.
        this.sdkInterface = sdkInterface;
        return this;
    }

    private Runnable buildAction(final int message, @Nullable final Bundle data) {

        switch (message) {

            // Forward state changes to the SDK
            case 909:
                // Code 909 needs both a Bundle and a bound interface when the action is built;
                // otherwise the message is dropped.
                if (data != null && sdkInterface != null) {

                    return new Runnable() {
                        @Override
                        public void run() {

                            sdkInterface.notifyStateChanged(data);
                        }
                    };
                }
                break;

            // Refresh the entrance with the given studio
            case 285:
                if (data != null) {

                    // Without a "studio" parcelable, the action clears the cached room and shows
                    // the entrance with empty strings. With one, the audio and icon are read when
                    // the action is built, and the avatar is used only when the studio has an
                    // anchor, otherwise "". The studio is cached when the action runs.
                    final StudioDetails studio = data.getParcelable("studio");
                    if (studio == null) {

                        return new Runnable() {
                            @Override
                            public void run() {

                                if (sdkInterface != null) {

                                    sdkInterface.stashStudioRoom(null);
                                    sdkInterface.resumeEntrance("", "");
                                }
                            }
                        };
                    } else {

                        String avatar = "";

                        if (studio.getAnchor() != null) {
                            avatar = studio.getAvatar();
                        }

                        final String audio = studio.getPlaybackAudio();
                        final String icon = avatar;

                        return new Runnable() {
                            @Override
                            public void run() {

                                if (sdkInterface != null) {

                                    sdkInterface.stashStudioRoom(studio);
                                    sdkInterface.resumeEntrance(audio, icon);
                                }
                            }
                        };
                    }
                }
                break;

            // Open the home page, only when data is given
            case 577:
                // Code 577 checks only that a Bundle was given and reads nothing from it. The home
                // page opens on the currently attached Activity, which is null before initialize.
                if (data != null) {
                    return new Runnable() {
                        @Override
                        public void run() {
                            if (sdkInterface != null) {
                                sdkInterface.openHome(sdkInterface.curAttachedActivity(), "" ,"");
                            }
                        }
                    };
                }
                break;

            // Open the home page
            case 32:
                // Code 32 always builds the action, whether or not data is given.
                return new Runnable() {
                    @Override
                    public void run() {
                        if (sdkInterface != null) {
                            sdkInterface.openHome(sdkInterface.curAttachedActivity(), "" ,"");
                        }
                    }
                };
            // Open a studio
            case 570:
                if (data == null) {

                    return null;
                } else {

                    // An action is built even when "studio" is absent, but it then does nothing
                    // when it runs.
                    final StudioDetails studioOpen = data.getParcelable("studio");

                    return new Runnable() {
                        @Override
                        public void run() {

                            if (studioOpen != null && sdkInterface != null) {

                                sdkInterface.openStudio(sdkInterface.curAttachedActivity(), studioOpen);
                            }
                        }
                    };
                }

            // Close a studio
            case 571:
                if (data == null) {

                    return null;
                } else {

                    // Code 571 behaves like 570: a missing studio produces an action that does
                    // nothing.
                    final StudioDetails studioClose = data.getParcelable("studio");

                    return new Runnable() {
                        @Override
                        public void run() {

                            if (studioClose != null && sdkInterface != null) {

                                sdkInterface.closeStudio(sdkInterface.curAttachedActivity(), studioClose);
                            }
                        }
                    };
                }


            // 921 subscribes, 622 unsubscribes a network observer
            case 921:
            case 622:
                NetStateChangeListener observer;

                // The "conn_observer" entry must be a NetStateChangeListener; anything else, or no
                // Bundle, leaves observer null and the message is dropped. The captured message
                // code decides at run time whether to subscribe or unsubscribe.
                if (data != null && data.getSerializable("conn_observer") != null
                        && data.getSerializable("conn_observer") instanceof NetStateChangeListener) {
                    observer = (NetStateChangeListener) data.getSerializable("conn_observer");
                } else {
                    observer = null;
                }
                if (observer != null) {
                    final NetStateChangeListener capturedListener = observer;
                    return new Runnable() {
                        @Override
                        public void run() {
                            if (sdkInterface != null) {
                                if (message == 921) {

                                    sdkInterface.subscribeNetworkChange(capturedListener);
                                } else {

                                    sdkInterface.unSubscribeNetworkChange(capturedListener);
                                }
                            }
                        }
                    };
                }
                break;

            // Recharge entrance clicked
            case 1002:
            	// The interface is checked only when the action is built; the Runnable calls
            	// clickRechange without checking again.
            	if (sdkInterface == null) {
                    return null;
                } else {
                    return new Runnable() {
                        @Override
                        public void run() {
                            sdkInterface.clickRechange();
                        }
                    };
                }
            // Every other code produces null.
            default:
                break;
        }

        return null;
    }
}
