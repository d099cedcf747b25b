/*
 * Runs a push connection on a background thread begun by start. run checks that the current user
 * has a token and asks the API for a socket address, port and key; linkSocket then connects, sends
 * the user id joined to the key, and reads CR LF framed lines whose first character selects A, B
 * or C handling. running stays true from start until run gives up or the read loop ends, so
 * isConnected reports the thread's lifetime rather than an open socket, and start can be called
 * again afterwards to reconnect.
 */
package com.teldefen.message;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public final class PushSocketClient implements Runnable {

    private MessageCenter messageCenter;
    /**
     * Set before the thread starts, so start while a thread is live does nothing; every exit path
     * of run clears it.
     */
    private boolean running = false;
    private Socket socket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    /**
     * Filled by fetchPushKey; null or 0 after a fetch means that fetch failed.
     */
    private String socketIp;
    private int socketPort;
    private String pushKey;

    PushSocketClient(MessageCenter messageCenter) {
        super();
        this.messageCenter = messageCenter;
    }

    public final void onConnecting() {
    }

    private void fetchPushKey() {
        // Reset first so that a failed fetch cannot leave values from an earlier connection.
        socketIp = null;
        socketPort = 0;
        pushKey = null;


        try {
            LogUtils.i("socket_link_tag", "get socket push key ...");
            String data = ApiServiceImpl.peekInstance().getPushKey();
            LogUtils.i("socket_link_tag", "push key response received.");
            final ImApiResponse response = new ImApiResponse(new JSONObject(data));
            // Any exception, including a malformed or null body, is logged and leaves the fields
            // empty, which run treats as failure.
            if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataObject)) {
                socketIp = JSONUtils.getString(response.dataObject, "socketIP", null);
                socketPort = JSONUtils.getInt(response.dataObject, "socketPort", 0);
                pushKey = JSONUtils.getString(response.dataObject, "key", null);
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }


    private synchronized void handleResponseA(String message) {
    }

    private synchronized void handleResponseB(String message) {
    }

    public final void start() {
        if (!running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public final boolean isConnected() {
        return running;
    }

    @Override
    public void run() {
        if (this.getUser().hasToken()) {
            onConnecting();
            fetchPushKey();
            // All three values must be present; a missing address or key, or port 0, ends the
            // attempt without connecting.
            if (!StringUtils.isNotEmpty(socketIp) || !StringUtils.isNotEmpty(pushKey) || socketPort == 0) {
                this.running = false;
                LogUtils.i("socket_link_tag", "link socket fail, can't get push key. ");
            } else {
                linkSocket();
            }
        } else {
            this.running = false;
        }
    }

    private final void linkSocket() {
        ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
        try {
            LogUtils.i("socket_link_tag", "link socket ...,  socketIp= " + socketIp + "; socketPort=" + socketPort);
            socket = new Socket(socketIp, socketPort);
            socket.setKeepAlive(true);
            // Timeout 0 makes read block with no limit, so the loop wakes only on data, end of
            // stream or a closed socket.
            socket.setSoTimeout(0);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // The handshake is the user id, an underscore and the key, encoded with the platform
            // default charset; the log masks the key.
            String value = getUser().userID + "_" + pushKey;
            outputStream.write(value.getBytes());
            LogUtils.i("socket_link_tag", "link socket ok ,  send text: " + getUser().userID + "_***");

            int cheatCount = 1;
            while (true) {
                // Reads one byte at a time; -1 means the server closed the stream.
                int b = inputStream.read();
                if (b == -1) {
                    LogUtils.e("socket_link_tag", "socket read. the end of stream has been reached.");
                    break;
                }
                // 如果用户没有登陆则不进行链接
                if (!getUser().hasToken()) {
                    LogUtils.i("socket_link_tag", "socket closed. current not user logined.");
                    break;
                }

                // A CR followed by LF ends a frame; when CR is followed by any other byte, that
                // byte is consumed and neither it nor the CR is buffered. E.g. bytes 'A', ' ',
                // 'x', 13, 10 give the frame "A x".
                if ((b == 13) && (inputStream.read() == 10)) {
                    String response = responseBuffer.toString("utf-8");
                    LogUtils.i("socket_link_tag", "socket response: " + response);
                    // Empty frames, such as a bare CR LF, are ignored but still reset the buffer
                    // below.
                    if (StringUtils.isNotEmpty(response)) {
                        char flag = response.charAt(0);
                        // Drops the flag and the character after it; e.g. "A:hello " becomes the
                        // message "hello", while a one-character frame such as "C" is kept whole.
                        if (response.length() >= 2) {
                            response = response.substring(2); // 去掉标记字符及其后的一个字符
                        }
                        final String message = response.trim();
                        // Flags other than A, B and C are dropped without a log entry.
                        switch (flag) {
                        case 'A':
                            // Handler errors are logged and the loop keeps reading, so one bad
                            // frame does not end the connection.
                            try {
                                handleResponseA(message);
                            } catch (Exception e) {
                                LogUtils.e("socket_link_tag", "parse socket response (A), has a error.", e);
                            }
                            break;
                        case 'B':
                            try {
                                handleResponseB(message);
                            } catch (Exception e) {
                                LogUtils.e("socket_link_tag", "parse socket response (B), has a error.", e);
                            }
                            break;
                        case 'C':
                            // Replies to a C frame with the single byte 50 and numbers it in the
                            // log.
                            outputStream.write(50);
                            LogUtils.i("socket_link_tag", "第 " + cheatCount + " 次心跳");
                            ++cheatCount;
                            break;

                        }
                    }
                    // Cleared after every complete frame so the next one starts empty.
                    responseBuffer.reset();
                } else if (b != -1) {
                    responseBuffer.write(b);
                }
            }
        } catch (Exception e) {
            // Any IO error ends the loop here, including the SocketException a blocked read gets
            // when closeSocket closes the socket from another thread.
            LogUtils.e("socket_link_tag", "link socket is close, becase has a error.", e);
        } finally {
            // Clears running before closing, so a later start can reconnect; errors while closing
            // are logged and not rethrown.
            this.running = false;
            LogUtils.i("socket_link_tag", "link socket is closed.");
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (responseBuffer != null) {
                    responseBuffer.close();
                }
            } catch (Exception ex) {
                LogUtils.e("socket_link_tag", "link socket is closeed. close socket has a error.", ex);
            }
        }
    }

    public final void closeSocket() {
        // Does nothing when no thread is running; otherwise it closes the streams and socket,
        // which makes the blocked read in linkSocket fail so that its finally clause ends the
        // thread.
        if (running) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
                LogUtils.e("socket_link_tag", "close socket has a error.", e);
            }
        }
    }

    private final MessageCenter getMessageCenter() {
        return this.messageCenter;
    }

    private final User getUser() {
        return getMessageCenter().getUser();
    }
}
