// Stand-in for the Kronos server, which can't be had: listens on 127.0.0.1 and speaks the app's
// frame protocol (the app's own KronosFrame, Crc, Compressor, VMPC, GUID and Consts) with the data
// of kronos-data.xml. Run by hand: java kronos.standin.KronosServer [port [data file]].
package kronos.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import pl.norvevia.next.Common.Compressor;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.GUID;
import pl.norvevia.next.Common.KronosFrame;
import pl.norvevia.next.Common.VMPC;

public final class KronosServer
{
    /** The start vector of VMPC that both sides use (0x1EA2). */
    private static final short VMPC_START_VECTOR = 7842;
    /** The frame header holds the body length in 16 bits. */
    private static final int MAX_BODY = 0xFFFF;
    /** Bodies longer than this go compressed, as the app does. */
    private static final int COMPRESS_FROM = 300;
    /** How often a pushed frame goes out while the app NACKs it. */
    private static final int PUSH_TRIES = 5;

    private final KronosData data;
    private final KronosDispatcher dispatcher;
    private final String key;
    private final ServerSocket serverSocket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("kronos-push"));
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Thread acceptThread;

    private KronosServer(int port, String dataFile) throws Exception
    {
        data = new KronosData(dataFile);
        dispatcher = new KronosDispatcher(data);
        key = data.root.getAttribute("Key");
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = daemon("kronos-accept").newThread(new Runnable()
        {
            @Override
            public void run()
            {
                accept();
            }
        });
        acceptThread.start();
    }

    /** Loads the data file and listens on 127.0.0.1:port; port 0 takes a free one (see getPort). */
    public static KronosServer start(int port, String dataFile) throws Exception
    {
        KronosServer server = new KronosServer(port, dataFile);
        log("listening on 127.0.0.1:" + server.getPort() + " with " + dataFile);
        return server;
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every connection. */
    public void stop()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            log("close: " + e.getMessage());
        }
        for (Session session : sessions)
            session.close();
        timer.shutdownNow();
    }

    /** The data as the app's writes have left it; the server changes it from its own threads, so read it in synchronized (data). */
    public KronosData getData()
    {
        return data;
    }

    /** Every write of the app (object edits, document saves and deletes, alarm, service, events, positions, commands, notices). */
    public List<KronosData.Record> getRecords()
    {
        return data.records();
    }

    public List<KronosData.Record> getRecords(int frameType)
    {
        List<KronosData.Record> list = new ArrayList<>();
        for (KronosData.Record record : data.records())
            if (record.frameType == frameType)
                list.add(record);
        return list;
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/kronos-data.xml";
        start(port, dataFile).acceptThread.join();
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Session session = new Session(serverSocket.accept());
                sessions.add(session);
                daemon("kronos-session").newThread(session).start();
            }
            catch (IOException e)
            {
                if (!serverSocket.isClosed())
                    log("accept: " + e.getMessage());
            }
        }
    }

    private static ThreadFactory daemon(final String name)
    {
        return new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    static void log(String text)
    {
        System.out.println("[kronos] " + text);
    }

    /** A frame the server pushed, kept to send it again when the app NACKs it. */
    private static final class Pushed
    {
        final int frameType;
        final String body;
        final int tries;
        final long delayMs;

        Pushed(int frameType, String body, int tries, long delayMs)
        {
            this.frameType = frameType;
            this.body = body;
            this.tries = tries;
            this.delayMs = delayMs;
        }
    }

    /** One connected console: its frames in and out, and what it has registered, logged in and chosen. */
    final class Session implements Runnable
    {
        private final Socket socket;
        private final OutputStream out;
        /** Answers and pushes go as the console's last question came: encrypted or plain. */
        private volatile boolean encrypted;

        /** Pushed frames waiting for the app's ACK. */
        private final Map<UUID, Pushed> pushes = new ConcurrentHashMap<>();

        String consoleId = "";
        boolean registered;
        Element user;
        String vehicle = "";

        Session(Socket socket) throws IOException
        {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run()
        {
            log("console connected from port " + socket.getPort());
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true)
                {
                    byte[] header = new byte[Consts.KronosFrameHeaderLength];
                    in.readFully(header);
                    KronosFrame frame = new KronosFrame();
                    frame.ParseHeader(header, 0, header.length);
                    byte[] raw = new byte[(int) frame.dataSize];
                    in.readFully(raw);
                    received(frame, raw);
                }
            }
            catch (Exception e)
            {
                log("console gone: " + e);
            }
            finally
            {
                close();
                sessions.remove(this);
            }
        }

        void close()
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                log("close: " + e.getMessage());
            }
        }

        private void received(KronosFrame frame, byte[] raw) throws IOException
        {
            int type = frame.frameType & 0xFF;
            if (frame.frameDirection != Consts.FrameDirection.ftQuestionEnd)
            {
                // The app's ACK or NACK of an answer part. A pushed frame that the app could not take yet
                // (its NACK) is sent again.
                Pushed pushed = pushes.remove(frame.frameGUID.Id);
                if (frame.frameDirection != Consts.FrameDirection.ftAnswerAck)
                    log("<- " + type + " direction " + frame.frameDirection);
                if (pushed != null && frame.frameDirection == Consts.FrameDirection.ftAnswerNack && pushed.tries < PUSH_TRIES)
                    schedulePush(pushed.frameType, pushed.body, pushed.tries + 1, pushed.delayMs);
                return;
            }
            String body = decode(frame, raw);
            Element question = body == null || body.isEmpty() ? null : parse(body);
            if (body == null || (!body.isEmpty() && question == null))
            {
                // Not readable: with encryption that is a wrong key. The answer then goes plain in a direction that the
                // app takes only encrypted on an encrypted link, so the app reports an encryption error; a plain question
                // gets a plain NACK.
                log("<- " + type + " unreadable" + (frame.isEncrypted ? " (wrong key?)" : ""));
                send(frame.frameGUID, type, frame.isEncrypted ? Consts.FrameDirection.ftAnswerEnd : Consts.FrameDirection.ftQuestionNack, 0,
                        KronosDispatcher.data(KronosDispatcher.tag("ErrorCode", String.valueOf(KronosDispatcher.UNKNOWN_ERROR))), false);
                return;
            }
            encrypted = frame.isEncrypted;
            log("<- " + type + (encrypted ? " encrypted " : " ") + body.length() + " chars");
            if (frame.protocolVersion != Consts.ProtocolVersion)
            {
                nack(frame, Consts.NackErrorCode.ProtocolVersionWrong);
                return;
            }
            List<String> parts;
            try
            {
                parts = dispatcher.answer(this, type, question);
            }
            catch (KronosDispatcher.Refusal refusal)
            {
                nack(frame, refusal.errorCode);
                return;
            }
            catch (RuntimeException e)
            {
                log("error on " + type + ": " + e);
                e.printStackTrace(System.out);
                nack(frame, KronosDispatcher.UNKNOWN_ERROR);
                return;
            }
            send(frame.frameGUID, type, Consts.FrameDirection.ftQuestionAck, 0, "", encrypted);
            for (int i = 0; i < parts.size(); i++)
                send(frame.frameGUID, type, i == parts.size() - 1 ? Consts.FrameDirection.ftAnswerEnd : Consts.FrameDirection.ftAnswerPart, i, parts.get(i), encrypted);
            if (!parts.isEmpty())
                log("-> " + type + " in " + parts.size() + " part(s)");
        }

        /** The body as text, after VMPC with the server's key and zlib; null when that fails. */
        private String decode(KronosFrame frame, byte[] raw)
        {
            byte[] bytes = raw;
            try
            {
                if (frame.isEncrypted && raw.length > 0)
                {
                    if (key.isEmpty())
                        return null;
                    bytes = new byte[raw.length];
                    if (!VMPC.CodeDecode(key.getBytes(), VMPC.GenerateVectorB((short) frame.frameType, VMPC_START_VECTOR), raw, bytes))
                        return null;
                }
                if (frame.isCompressed && bytes.length > 0)
                    bytes = Compressor.Decompress(bytes, 0, bytes.length);
            }
            catch (Exception e)
            {
                return null;
            }
            return new String(bytes);
        }

        private Element parse(String body)
        {
            try
            {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                builder.setErrorHandler(new DefaultHandler());
                return builder.parse(new InputSource(new StringReader(body))).getDocumentElement();
            }
            catch (Exception e)
            {
                return null;
            }
        }

        private void nack(KronosFrame frame, int errorCode) throws IOException
        {
            log("-> " + (frame.frameType & 0xFF) + " NACK " + errorCode);
            send(frame.frameGUID, frame.frameType & 0xFF, Consts.FrameDirection.ftQuestionNack, 0,
                    KronosDispatcher.data(KronosDispatcher.tag("ErrorCode", String.valueOf(errorCode))), encrypted);
        }

        /** Sends a frame the server starts itself (a command's result) after delayMs; the body is taken then. */
        void push(final int frameType, final long delayMs, final Supplier<String> body)
        {
            timer.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    sendPush(frameType, body.get(), 1, delayMs);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        }

        private void schedulePush(final int frameType, final String body, final int tries, final long delayMs)
        {
            timer.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    sendPush(frameType, body, tries, delayMs);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        }

        private void sendPush(int frameType, String body, int tries, long delayMs)
        {
            GUID id = new GUID(UUID.randomUUID());
            pushes.put(id.Id, new Pushed(frameType, body, tries, delayMs));
            try
            {
                send(id, frameType, Consts.FrameDirection.ftAnswerEnd, 0, body, encrypted);
                log("-> " + frameType + " pushed" + (tries > 1 ? " again" : ""));
            }
            catch (IOException e)
            {
                log("push: " + e.getMessage());
            }
        }

        private void send(GUID id, int frameType, int direction, int partIndex, String body, boolean encrypt) throws IOException
        {
            KronosFrame frame = new KronosFrame();
            frame.frameGUID = id;
            frame.frameType = (byte) frameType;
            frame.frameDirection = (byte) direction;
            frame.partIndex = (byte) partIndex;
            frame.isEncrypted = encrypt && !key.isEmpty();
            frame.isCompressed = body.length() > COMPRESS_FROM;
            frame.setBody(body);
            byte[] buffer = new byte[Consts.KronosFrameHeaderLength + body.getBytes().length + 1024];
            int length = frame.FillBytes(buffer, 0, key);
            if (length == 0 || length - Consts.KronosFrameHeaderLength > MAX_BODY)
            {
                log("-> " + frameType + " not sent: body of " + (length - Consts.KronosFrameHeaderLength) + " bytes does not fit a frame");
                return;
            }
            synchronized (out)
            {
                out.write(buffer, 0, length);
                out.flush();
            }
        }
    }
}
