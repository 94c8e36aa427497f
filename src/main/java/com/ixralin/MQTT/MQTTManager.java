/*
 * Keeps one process-wide MQTT connection and relays its events to a single MQTTListener. openMQTT
 * asks the SDK for broker parameters, and a successful reply is parsed into mqttBean and posted to
 * handler as message 0. Message 0 builds the Paho client in initMQTT, which then connects on a
 * background thread. That thread posts message 1 on success, or message 2 with the exception on
 * failure, so connection callbacks run on the handler's thread. Subscribing, unsubscribing and
 * closing all use the client field, so that sequence must have created it first.
 */
package com.ixralin.MQTT;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixralin.Charset.StringUtils;
import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.FentaLiaSDK.ResponseMethod;
import com.ixralin.FentaLiaSDK.ResponseObject;
import com.ixralin.bean.MQTTBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTManager {
    private static MQTTManager instance;
    private MqttClient client;
    private MqttConnectOptions options;

    private MQTTBean mqttBean;

    private MQTTListener mqttListener;

    private MQTTManager() {
    }

    /**
     * Creates the instance on the first call. The handler is built in the constructor with no
     * Looper argument, so that first call must come from a thread with a Looper, and that thread
     * then receives every handler message.
     */
    public static MQTTManager getInstance() {
        if (instance == null)
            instance = new MQTTManager();
        return instance;
    }

    public void openMQTT(FentaLiaSDK sdk, int appid, MQTTListener listener) {
        // Replaces any earlier listener, so all later callbacks, including those of a connection
        // already open, go to this one.
        mqttListener = listener;
        // For appid 42 the request body is "appId=42".
        String requestData = String.format("appId=%d", appid);
        HashMap<String, Object> requestHeadMap = new HashMap<>();
        requestHeadMap.put("KeepAlive", "60");

        ResponseMethod<ResponseObject> responseMethodGet = new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int code, ResponseObject responseObject) {
                if (code == 0) {
                    mqttBean = new MQTTBean();
                    Log.e("mqttparam", "received " + responseObject.retData.length + " bytes");
                    SDKFunctions.parseMQTT(responseObject.retData, mqttBean);
                    // Hands off to the handler instead of calling initMQTT here, so client setup
                    // runs on the handler's thread.
                    handler.sendEmptyMessage(0);
                } else {
                    mqttListener.mqttConnFailure(code);
                }
            }


            @Override
            public void failure(int code) {
                mqttListener.mqttConnFailure(code);
            }
        };

        sdk.commonSend("/push/mqtt/param", "mqttparam", requestData, requestHeadMap, null,
                responseMethodGet);
    }

    public void subscribeMQTTWithDevSN(String devsn, String devid, String uid, String appid) {
        if (StringUtils.isEmpty(devsn) || StringUtils.isEmpty(devid) || StringUtils.isEmpty(uid) ||
                StringUtils.isEmpty(appid))
            return;
        String topic = String.format("/%s@push.example/+/app/+/%s/push/sn/%s/%s/dev_service/status", uid, appid, devsn, devid);
        Log.e("unsubscribeMQTTWithDevSN", topic);

        try {
            // Only MqttException is caught, so calling this before initMQTT has set client throws
            // NullPointerException.
            client.subscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeMQTTWithDevSN(String devsn, String devid, String uid, String appid) {
        if (StringUtils.isEmpty(devsn) || StringUtils.isEmpty(devid) || StringUtils.isEmpty(uid) ||
                StringUtils.isEmpty(appid))
            return;
        // Builds the same topic string as subscribeMQTTWithDevSN so the earlier subscription is
        // matched exactly.
        String topic = String.format("/%s@push.example/+/app/+/%s/push/sn/%s/%s/dev_service/status", uid, appid, devsn, devid);
        Log.e("unsubscribeMQTTWithDevSN", topic);

        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    public void closeMQTT() {
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void initMQTT() {
        try {
            // The token from the parameter reply serves as the MQTT client id, and
            // MemoryPersistence keeps in-flight message state only in memory.
            client = new MqttClient("tcp://" + mqttBean.getServerAddr(), mqttBean.getToken(), new
                    MemoryPersistence());
            options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connections, so
            // topics must be subscribed again after each connect.
            options.setCleanSession(true);
            options.setUserName(mqttBean.getUser());
            options.setPassword(mqttBean.getPwd().toCharArray());
            options.setConnectionTimeout(10); // seconds
            options.setKeepAliveInterval(20); // seconds
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable throwable) {
                    Log.e("MQTT", "connectionLost----------");
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                    Log.e("MQTT", "messageArrived----------");
                    // Called directly from the Paho callback rather than through handler, so the
                    // listener receives messages on the client's thread.
                    mqttListener.mqttMessageArrived(topic, mqttMessage);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    Log.e("MQTT", "deliveryComplete---------" + iMqttDeliveryToken.isComplete());
                }
            });
            connect();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(2, e).sendToTarget();
        }
    }

    //连接MQTT服务器
    private void connect() {
        // client.connect can block for up to the 10-second timeout, so it runs on a new thread and
        // reports back only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(2, e).sendToTarget();
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != mqttBean)
                        initMQTT();
                    break;
                case 1:
                    Log.e("MQTT", "mqtt连接成功");
                    mqttListener.mqttConnSuccess();
                    break;
                case 2: // no connection: the client could not be made, the broker is unreachable or refused the user
                    mqttListener.mqttConnFailure(msg.obj instanceof MqttException
                            ? ((MqttException) msg.obj).getReasonCode() : -1);
                    break;
            }
        }
    };

}
