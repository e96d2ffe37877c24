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
import cn.teldero.imsdk.imsdk.IMServiceObserver;
import cn.teldero.imsdk.imsdk.NotificationMessageObserver;
import cn.teldero.imsdk.imsdk.RoomMessage;
import cn.teldero.imsdk.imsdk.RoomMessageObserver;
import cn.teldero.imsdk.imsdk.SystemMessageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
        if (this.connectivityReceiver != null || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService("connectivity");
                NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                IMService.this.networkAvailable = info != null && info.isConnected();
                IMService.this.updateConnection();
            }
        };
        appContext.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public void addObserver(IMServiceObserver observer) {
        if (observer != null && !this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(IMServiceObserver observer) {
        this.observers.remove(observer);
    }

    public void addSystemObserver(SystemMessageObserver observer) {
        if (observer != null && !this.systemObservers.contains(observer)) {
            this.systemObservers.add(observer);
        }
    }

    public void removeSystemObserver(SystemMessageObserver observer) {
        this.systemObservers.remove(observer);
    }

    public void addNotificationObserver(NotificationMessageObserver observer) {
        if (observer != null && !this.notificationObservers.contains(observer)) {
            this.notificationObservers.add(observer);
        }
    }

    public void removeNotificationObserver(NotificationMessageObserver observer) {
        this.notificationObservers.remove(observer);
    }

    public void start() {
        this.started = true;
        this.updateConnection();
    }

    public void stop() {
        this.started = false;
        this.updateConnection();
    }

    public void enterForeground() {
        this.foreground = true;
        this.updateConnection();
    }

    public void enterBackground() {
        this.foreground = false;
        this.updateConnection();
    }

    public synchronized void enterRoom(long roomID, RoomMessageObserver observer) {
        if (observer == null) {
            return;
        }
        List<RoomMessageObserver> list = this.rooms.get(roomID);
        if (list == null) {
            list = new ArrayList<RoomMessageObserver>();
            this.rooms.put(roomID, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void leaveRoom(long roomID, RoomMessageObserver observer) {
        List<RoomMessageObserver> list = this.rooms.get(roomID);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                this.rooms.remove(roomID);
            }
        }
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    public boolean sendRoomMessage(final RoomMessage rm) {
        ArrayList<RoomMessageObserver> receivers;
        if (rm == null || this.connectState != ConnectState.STATE_CONNECTED) {
            return false;
        }
        rm.timestamp = System.currentTimeMillis();
        IMService iMService = this;
        synchronized (iMService) {
            List<RoomMessageObserver> list = this.rooms.get(rm.receiver);
            receivers = list != null ? new ArrayList<RoomMessageObserver>(list) : new ArrayList();
        }
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                for (RoomMessageObserver observer : receivers) {
                    observer.onRoomMessage(rm);
                }
            }
        });
        return true;
    }

    private void updateConnection() {
        ConnectState target = !this.started || !this.foreground ? ConnectState.STATE_UNCONNECTED : (TextUtils.isEmpty(this.hostIP) || TextUtils.isEmpty(this.token) || !this.networkAvailable ? ConnectState.STATE_CONNECTFAIL : ConnectState.STATE_CONNECTED);
        if (target == this.connectState) {
            return;
        }
        if (target == ConnectState.STATE_CONNECTED) {
            this.notifyState(ConnectState.STATE_CONNECTING);
        }
        this.notifyState(target);
    }

    private void notifyState(final ConnectState state) {
        this.connectState = state;
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                for (IMServiceObserver observer : IMService.this.observers) {
                    observer.onConnectState(state);
                }
            }
        });
    }

    public static enum ConnectState {
        STATE_UNCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_CONNECTFAIL;

    }
}
