// Stand-in for the IM (chat) SDK, a chat service not served by any registry: connects to nothing, reports its connection state and hands room messages back to the room's observers.
package cn.teldero.imsdk.imsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton IM client: "connected" whenever it is started, in the foreground, configured and online;
 * room messages sent while connected are delivered to the observers of that room.
 */
public class IMService {
    private static final IMService INSTANCE = new IMService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IMServiceObserver> observers = new CopyOnWriteArrayList<IMServiceObserver>();
    private final List<SystemMessageObserver> systemObservers = new CopyOnWriteArrayList<SystemMessageObserver>();
    private final List<NotificationMessageObserver> notificationObservers = new CopyOnWriteArrayList<NotificationMessageObserver>();
    private final Map<Long, List<RoomMessageObserver>> rooms = new HashMap<Long, List<RoomMessageObserver>>();
    private String deviceID;
    private String hostIP;
    private String token;
    private int port;
    private long appID;
    private boolean started;
    private boolean foreground = true;
    private boolean networkAvailable = true;
    private ConnectState connectState = ConnectState.STATE_UNCONNECTED;
    private BroadcastReceiver connectivityReceiver;

    private IMService() {
    }

    public static IMService getInstance() {
        return INSTANCE;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public void registerConnectivityChangeReceiver(Context context) {
        if (connectivityReceiver != null || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
                networkAvailable = info != null && info.isConnected();
                updateConnection();
            }
        };
        appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addObserver(IMServiceObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(IMServiceObserver observer) {
        observers.remove(observer);
    }

    public void addSystemObserver(SystemMessageObserver observer) {
        if (observer != null && !systemObservers.contains(observer)) {
            systemObservers.add(observer);
        }
    }

    public void removeSystemObserver(SystemMessageObserver observer) {
        systemObservers.remove(observer);
    }

    public void addNotificationObserver(NotificationMessageObserver observer) {
        if (observer != null && !notificationObservers.contains(observer)) {
            notificationObservers.add(observer);
        }
    }

    public void removeNotificationObserver(NotificationMessageObserver observer) {
        notificationObservers.remove(observer);
    }

    public void start() {
        started = true;
        updateConnection();
    }

    public void stop() {
        started = false;
        updateConnection();
    }

    public void enterForeground() {
        foreground = true;
        updateConnection();
    }

    public void enterBackground() {
        foreground = false;
        updateConnection();
    }

    public synchronized void enterRoom(long roomID, RoomMessageObserver observer) {
        if (observer == null) {
            return;
        }
        List<RoomMessageObserver> list = rooms.get(roomID);
        if (list == null) {
            list = new ArrayList<RoomMessageObserver>();
            rooms.put(roomID, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void leaveRoom(long roomID, RoomMessageObserver observer) {
        List<RoomMessageObserver> list = rooms.get(roomID);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                rooms.remove(roomID);
            }
        }
    }

    /** Delivers the message to the observers of its receiver room; fails (returns false) unless connected. */
    public boolean sendRoomMessage(final RoomMessage message) {
        if (message == null || connectState != ConnectState.STATE_CONNECTED) {
            return false;
        }
        message.timestamp = System.currentTimeMillis();
        final List<RoomMessageObserver> receivers;
        synchronized (this) {
            List<RoomMessageObserver> list = rooms.get(message.receiver);
            receivers = list != null ? new ArrayList<RoomMessageObserver>(list) : new ArrayList<RoomMessageObserver>();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RoomMessageObserver observer : receivers) {
                    observer.onRoomMessage(message);
                }
            }
        });
        return true;
    }

    /** Works out the state the current settings call for and reports it if it changed. */
    private void updateConnection() {
        ConnectState target;
        if (!started || !foreground) {
            target = ConnectState.STATE_UNCONNECTED;
        } else if (TextUtils.isEmpty(hostIP) || TextUtils.isEmpty(token) || !networkAvailable) {
            target = ConnectState.STATE_CONNECTFAIL;
        } else {
            target = ConnectState.STATE_CONNECTED;
        }
        if (target == connectState) {
            return;
        }
        if (target == ConnectState.STATE_CONNECTED) {
            notifyState(ConnectState.STATE_CONNECTING);
        }
        notifyState(target);
    }

    private void notifyState(final ConnectState state) {
        connectState = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IMServiceObserver observer : observers) {
                    observer.onConnectState(state);
                }
            }
        });
    }

    public enum ConnectState {
        STATE_UNCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_CONNECTFAIL
    }
}
