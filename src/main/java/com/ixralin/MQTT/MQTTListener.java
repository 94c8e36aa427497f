/*
 * Callbacks through which MQTTManager reports incoming messages and connection success or failure.
 */
package com.ixralin.MQTT;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MQTTListener {
    void mqttMessageArrived(String topic, MqttMessage message);
    void mqttConnSuccess();
    void mqttConnFailure(int errorcode);
}
