/*
 * Gives tests an MQTT broker on 127.0.0.1. start launches mosquitto only when nothing already
 * listens on the port, and stop kills only a process that start launched. watch subscribes a
 * client that queues "topic payload" for each message it receives. next waits up to ten seconds
 * for one and returns null if none arrives.
 */
package com.evdalix.android.control.service;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** Debian's mosquitto on 127.0.0.1:port for the tests: one already listening is reused. */
public class Broker {
    /**
     * Stays null when an existing listener was reused, so stop then leaves it running.
     */
    private Process process;

    public static Broker start(int port) throws Exception {
        Broker broker = new Broker();
        // Any listener on the port counts as a broker.
        if (!listening(port)) {
            // Output and errors are discarded, so unread pipes cannot fill up and stall mosquitto.
            broker.process = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Waits at most 50 × 100 ms = 5 s, and returns even if the port is still closed.
            for (int i = 0; i < 50 && !listening(port); i++) {
                Thread.sleep(100);
            }
        }
        return broker;
    }

    public static boolean listening(int port) {
        // A successful connect means something is listening. The socket is closed straight away.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            // Waiting for the exit frees the port before a later start checks it.
            process.onExit().join();
        }
    }

    /** A client on the broker that queues "topic payload" of every message on the given filter. */
    public static BlockingQueue<String> watch(int port, String filter) throws Exception {
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // The client is never disconnected, so it stays subscribed for the rest of the run.
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        // The payload is decoded with the platform default charset.
        client.subscribe(filter, (topic, message) -> seen.add(topic + " " + new String(message.getPayload())));
        return seen;
    }

    public static String next(BlockingQueue<String> seen) throws InterruptedException {
        return seen.poll(10, TimeUnit.SECONDS);
    }
}
