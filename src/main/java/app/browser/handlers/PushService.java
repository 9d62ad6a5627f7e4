/*
 * Keeps one push WebSocket on a single shared instance for signed-in, non-Pro users, and
 * rebroadcasts each text frame as a PushMessage on the default EventBus. connect, disconnect and
 * scheduleReconnect share the socket and reconnect fields under the instance monitor. An open
 * socket starts a heartbeat thread that stops once running turns false on close. A connection that
 * drops by itself, or that errors, is retried five seconds later, while disconnect releases the
 * socket before closing it so that close is not retried.
 */
package app.browser.handlers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralrelor.core.Setting;
import com.ralrelor.core.UserInfo;

import app.listener.BaseApplication;
import app.util.UrlFileUtils;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class PushService {

    private static final String TAG = "PushService";

    /**
     * Created eagerly; every caller shares this one socket and its retry state.
     */
    private static PushService INSTANCE = new PushService();
    private WebSocketClient socket;
    /**
     * Read by the heartbeat thread and written by the socket callbacks, hence volatile.
     */
    private volatile boolean running;
    /**
     * The most recent retry thread; disconnect interrupts it so its sleep ends without
     * reconnecting.
     */
    private Thread reconnect;


    public static PushService getInstance() {
        return INSTANCE;
    }

    /**
     * 连接推送服务器
     */
    public void connect(Context context) {
        synchronized (this) {

            // 获取用户的sid
            UserInfo userInfo = Setting.getUserInfo();
            // Each guard returns silently: no saved user, a socket that already exists (connecting
            // or open), or a Pro user leaves nothing to do.
            if (userInfo == null)
                return;
            if (socket != null)
                return;
            if (BaseApplication.getInstance(context).isPro()) {
                return;
            }

            Log.d(TAG, "推送服务开始连接");

            // 组装请求地址
            String url = ApiClient.WS_URL
                    .replace("${sid}", userInfo.sid)
                    .replace("${deviceName}", UrlFileUtils.urlEncode(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL));

            // The URL fills in the sid from the saved user and a device name made of the
            // upper-cased manufacturer, a space and the model, URL-encoded by UrlFileUtils.
            socket = new WebSocketClient(URI.create(url)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {

                    // 更新标志
                    running = true;

                    // 开启线程维持心跳
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "推送服务心跳线程运行");
                            // t counts seconds. A heartbeat "1" goes out when t reaches 29, and t
                            // then resets to 1, so one is sent about every 28 seconds, starting 28
                            // seconds after open.
                            int t = 1;
                            while (running) {
                                if (t >= 29) {
                                    try {
                                        // Checked each time because disconnect or a reconnect may
                                        // have cleared or replaced the socket field.
                                        if (socket != null && socket.isOpen()) {
                                            socket.send("1");
                                            Log.d(TAG, "推送服务发送心跳");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    t = 1;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                t++;
                            }
                            Log.d(TAG, "推送服务心跳线程死亡");
                        }
                    }).start();

                    Log.d(TAG, "推送服务开始运行");
                }

                @Override
                public void onMessage(String message) {
                    Log.d(TAG, "推送服务收到消息:" + message);
                    PushMessage pushMessage = new PushMessage();
                    pushMessage.body = message;
                    // The raw text, unparsed, goes to every PushMessage subscriber on the default
                    // bus.
                    EventBus.getDefault().post(pushMessage);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Clearing running ends the heartbeat loop within about one second.
                    running = false;
                    Log.d(TAG, "推送服务停止: code=" + code + ", reason=" + reason);
                    // only a dropped connection is retried: disconnect() has let go of its socket
                    if (socket == this) {
                        socket = null;
                        scheduleReconnect(context);
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "推送服务链接异常");
                    // disconnect clears the socket before closing it, so the resulting onClose
                    // skips its own retry and only the schedule below runs.
                    disconnect(context);
                    scheduleReconnect(context);
                }
            };
            // connect only starts the handshake; onOpen or onError follows asynchronously.
            socket.connect();
        }
    }

    public void disconnect(Context context) {
        synchronized (this) {
            // stops a pending retry, and lets go of the socket before closing it so the close is not retried
            if (reconnect != null) {
                // The sleeping retry thread catches InterruptedException and skips its connect
                // call.
                reconnect.interrupt();
            }
            if (socket != null) {
                WebSocketClient closing = socket;
                socket = null;
                closing.close();
                Log.d(TAG, "推送服务socket关闭");
            }
        }
    }

    /**
     * Each call makes a new thread and overwrites reconnect. After five seconds it calls connect,
     * whose guards turn the retry into a no-op if a socket already exists or the user has signed
     * out or is Pro.
     */
    private void scheduleReconnect(final Context context) {
        synchronized (this) {
            reconnect = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 5);
                        connect(context);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            reconnect.start();
        }
    }

    /**
     * Event object carrying one raw text frame from the push socket.
     */
    public static class PushMessage {
        public String body;
    }
}
