/*
 * Stand-in for the native AAC player (com.spoledge.aacdecoder, not served by Maven Central; a
 * device's decoder and audio output are not rebuilt): play() opens the stream and reads it on the
 * calling thread, reporting to the callback as the player does, but decodes and plays nothing.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MultiPlayer {

    private static final int TIMEOUT_MS = 10000;

    private volatile PlayerCallback playerCallback;
    private volatile boolean stopped;
    private volatile InputStream stream;

    public MultiPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Blocks until stop() or the end of the stream, then reports playerStopped; an I/O error
     * reports playerException instead.
     */
    public void play(String url) {
        stopped = false;
        long start = System.currentTimeMillis();
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            stream = connection.getInputStream();
            byte[] buffer = new byte[4096];
            boolean started = false;
            while (!stopped && stream.read(buffer) != -1) {
                if (!started) {
                    started = true;
                    playerCallback.playerStarted();
                }
            }
        } catch (IOException e) {
            if (!stopped) {
                playerCallback.playerException(e);
                return;
            }
        } finally {
            close();
        }
        playerCallback.playerStopped((int) (System.currentTimeMillis() - start));
    }

    public void stop() {
        stopped = true;
        close();
    }

    private void close() {
        InputStream current = stream;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
