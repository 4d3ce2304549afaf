/*
 * Stand-in for the chat server (see ChatServer): one connected client, either a TCP socket or an
 * HTTP peer. Outgoing messages are queued here, framed as on the socket (writeUTF strings, an
 * icon as "BIN <n>" followed by its bytes); a socket peer's writer thread drains the queue, an HTTP
 * peer's queue is returned as the body of its next request.
 */
package chatserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Peer {
    final Socket socket;   // null for an HTTP peer
    final String token;    // the HTTP peer's token, null for a socket peer
    final long opened = System.currentTimeMillis();
    volatile long lastHeard = opened;
    String user;           // id once signed in; guarded by the server's lock
    String session;        // session token of the sign-in

    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(queue);
    private boolean closed;

    Peer(Socket socket, String token) {
        this.socket = socket;
        this.token = token;
    }

    synchronized void send(String msg) {
        send(msg, null);
    }

    /** Queues msg and, when data is not null, "BIN <n>" and the bytes right after it. */
    synchronized void send(String msg, byte[] data) {
        if (closed) return;
        int mark = queue.size();
        try {
            out.writeUTF(msg);
            if (data != null) {
                out.writeUTF("BIN " + data.length);
                out.write(data);
            }
        } catch (IOException e) { // too long for writeUTF: drop the whole message
            byte[] keep = queue.toByteArray();
            queue.reset();
            queue.write(keep, 0, mark);
        }
        notifyAll();
    }

    /** No more messages are accepted; what is queued is still delivered. */
    synchronized void close() {
        closed = true;
        notifyAll();
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized byte[] take() {
        byte[] b = queue.toByteArray();
        queue.reset();
        return b;
    }

    /** Writer thread of a socket peer: writes the queue until the peer is closed and drained. */
    void writeLoop() {
        try {
            OutputStream os = socket.getOutputStream();
            while (true) {
                byte[] b;
                boolean end;
                synchronized (this) {
                    while (queue.size() == 0 && !closed) wait();
                    b = take();
                    end = closed;
                }
                if (b.length > 0) {
                    os.write(b);
                    os.flush();
                }
                if (end) break;
            }
        } catch (IOException | InterruptedException e) {
            // connection lost: the reader thread notices and signs the user out
        } finally {
            close();
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
