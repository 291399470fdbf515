package stubs.recogniser;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the speech recogniser behind voice search (an outside service that cannot be had
 * here): a plain socket server, AndroidAsync's own AsyncHttpServer with a websocket at /ws on a free
 * loopback port. It keeps the text frames the app sends (the request_begin header) and counts the
 * audio bytes; once half a second of 16 kHz PCM16 audio has come, it answers as the recogniser does:
 * a Command message (end of speech), then a Recognition message with the text the run gave it.
 * It recognises nothing: with no audio (silence is filtered out by the app) it never answers.
 */
public final class Recogniser {

    private static final int HALF_SECOND = 16000;

    private final AsyncServer mLoop = new AsyncServer();
    private final AsyncHttpServer mServer = new AsyncHttpServer();
    private final AsyncServerSocket mSocket;
    private final String mText;
    /** The text frames received, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The audio bytes received. */
    public volatile int audioBytes;

    public Recogniser(String text) {
        mText = text;
        mServer.websocket("/ws", (webSocket, request) -> {
            webSocket.setStringCallback(messages::add);
            webSocket.setDataCallback((emitter, data) -> {
                boolean answer = audioBytes < HALF_SECOND && audioBytes + data.remaining() >= HALF_SECOND;
                audioBytes += data.remaining();
                data.recycle();
                if (answer) {
                    reply(webSocket);
                }
            });
        });
        mSocket = mServer.listen(mLoop, 0);
    }

    private void reply(WebSocket webSocket) {
        webSocket.send("{\"Message\":{\"Command\":\"request_end\"}}");
        webSocket.send("{\"Message\":{\"Recognition\":{\"text\":\"" + mText.replace("\"", "\\\"") + "\"}}}");
    }

    /** The address the app is given, e.g. ws://127.0.0.1:40123/ws. */
    public String url() {
        return "ws://127.0.0.1:" + mSocket.getLocalPort() + "/ws";
    }

    public void stop() {
        mServer.stop();
        mLoop.stop();
    }
}
