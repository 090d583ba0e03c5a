/*
 * Stand-in for the game's guild chat gateway: a plain TCP server on loopback port 52619, in the
 * process of the guild stand-in and on its GuildStore. Frames are a 2-byte big-endian length and a
 * SocketGa.Package; a frame split over several reads is put back together here, and each frame
 * goes out in one write. A connection signs in (SIGN) as a member of its guild; a PING is answered
 * with a PING; a MESSAGE from a signed-in member is kept as one of the guild's offline messages
 * (GuildStore.addMessage, which gives it the server's ctime), answered with a REPLY of its mid,
 * ctime and type, and passed on with that ctime to the guild's other signed-in members. Frames
 * before the sign-in, or from one who is not a member of the guild named, are dropped.
 */
package guildserver;

import com.fineboost.guildga.p.OfflineMessageGa;
import com.fineboost.guildga.p.SocketGa;
import com.google.protobuf.ByteString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChatServer {

    static final int PORT = 52619;
    private static final int SIGN = 1;
    private static final int PING = 3;
    private static final int MESSAGE = 4;
    private static final int REPLY = 5;

    private final GuildStore store;
    private final ServerSocket server;
    /** The signed-in connections: each one's guild and user. */
    private final Map<Member, Boolean> members = new ConcurrentHashMap<>();

    private final class Member {
        final Socket socket;
        String guildId;
        String userId;

        Member(Socket socket) {
            this.socket = socket;
        }

        /** One whole frame in one write. */
        synchronized void send(int type, byte[] data) {
            byte[] body = SocketGa.Package.newBuilder().setType(type)
                    .setData(ByteString.copyFrom(data)).build().toByteArray();
            try {
                OutputStream out = socket.getOutputStream();
                out.write(ByteBuffer.allocate(2 + body.length).putShort((short) body.length).put(body).array());
                out.flush();
            } catch (IOException e) {
                members.remove(this);
            }
        }
    }

    /** Binds the port; BindException when it is taken. */
    ChatServer(GuildStore store) throws IOException {
        this.store = store;
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
    }

    void start() {
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    socket.setTcpNoDelay(true);
                    daemon(() -> serve(new Member(socket)));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void close() throws IOException {
        server.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "chat-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Member m) {
        try (Socket socket = m.socket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                handle(m, SocketGa.Package.parseFrom(frame));
            }
        } catch (IOException | RuntimeException e) {
            // the link closed, or a frame that does not parse: the connection ends
        } finally {
            members.remove(m);
        }
    }

    private void handle(Member m, SocketGa.Package p) throws IOException {
        switch (p.getType()) {
            case SIGN: {
                SocketGa.SignIn s = SocketGa.SignIn.parseFrom(p.getData());
                try {
                    if (store.player(s.getUserId()).getGuildId().equals(s.getGroupId())) {
                        m.userId = s.getUserId();
                        m.guildId = s.getGroupId();
                        members.put(m, true);
                    }
                } catch (GuildStore.Refused e) {
                    // no such player
                }
                break;
            }
            case PING:
                m.send(PING, new byte[0]);
                break;
            case MESSAGE: {
                if (!members.containsKey(m)) {
                    break;
                }
                OfflineMessageGa.Message kept = store.addMessage(OfflineMessageGa.Message.parseFrom(p.getData())
                        .toBuilder().setFid(m.userId).setGuildId(m.guildId).build());
                m.send(REPLY, SocketGa.MessageReply.newBuilder().setMid(kept.getMid()).setCtime(kept.getCtime())
                        .setType(kept.getType()).build().toByteArray());
                for (Member other : members.keySet()) {
                    if (other != m && other.guildId.equals(m.guildId)) {
                        other.send(MESSAGE, kept.toByteArray());
                    }
                }
                break;
            }
            default:
                // nothing else comes from a client
        }
    }
}
