/*
 * Runs a background thread that keeps one TCP connection to a driver, sends it queued questions
 * and reads its replies as binary frames. On each pass, run sends one question from
 * CommunicationData.Questions and appends received bytes to Buffer. ParseFrame cuts complete
 * frames out of Buffer, AnalyseData and AnalyseFrame route them to per-type handlers, and any ack
 * or nack that PrepareFrame builds goes back out through the shared Answer array. A frame has a
 * header holding the GUID, type, direction, part index and little-endian body length, and a body
 * that may be compressed and VMPC-encrypted with CryptFramesCode. State reaches the UI as Handler
 * messages, and a restart flag guarded by Lock, checked every pass, tears the connection down and
 * reopens it.
 */
package pl.norvevia.next.Communication;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.Patterns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.Compressor;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.Crc;
import pl.norvevia.next.Common.Exceptions;
import pl.norvevia.next.Common.GUID;
import pl.norvevia.next.Common.KronosFrame;
import pl.norvevia.next.Common.KronosQuestion;
import pl.norvevia.next.Common.SDLogging;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Common.VMPC;
import pl.norvevia.next.Common.XmlDomParser;
import pl.norvevia.next.KronosTypes.KBool;
import pl.norvevia.next.mservice.CommunicationQuestions;
import pl.norvevia.next.mservice.ConstBroadcastType;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

/**
 * Thread lifetime: start begins run, and Stop or clearing Active ends it. run closes the socket
 * and sets Active to false before it returns.
 */
public class CommunicationThread extends Thread {

    /**
     * Static, so every instance shares the driver port and address from the last constructor call;
     * run resolves them into Address on each restart.
     */
    private static int DriverPort;
    private static String DriverAddress;
    /**
     * Checked at the top of both run loops. Stop clears it, and run clears it again on exit, so
     * false also means the thread has finished.
     */
    public boolean Active = true;
    private Socket ClientSocket;
    /**
     * Time of the last received bytes or of the last connect. More than 30 ticks without data
     * makes run force a restart.
     */
    private long lastConnection = 0;
    /**
     * Time of the last write. When it is older than Consts.SendFrameInterval, run queues a ping.
     */
    private long lastSendFrameTime = 0;
    private Handler EventHandler;
    /**
     * Resolved socket address. It stays null until a restart resolves DriverAddress, and while it
     * is null run keeps requesting restarts.
     */
    private SocketAddress Address;
    /**
     * Count of valid bytes at the start of Answer. GetData and PrepareFrame set it, and it is
     * zeroed after each write.
     */
    private Integer AnswerLength;
    /**
     * LastConnectionTry spaces connect attempts at least 5 GetUnixNowTime ticks apart;
     * LastConnectionErrorReport limits error messages to the UI to one per 60 ticks.
     */
    private Long LastConnectionTry, LastConnectionErrorReport;

    /**
     * Buffer holds received bytes not yet cut into frames. Answer is the scratch area for outgoing
     * frames and is reallocated at BuffersLength on each restart.
     */
    private byte Buffer[];
    private byte Answer[];

    /**
     * Size of Answer and the socket buffer hint: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private int BuffersLength;
    /**
     * Number of bytes the last complete frame from ParseFrame takes at the front of Buffer, header
     * plus body.
     */
    private int bufferLength;
    /**
     * Static crypto settings shared by all instances. When CryptFramesData is set, outgoing bodies
     * are encrypted and encrypted incoming bodies are decrypted with CryptFramesCode.
     */
    private static boolean CryptFramesData;
    private static String CryptFramesCode;
    private DataInputStream Input;
    private DataOutputStream Output;
    /**
     * Last frame ParseFrame produced. It is null after a skipped byte or an incomplete body, which
     * tells run there is nothing to analyse.
     */
    private KronosFrame Frame;
    /**
     * Thread state sampled by run itself; the loops continue only while it reads RUNNABLE.
     * getThreadState returns it, and it is null before run starts.
     */
    private Thread.State ThreadState;
    /**
     * Restart request shared with other threads. It is read through NeedRestart and set through
     * ForceRestart, both under Lock.
     */
    private boolean ForceRestart;
    private ReentrantLock Lock;

    /**
     * Only stores settings. Nothing connects until start launches run, which begins by requesting
     * a restart.
     */
    public CommunicationThread(Handler EventHandler, String DriverAddress, int DriverPort, boolean CryptFramesData, String CryptFramesCode)
    {
        super("mServiceCommunication");

        // Fills Consts.PlainFrameDirections, the set of directions that ParseFrame accepts as
        // plain text even when encryption is on.
        Consts.InitPlainFrameDirections();

        this.EventHandler = EventHandler;

        this.Lock = new ReentrantLock();

        // StrictMode.setThreadPolicy applies to the thread that runs this constructor, lifting its
        // StrictMode checks, such as the one on network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        CommunicationThread.CryptFramesData = CryptFramesData;
        // A null code becomes an empty string, so the later getBytes calls in PrepareFrame and
        // ParseFrame always have a string to work on.
        CommunicationThread.CryptFramesCode = CryptFramesCode == null ? new String("") : new String(CryptFramesCode);


        CommunicationThread.DriverAddress = DriverAddress;
        CommunicationThread.DriverPort = DriverPort;

    }

    /**
     * Reads ForceRestart under Lock, so run sees a request made on another thread.
     */
    private boolean NeedRestart()
    {
        boolean Result = false;

        Lock.lock();
        try{
            Result = ForceRestart;
        }
        finally
        {
            Lock.unlock();
        }

        return Result;
    }

    /**
     * Sets the restart flag. At its next check run closes the socket, resets CommunicationData and
     * resolves the address again. run also calls this itself at start-up, when Address is null and
     * when the line goes quiet.
     */
    public void ForceRestart()
    {
        Lock.lock();

        SDLogging.Save("MSC_LOG", "FORCE RESTART");

        try{
            ForceRestart = true;
        }
        finally
        {
            Lock.unlock();
        }
    }

    /**
     * Returns the state run last recorded, not a live query of the thread.
     */
    public Thread.State getThreadState() { return ThreadState; }
    private void setThreadState(Thread.State NewState) { ThreadState = NewState; }

    /**
     * Writes one frame into FrameContent from index 0 and stores its total byte count in
     * AnswerLength. Layout: 12 big-endian shorts of header (flags, 16 GUID values cut to bytes,
     * type, direction, part index, body length, two CRC bytes), then the body bytes in order.
     * Result turns true on the first body-loop pass, even for an empty body, and is cleared only
     * if nothing was written. Callers pass an empty Body for acks and nacks, which gives a
     * header-only frame.
     */
    private boolean PrepareFrame(GUID Id, int FrameType, int FrameDirection, int PartIndex, String Body, byte[] FrameContent) throws IOException
    {
        boolean Result = false;
        int Length = 0;

        // Wrapping shares FrameContent, so every put below writes straight into the caller's
        // array, starting at index 0.
        ByteBuffer Buffer = ByteBuffer.wrap(FrameContent);
        Buffer.order(ByteOrder.BIG_ENDIAN);

        short[] Header = new short[12];
        byte[] CompressedData = new byte[0];
        // getBytes uses the platform default charset, the same one ParseFrame's new String uses to
        // decode.
        byte[] DecompressedData = Body.getBytes();
        Byte Compressed = 0;
        // frame flags: 0x80 compressed, 0x40 encrypted
        int Flags = Consts.ProtocolVersion;
        // Bodies longer than 300 characters are compressed; shorter ones are sent as they are.
        if (Body.length() > 300)
        {
            //Compress
            CompressedData = Compressor.Compress(DecompressedData, 0, Body.length());
            Compressed = 1;

            // Compressed frames replace the protocol-version flags with this fixed value instead
            // of adding to them; the encryption bit is added below in either case.
            Flags = 132;
        }

        // Sized like the payload and used as the output of encryption; its contents are only read
        // when CryptFramesData is set.
        byte[] BodyData;

        if (Compressed == 1)
            BodyData = new byte[CompressedData.length];
        else
            BodyData = new byte[DecompressedData.length];


        // Encryption runs after compression, using a vector that VMPC.GenerateVectorB builds from
        // the frame type and a fixed constant, so ParseFrame must decrypt with the same type
        // before decompressing. If CodeDecode fails, Length is 0 and the frame goes out with an
        // empty body.
        if (CryptFramesData)
        {
            Flags |= 0x40;
            if (Compressed == 1)
            {
                Length = VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB((short) FrameType, (short) 7842), CompressedData, BodyData) ? BodyData.length : 0;
            }
            else
                Length = VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB((short) FrameType, (short) 7842), DecompressedData, BodyData) ? BodyData.length : 0;
        }
        else if (Compressed == 1)
            Length = CompressedData.length;
        else
            Length = DecompressedData.length;

        // Header[0] carries the flags in its high byte. The GUID is spread over Header[0] to
        // Header[8] in the order 3, 2, 1, 0, 5, 4, 7, 6, then 8 to 15, with each AsShort value cut
        // to its low byte.
        Header[0] = (short) ((((short) (Flags << 8)) & 0xFF00) | ((short) (Id.AsShort[3] & 0xFF)));
        Header[1] = (short) ((((short) (Id.AsShort[2] & 0xFF)) << 8) | ((short) (Id.AsShort[1] & 0xFF)));
        Header[2] = (short) ((((short) (Id.AsShort[0] & 0xFF)) << 8) | ((short) (Id.AsShort[5] & 0xFF)));
        Header[3] = (short) ((((short) (Id.AsShort[4] & 0xFF)) << 8) | ((short) (Id.AsShort[7] & 0xFF)));
        Header[4] = (short) ((((short) (Id.AsShort[6] & 0xFF)) << 8) | ((short) (Id.AsShort[8] & 0xFF)));
        Header[5] = (short) ((((short) (Id.AsShort[9] & 0xFF)) << 8) | ((short) (Id.AsShort[10] & 0xFF)));
        Header[6] = (short) ((((short) (Id.AsShort[11] & 0xFF)) << 8) | ((short) (Id.AsShort[12] & 0xFF)));
        Header[7] = (short) ((((short) (Id.AsShort[13] & 0xFF)) << 8) | ((short) (Id.AsShort[14] & 0xFF)));
        Header[8] = (short) ((((short) (Id.AsShort[15] & 0xFF)) << 8) | ((short) (FrameType & 0xFF)));
        Header[9] = (short) ((((short) (FrameDirection & 0xFF)) << 8) | ((short) (PartIndex & 0xFF)));
        // The length goes low byte first: 300 = 0x012C gives 0x2C01, which is written as the bytes
        // 0x2C then 0x01. Only 16 bits are kept, so a body has to stay under 65,536 bytes.
        Header[10] = (short) ((((short) (Length & 0xFF)) << 8) | ((short) ((Length & 0xFF00) >> 8)));
        Header[11] = (short) 0;

        // The twelve putShort calls fill bytes 0 to 23 and leave the buffer at position 24, where
        // the body starts.
        for (int i = 0; i < Header.length; i++)
            Buffer.putShort(Header[i]);


        // Byte 22, the high byte of the zeroed Header[11], becomes the CRC of bytes 0 to 21, so it
        // can only be written after the header is in place.
        FrameContent[22] = Crc.GetCRC(FrameContent, 0, 22);

        // Copies the chosen payload two bytes per putShort, keeping their order, and writes a
        // single trailing byte with put. For Length 5: i=0 and i=2 write pairs, i=4 writes the
        // last byte, and i=6 ends the loop. For Length 4 the loop ends at i=4 through the break.
        for (int i = 0; i <= Length; )
        {
            if (Length - i > 1)
            {
                if (CryptFramesData)
                {
                    Result = true;
                    Buffer.putShort((short) (((short) (BodyData[i] << 8) & 0xFF00) | ((short) (BodyData[i + 1] & 0xFF))));
                }
                else
                {
                    if (Compressed == 1)
                    {
                        Result = true;
                        Buffer.putShort((short) (((short) (CompressedData[i] << 8) & 0xFF00) | ((short) (CompressedData[i + 1] & 0xFF))));
                    }
                    else
                    {
                        Result = true;
                        Buffer.putShort((short) (((short) (DecompressedData[i] << 8) & 0xFF00) | ((short) (DecompressedData[i + 1] & 0xFF))));
                    }
                }
            }
            else
            {
                Result = true;

                //Only one byte of data left
                if (Length - i == 1)
                {
                    if (CryptFramesData)
                        Buffer.put(BodyData[i]);
                    else
                    {
                        if (Compressed == 1)
                            Buffer.put(CompressedData[i]);
                        else
                            Buffer.put(DecompressedData[i]);
                    }
                }
                else
                    break;
            }

            i+=2;
        }

        // Byte 23 holds the body CRC, taken over Length bytes from offset
        // Consts.KronosFrameHeaderLength. An empty body leaves it at 0.
        if (Length > 0)
           FrameContent[23] = Crc.GetCRC(FrameContent, Consts.KronosFrameHeaderLength, Length);


        // The buffer position is header plus body size, for example 24 + 5 = 29 bytes, and run
        // copies exactly that many bytes out of Answer.
        AnswerLength = Buffer.position();
        if (AnswerLength <= 0)
            Result = false;

        return Result;
    }

    /**
     * Takes the next question from the queue and has it serialise itself into Buffer from index 0,
     * leaving the byte count in AnswerLength. False means there is nothing to send.
     */
    private boolean GetData(byte[] Buffer)
    {
        boolean Result = false;
        AnswerLength = 0;

        if (CommunicationData.Questions != null)
        {
            //INFO: Get answer for registration question first, then you can check for login name etc questions
            KronosQuestion Question;

            // Until the console is authorized, only the registration question may go out; after
            // that, any queued question.
            if (!CommunicationData.IsConsoleAuthorized)
                Question = CommunicationData.Questions.GetKronosQuestionRegistration();
            else
                Question = CommunicationData.Questions.GetKronosQuestion();

            if (Question != null)
            {
                try{
                    // The thread's encryption setting is copied onto the question before
                    // FillBytes, which also receives the code.
                    Question.isEncrypted = CryptFramesData;
                    AnswerLength = Question.FillBytes(Buffer, 0, CryptFramesCode);
                }
                catch (Exception e1)
                {
                    // A serialisation failure is treated as an empty frame, so nothing is written
                    // for this pass.
                    AnswerLength = 0;
                }

                if (AnswerLength > 0)
                    Result = true;
                else
                    Result = false;
            }
            else
                Result = false;
        }

        // Also yields false when Questions is null, because AnswerLength was zeroed at entry.
        Result = Result & AnswerLength != 0;

        return Result;
    }

    /**
     * Zeroes an array in place. run uses it to clear Answer and the copied message after each
     * write.
     */
    private void ResetArray(byte[] Array)
    {
        for (int i=0; i<Array.length; i++)
            Array[i] = 0;
    }

    /**
     * AnalyseData's verdict: SEND_ANSWER means Answer holds AnswerLength bytes of reply for run to
     * write.
     */
    private enum AnalyseResult{
        DO_NOTHING,
        SEND_ANSWER
    }

    /**
     * Dispatches one parsed frame by direction and returns whether it was accepted; AnalyseData
     * turns that into an ack or nack for answer frames. Every frame except an accepted answer part
     * or end produces a FrameInfo message to the UI. fiInvalidFrame is left in place for question
     * ends, command confirmations, unmatched directions and refused answers.
     */
    private boolean AnalyseFrame(KronosFrame Frame)
    {
        boolean Accepted = false;
        // Out parameter for SetACK; only the ftQuestionAck branch reads it.
        KBool Result = new KBool(false);

        int Info = Consts.FrameInfo.fiInvalidFrame;

        switch (Frame.frameDirection)
        {
            case Consts.FrameDirection.ftQuestionEnd:
            {
                Accepted = AnalyseDriverQuestion(Frame);
            } break;
            case Consts.FrameDirection.ftQuestionAck:
            {
                // When SetACK reports true through Result, the question with this GUID is removed
                // from the queue.
                CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, Result);
                if (Result.getValue())
                    CommunicationData.Questions.RemoveQuestion(Frame.frameGUID);
                Accepted = true;
                Info = Consts.FrameInfo.fiQuestionAck;
            } break;
            case Consts.FrameDirection.ftQuestionNack:
            {
                CommunicationData.Questions.SetNACK(Frame.frameType, Frame.frameGUID);
                // A nack is never accepted. Its body may carry an ErrorCode that AnalyseNack acts
                // on.
                AnalyseNack(Frame.getBody());
                Info = Consts.FrameInfo.fiQuestionNack;
            } break;
            case Consts.FrameDirection.ftAnswerPart:
            {
                // An answer frame also acknowledges the question it replies to before its body is
                // handled.
                CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, Result);
                Accepted = AnalyseAnswer(Frame);
                if (Accepted)
                    Info = Consts.FrameInfo.fiAnswerPart;
            } break;
            case Consts.FrameDirection.ftAnswerEnd:
            {
                CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, Result);
                // A command confirmation that arrives as an answer end goes to the command list,
                // like a question from the driver, instead of the answer store.
                if (Frame.frameType == Consts.FrameType.ftCommandConfirmation)
                    Accepted = AnalyseDriverQuestion(Frame);
                else
                {
                    Accepted = AnalyseAnswer(Frame);
                    if (Accepted)
                        Info = Consts.FrameInfo.fiAnswerEnd;
                }
            } break;
        }

        // Accepted answers are skipped here because AnalyseAnswer has already reported them as
        // part or end, so the UI gets one message per frame.
        if (Info != Consts.FrameInfo.fiAnswerPart && Info != Consts.FrameInfo.fiAnswerEnd)
            SendFrameInfoToUI(Frame.frameType, Info, Frame.partIndex, Frame.frameGUID);

        return Accepted;
    }

    /**
     * Hands the body to CommunicationData.Commands. When the body is taken as an execution result,
     * a broadcast limited to holders of the app's BROADCAST permission asks the object menu to
     * reload the signal group list.
     */
    private boolean AnalyseDriverQuestion(KronosFrame Frame)
    {
        if (CommunicationData.Commands.AnalyseExecuteResult(Frame.getBody()))
        {
            Intent refresh = new Intent("pl.norvevia.next.ObjectList.ObjectMenu");
            refresh.putExtra("FromServiceInt", ConstBroadcastType.ObjectConst.GET_SIGNAL_GROUP_LIST);
            CommunicationData.appContext.sendBroadcast(refresh, Manifest.permission.BROADCAST);
            return true;
        }

        return false;
    }

    /**
     * Reads the error code from the nack's XML body and reacts to three codes. Any parse error is
     * swallowed, so a malformed nack only marks the question as nacked.
     */
    private void AnalyseNack(String Source)
    {
        if (Source.length() > 0)
        {
            XmlDomParser Domp = new XmlDomParser();
            try
            {
                if (Domp.ReadFromString(Source))
                {
                    NodeList Nodes = Domp.getXmlDoc().getDocumentElement().getChildNodes();
                    if (Nodes != null)
                    {
                        // 255 is kept when there is no ErrorCode element or its text is not a
                        // number. If there are several ErrorCode elements, the last one wins.
                        int ErrorCode = 255;
                        for (int i = 0; i < Nodes.getLength(); i++)
                        {
                            if (Nodes.item(i).getNodeName().equalsIgnoreCase("ErrorCode")) {
                                try{
                                    ErrorCode = Integer.parseInt(Nodes.item(i).getTextContent());
                                }catch(Exception e){
                                    ErrorCode = 255;
                                }
                            }
                        }

                        // Codes other than the three listed here do nothing.
                        switch (ErrorCode)
                        {
                            case Consts.NackErrorCode.UserUnregistered:
                            {
                                // Drops the stored user and asks the UI to show registration.
                                CommunicationData.ResetUserInformation();
                                SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserNeedRegistration, null);
                            } break;
                            case Consts.NackErrorCode.ConsoleUnregistered:
                            {
                                // Marks the console unauthorized, which limits GetData to
                                // registration questions, and queues a new registration with the
                                // stored logo date.
                                CommunicationData.IsConsoleAuthorized = false;
                                CommunicationQuestions.ConsoleRegistration(CommunicationData.LogoAgencyDate);
                            } break;
                            case Consts.NackErrorCode.ProtocolVersionWrong:
                            {
                                SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.ProtocolVersionWrong, null);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Runs the type-specific handler, then stores the frame as an answer to its question. Returns
     * true only when Questions.AddAnswer takes the frame, after which the UI is told whether the
     * answer is complete or still partial. A handler that refuses the body stops here with false,
     * so AnalyseData nacks the frame.
     */
    private boolean AnalyseAnswer(KronosFrame Frame)
    {
        if (Frame.frameType == Consts.FrameType.ftConsoleRegistration)
        {
            // A registration answer is only processed while the console is unauthorized; a repeat
            // after authorization is refused.
            if (!CommunicationData.IsConsoleAuthorized)
                return AnalyseFrame_ConsoleRegistration(Frame.getBody());
            else
                return false;
        }
        else if (Frame.frameType == Consts.FrameType.ftUserLogin)
        {
            CommunicationData.NeedLogin = false;
            // The list may come in several parts; it starts again with the first one
            if (Frame.partIndex == 0)
                ObjectAndPersonDataList.getObjectList().clear();
            if (!AnalyseFrame_ObjectList(Frame.getBody()))
                return false;
        }
        else if (Frame.frameType == Consts.FrameType.ftUserSelectObject)
        {
            // While the user is not authorized, this answer carries the login result and has to
            // parse. Once the user is authorized, it goes straight to the answer store.
            if (!CommunicationData.IsUserAuthorized)
                if (!AnalyseFrame_UserRegistration(Frame.getBody()))
                    return false;
        }

        if (Frame.frameDirection == Consts.FrameDirection.ftAnswerPart || Frame.frameDirection == Consts.FrameDirection.ftAnswerEnd)
        {
            // AddAnswer sets Result to choose the message: true sends fiAnswerEnd, false sends
            // fiAnswerPart.
            KBool Result = new KBool(false);
            if (CommunicationData.Questions.AddAnswer(Frame, Result))
            {
                if (Result.getValue())
                    SendFrameInfoToUI(Frame.frameType, Consts.FrameInfo.fiAnswerEnd, Frame.partIndex, Frame.frameGUID);
                else SendFrameInfoToUI(Frame.frameType, Consts.FrameInfo.fiAnswerPart, Frame.partIndex, Frame.frameGUID);
                return true;
            }
        }
        return false;
    }

    /**
     * Posts an info code and an optional object to the UI Handler. Returns false when there is no
     * handler or when sendMessage refuses the message.
     */
    private boolean SendConsoleStateToUI(int Info, Object Parameters)
    {
        Message msg = new Message();
        msg.what = Info;
        msg.obj = Parameters;

        if (EventHandler != null)
             return EventHandler.sendMessage(msg);
        else
            return false;
    }

    /**
     * Wraps the frame details in a FrameInfo under the FrameInfo code, so the UI sees which frame,
     * part and outcome the message refers to.
     */
    private boolean SendFrameInfoToUI(int FrameType, int Info, int PartIndex, GUID FrameId)
    {
        return SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.FrameInfo, new FrameInfo(FrameType, Info, PartIndex, FrameId));
    }

    /**
     * Analyses a frame and, for answer parts and ends, builds the reply into DataContent:
     * ftAnswerAck when accepted, ftAnswerNack when not. Other directions get no reply. If analysis
     * throws, an ftInvalidFrame reply goes out with the ID, type and part read before the failure,
     * or with a fresh GUID, type -1 and part 0 if reading them failed.
     */
    private AnalyseResult AnalyseData(KronosFrame Frame, byte[] DataContent)
    {
        boolean Result = false;
        int MakeAnswer;

        GUID FrameID = new GUID();
        byte FrameType = -1;
        byte FramePartIndex = 0;

        AnswerLength = 0;
        try
        {
            FrameID = Frame.frameGUID;
            FrameType = Frame.frameType;
            FramePartIndex = Frame.partIndex;
            Result = AnalyseFrame(Frame);
            switch (Frame.frameDirection)
            {
                case Consts.FrameDirection.ftAnswerPart:
                case Consts.FrameDirection.ftAnswerEnd:
                    MakeAnswer = Result ? Consts.FrameDirection.ftAnswerAck : Consts.FrameDirection.ftAnswerNack;
                    break;
                default:
                    return AnalyseResult.DO_NOTHING;
            }
        }
        catch (Exception e)
        {
            SDLogging.Save("MSC_LOG", "Analyse frame Exception: " + e.getMessage());
            MakeAnswer = Consts.FrameDirection.ftInvalidFrame;
        }

        try
        {
            // The reply has an empty body, so it is header-only. AnswerLength is left set for run
            // to copy from Answer.
            if (PrepareFrame(FrameID, FrameType, MakeAnswer, FramePartIndex, "", DataContent))
                return AnalyseResult.SEND_ANSWER;
            else
                return AnalyseResult.DO_NOTHING;
        }
        catch (Exception e)
        {
            return AnalyseResult.DO_NOTHING;
        }
    }

    /**
     * Tries to cut one frame from the front of DataContent. Returns true when it consumed
     * something: either a whole frame (Frame set, bufferLength = header + body) or one unreadable
     * byte (Frame null, the Buffer field trimmed). Returns false when there are fewer bytes than a
     * header or the body has not fully arrived, and the bytes stay in Buffer.
     */
    private boolean ParseFrame(byte[] DataContent) throws Exceptions.EFrameAnalyseDataDecompressException, Exceptions.EFrameAnalyseCRCBodyException, Exceptions.EFrameAnalyseDataLengthException, Exceptions.EFrameAnalyseDataEncyptionException
    {
        boolean Result = false;

        if (DataContent.length >= Consts.KronosFrameHeaderLength)
        {
            byte[] FrameIn = new byte[Consts.KronosFrameHeaderLength];
            System.arraycopy(DataContent, 0, FrameIn, 0, Consts.KronosFrameHeaderLength);

            Frame = new KronosFrame();
            try
            {
                Frame.ParseHeader(FrameIn, 0, Consts.KronosFrameHeaderLength);
            } catch (Exceptions.EGUIDParseException e)
            {
                // A header with a bad GUID or header CRC leaves Frame null. That sends control to
                // the one-byte skip below, so the parser slides forward until it finds a valid
                // header.
                Frame = null;
                e.printStackTrace();
            } catch (Exceptions.EFrameAnalyseCRCHeaderException e)
            {
                Frame = null;
                e.printStackTrace();
            }

            if (Frame != null)
            {
                // A header-only frame, such as an ack, is complete at header length, and its body
                // is not set here.
                if (Frame.dataSize == 0)
                {
                    int NewLength = Consts.KronosFrameHeaderLength;
                    Result = true;
                    bufferLength = NewLength;
                }
                else
                {
                    int NewLength = Consts.KronosFrameHeaderLength + (int)Frame.dataSize;
                    // The body has not fully arrived yet. Returning false stops run's parse loop
                    // until more bytes come, and nothing is removed from Buffer.
                    if (DataContent.length < NewLength)
                    {
                        Frame = null;
                        Result = false;
                        bufferLength = 0;
                    }
                    else
                    {
                        //Parse body
                        byte[] FrameBodyRaw = new byte[(int)Frame.dataSize];

                        System.arraycopy(DataContent, Consts.KronosFrameHeaderLength, FrameBodyRaw, 0, FrameBodyRaw.length);

                        if (FrameBodyRaw.length != Frame.dataSize)
                            throw (new Exceptions.EFrameAnalyseDataLengthException());
                        // body checksum is computed but not verified
                        Crc.GetCRC(FrameBodyRaw, 0, FrameBodyRaw.length);

                        // Compressed bodies are decrypted first when both the frame and this side
                        // use encryption, then decompressed, which reverses PrepareFrame. A
                        // compressed frame flagged encrypted while local encryption is off is
                        // decompressed as it is. Any failure becomes
                        // EFrameAnalyseDataDecompressException.
                        if (Frame.isCompressed)
                        {
                            try
                            {
                                if (Frame.isEncrypted && CryptFramesData)
                                {
                                    byte[] DecryptedData = new byte[(int)Frame.dataSize];
                                    if (VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB((short) Frame.frameType, (short) 7842), FrameBodyRaw, DecryptedData))
                                    {
                                        String Body = new String(Compressor.Decompress(DecryptedData, 0, DecryptedData.length));
                                        Frame.setBody(Body);
                                    }
                                }
                                else
                                {
                                    String Body = new String(Compressor.Decompress(FrameBodyRaw, 0, FrameBodyRaw.length));
                                    Frame.setBody(Body);
                                }

                                // dataSize is reset to the decoded body's character count, no
                                // longer the length on the wire.
                                Frame.dataSize = Frame.getBody().length();
                            }
                            catch (Exception e)
                            {
                                throw (new Exceptions.EFrameAnalyseDataDecompressException());
                            }
                        }
                        else
                        {
                            try
                            {
                                // Uncompressed bodies are decrypted when both sides encrypt. They
                                // are accepted as plain text when the direction is in
                                // PlainFrameDirections or neither side encrypts. Any other
                                // mismatch, such as a plain data frame while encryption is on,
                                // raises EFrameAnalyseDataEncyptionException, which run answers
                                // with a nack.
                                if (Frame.isEncrypted && CryptFramesData)
                                {
                                    byte[] DecryptedData = new byte[(int)Frame.dataSize];
                                    if (VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB((short) Frame.frameType, (short) 7842), FrameBodyRaw, DecryptedData))
                                        Frame.setBody(new String(DecryptedData));
                                }
                                else
                                {
                                    if (Consts.PlainFrameDirections.contains((int) Frame.frameDirection))
                                        Frame.setBody(new String(FrameBodyRaw));
                                    else if (!Frame.isEncrypted && !CryptFramesData)
                                        Frame.setBody(new String(FrameBodyRaw));
                                    else
                                        throw (new Exceptions.EFrameAnalyseDataEncyptionException());
                                }
                            }
                            catch (Exception e)
                            {
                                throw (new Exceptions.EFrameAnalyseDataEncyptionException());
                            }

                            Frame.dataSize = Frame.getBody().length();
                        }

                        // Logs the parsed frame as incoming.
                        Frame.SaveLog("<-");
                        Result = true;
                        bufferLength = NewLength;
                    }
                }
            }
            else
            {
                // Not a frame header: skip its first byte and look for a frame from the next one
                Buffer = Arrays.copyOfRange(DataContent, 1, DataContent.length);
                // Returning true keeps run's parse loop going on the trimmed Buffer. Frame stays
                // null, so the skipped byte is never analysed.
                Result = true;
            }
        }
        else
            Result = false;

        return Result;
    }

    /**
     * Outer loop: handle a restart, resolve the address and make a throttled connect. Then an
     * inner loop, on each pass, sends one queued question, pings when idle, reads and parses
     * incoming bytes, replies to answers, expires timed-out questions and watches for silence. An
     * exception in a pass drops the connection, waits and starts over. When Active is cleared, the
     * streams and socket are closed and Active is left false.
     */
    @Override
    public void run() {
        super.run();
        try
        {
            // Starts with a restart request, so the first pass builds the buffers and resolves
            // Address.
            ForceRestart();
            AnalyseResult DataResult = AnalyseResult.DO_NOTHING;
            setThreadState(Thread.currentThread().getState());
            long lastQuestionCheck = 0;
            long lastCommandCheck = 0;
            // ThreadState is sampled from the running thread itself and reads RUNNABLE while it
            // runs, so in practice the Active check ends the loop.
            while (ThreadState == Thread.State.RUNNABLE)
            {
                if (!this.Active)
                    break;
                try
                {
                    if (NeedRestart())
                    {
                        // Zeroing the last try lets the reconnect below happen on this same pass.
                        LastConnectionTry = Long.valueOf(0);
                        // An open connection is closed and the shared CommunicationData reset
                        // before reconnecting; the 100 ms pause follows the close.
                        if (ClientSocket != null)
                            if (Output != null)
                            {
                                if (ClientSocket != null)
                                {
                                    Input.close();
                                    Output.close();
                                    ClientSocket.close();
                                    ClientSocket = null;
                                    Input = null;
                                    Output = null;
                                    CommunicationData.ResetCommunication();
                                }
                                try
                                {
                                    Thread.sleep(100);
                                }
                                catch(InterruptedException e)
                                {
                                    e.printStackTrace();
                                    Log.i("CT", e.getMessage());
                                }
                            }

                        try
                        {
                            // Clears the request directly and rebuilds the state: an empty receive
                            // buffer and a fresh Answer of BuffersLength bytes.
                            ForceRestart = false;
                            ClientSocket = null;
                            LastConnectionTry = Long.valueOf(0);
                            LastConnectionErrorReport = Long.valueOf(0);
                            BuffersLength = 10 * 1024 * 1024;
                            Buffer = new byte[0];
                            Answer = new byte[BuffersLength];

                            // Host names are resolved once per restart and the numeric address is
                            // kept. IP literals, matched with Android's Patterns.IP_ADDRESS, are
                            // used as given. A failed lookup is only printed and leaves Address as
                            // it was, which is null on the first pass.
                            boolean isIP = Patterns.IP_ADDRESS.matcher(DriverAddress).matches();

                            if (!isIP) {
                                InetAddress inetaddress = InetAddress.getByName(DriverAddress);
                                Address = new InetSocketAddress(inetaddress.getHostAddress(), DriverPort);
                            } else {
                                Address = new InetSocketAddress(DriverAddress, DriverPort);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Without an address, another restart is requested, so resolution is retried
                    // on each outer pass, about two seconds apart.
                    if (Address == null)
                        ForceRestart();
                    else
                    {
                        // Connect attempts are spaced out: a new one starts only when more than 5
                        // GetUnixNowTime ticks have passed since the last try.
                        if (LastConnectionTry + 5 < TimeFunctions.GetUnixNowTime())
                        {
                            if (ClientSocket == null)
                            {
                                // Reads time out after 50 ms, and both socket buffers are hinted
                                // at BuffersLength bytes.
                                ClientSocket = new Socket();
                                ClientSocket.setSoTimeout(50);
                                ClientSocket.setSendBufferSize(BuffersLength);
                                ClientSocket.setReceiveBufferSize(BuffersLength);
                            }
                            if (!ClientSocket.isConnected())
                            {
                                LastConnectionTry = TimeFunctions.GetUnixNowTime();
                                try
                                {
                                    // Blocks for up to 5000 ms. On success the timers restart,
                                    // CommunicationData is reset and a console registration is
                                    // queued, so registration is the first frame GetData offers.
                                    ClientSocket.connect(Address, 5000);

                                    lastSendFrameTime = TimeFunctions.GetUnixNowTime();
                                    lastConnection = TimeFunctions.GetUnixNowTime();
                                    CommunicationData.ResetCommunication();
                                    Output = new DataOutputStream(ClientSocket.getOutputStream());
                                    Input = new DataInputStream(ClientSocket.getInputStream());

                                    CommunicationQuestions.ConsoleRegistration(CommunicationData.LogoAgencyDate);
                                }
                                catch (IOException e)
                                {
                                    SDLogging.Save("MSC_LOG", "Connection to driver error: " + e.getMessage());
                                    SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.CommunicationError, e.getMessage());
                                    // Dropping the socket and streams makes the next allowed try
                                    // create a new Socket.
                                    if (ClientSocket != null)
                                        ClientSocket = null;
                                    if (Output != null)
                                        Output = null;
                                    if (Input != null)
                                        Input = null;
                                }
                            }
                        }

                        // No live connection yet: fall through to the pause and try again on a
                        // later pass.
                        if ((ClientSocket == null) || (Input == null) || (Output == null))
                        {
                        }
                        else
                        {
                            setThreadState(Thread.currentThread().getState());
                            // Inner loop, one pass about every 15 ms plus send time. It ends on a
                            // restart request or when Active is cleared.
                            while (ThreadState == Thread.State.RUNNABLE)
                            {
                                if (NeedRestart() || !this.Active)
                                    break;

                                // At most one queued question is written per pass, followed by a
                                // 50 ms pause.
                                if (GetData(Answer))
                                {
                                    byte[] Message;
                                    try
                                    {
                                        // Only the first AnswerLength bytes of Answer are sent,
                                        // not the whole 10 MiB array.
                                        Message = new byte[AnswerLength];
                                        System.arraycopy(Answer, 0, Message, 0, AnswerLength);

                                        Output.write(Message);
                                        Output.flush();
                                        // Answer is cleared after each write, so the next
                                        // PrepareFrame or FillBytes starts from zeros.
                                        ResetArray(Answer);
                                        ResetArray(Message);
                                        AnswerLength = 0;
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            System.out.println("got interrupted!1");
                                        }
                                        lastSendFrameTime = TimeFunctions.GetUnixNowTime();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        SDLogging.Save("MSC_LOG", "ERROR WHILE SEND FRAME: " + e.getMessage() + " " + e.getLocalizedMessage());
                                    }
                                }

                                // A ping is queued when nothing has been sent for more than
                                // Consts.SendFrameInterval; GetData sends it on a later pass.
                                if (lastSendFrameTime + Consts.SendFrameInterval < TimeFunctions.GetUnixNowTime()) {
                                    CommunicationQuestions.SendPing();
                                    lastSendFrameTime = TimeFunctions.GetUnixNowTime();
                                }

                                if (!ClientSocket.isInputShutdown())
                                {
                                    // The bytes reported by available() are read in one call and
                                    // appended after the leftover Buffer. For example, 10 leftover
                                    // bytes plus 30 new ones give a 40-byte Buffer, with the old
                                    // bytes first.
                                    if (Input.available() > 0)
                                    {
                                        byte[] Content = new byte[Input.available()];
                                        byte[] Tmp = new byte[Buffer.length];
                                        Frame = null;
                                        Input.read(Content);
                                        // Any received bytes count as life for the 30-tick
                                        // watchdog below.
                                        lastConnection = TimeFunctions.GetUnixNowTime();

                                        System.arraycopy(Buffer, 0, Tmp, 0, Tmp.length);
                                        Buffer = new byte[Buffer.length + Content.length];
                                        System.arraycopy(Tmp, 0, Buffer, 0, Tmp.length);
                                        System.arraycopy(Content, 0, Buffer, Buffer.length - Content.length, Content.length);
                                        // Cleared before parsing; each complete frame sets it
                                        // again.
                                        bufferLength = 0;

                                        try
                                        {
                                            // Parses frames until ParseFrame needs more bytes.
                                            // Passes that only skipped a byte leave Frame null and
                                            // loop again on the trimmed Buffer.
                                            while (ParseFrame(Buffer))
                                            {
                                                if (Frame != null)
                                                {
                                                    //Received frame from driver, notify ui about reading data
                                                    SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.ConnectionEstablished, null);
                                                    // Removes the consumed frame from the front before
                                                    // analysis. A 100-byte Buffer holding a 40-byte
                                                    // frame keeps its last 60 bytes.
                                                    Tmp = new byte[Buffer.length - bufferLength];
                                                    System.arraycopy(Buffer, bufferLength, Tmp, 0, Tmp.length);
                                                    Buffer = new byte[Tmp.length];
                                                    System.arraycopy(Tmp, 0, Buffer, 0, Buffer.length);

                                                    // AnalyseData writes any reply into Answer and sets
                                                    // AnswerLength.
                                                    DataResult = AnalyseData(Frame, Answer);
                                                    switch (DataResult)
                                                    {
                                                        case SEND_ANSWER:
                                                        {
                                                            byte[] Message = new byte[AnswerLength];
                                                            System.arraycopy(Answer, 0, Message, 0, AnswerLength);
                                                            // Each reply is written straight after its frame,
                                                            // before the next frame is parsed, followed by a 10
                                                            // ms pause.
                                                            Output.write(Message, 0, AnswerLength);
                                                            Output.flush();
                                                            ResetArray(Answer);
                                                            ResetArray(Message);
                                                            AnswerLength = 0;
                                                            try {
                                                                Thread.sleep(10);
                                                            } catch (InterruptedException e) {
                                                                System.out.println("got interrupted!2");
                                                            }
                                                        }
                                                        break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }

                                            // Every 10 ticks, expired questions are collected,
                                            // logged, removed and reported to the UI with the
                                            // FrameInfo that RemoveTimeouted supplied, starting
                                            // from the end of the list. These checks run only on
                                            // passes where bytes arrived.
                                            if (lastQuestionCheck + 10 < TimeFunctions.GetUnixNowTime())
                                            {
                                                try
                                                {
                                                    ArrayList<FrameInfo> RemovedQuestions = new ArrayList<FrameInfo>();

                                                    if (CommunicationData.Questions.RemoveTimeouted(RemovedQuestions))
                                                        while (RemovedQuestions.size() > 0)
                                                        {
                                                            KronosQuestion Question = CommunicationData.Questions.GetQuestion(RemovedQuestions.get(RemovedQuestions.size() - 1).Id);
                                                            if (Question != null)
                                                                Question.SaveLog("REMOVETIMEOUT");
                                                            if (CommunicationData.Questions.RemoveQuestion(RemovedQuestions.get(RemovedQuestions.size() - 1).Id))
                                                                SendFrameInfoToUI(RemovedQuestions.get(RemovedQuestions.size() - 1).Type, RemovedQuestions.get(RemovedQuestions.size() - 1).Info, RemovedQuestions.get(RemovedQuestions.size() - 1).Index, RemovedQuestions.get(RemovedQuestions.size() - 1).Id);

                                                            RemovedQuestions.remove(RemovedQuestions.size() - 1);
                                                        }

                                                    lastQuestionCheck = TimeFunctions.GetUnixNowTime();
                                                }
                                                catch (Exception e)
                                                {
                                                    SDLogging.Save("MSC_LOG", "Error while trying to check timeouts on question buffer: " + e.getMessage());
                                                }
                                            }

                                            // Command timeouts are checked by
                                            // CommunicationData.Commands on the same 10-tick
                                            // schedule, also only on passes with received bytes.
                                            if (lastCommandCheck + 10 < TimeFunctions.GetUnixNowTime())
                                            {
                                                try
                                                {
                                                    ArrayList<String> RemovedCommands = new ArrayList<String>();
                                                    CommunicationData.Commands.CheckTimeouted(RemovedCommands);

                                                    lastCommandCheck = TimeFunctions.GetUnixNowTime();
                                                }
                                                catch (Exception e)
                                                {
                                                    SDLogging.Save("MCC_LOG", "Error while trying to check timeouts on commands buffer: " + e.getMessage());
                                                }
                                            }
                                        }
                                        catch(Exceptions.EFrameAnalyseDataEncyptionException e)
                                        {
                                            //ERROR CODE FRAME DECRYPTION ERROR
                                            if (PrepareFrame(new GUID(UUID.randomUUID()), Frame.frameType, Consts.FrameDirection.ftAnswerNack, 0, "", Answer))
                                            {
                                                // On an encryption mismatch the driver gets a nack
                                                // with a fresh random GUID and the failed frame's
                                                // type, and the UI gets
                                                // CommunicationEncryptionError.
                                                DataResult = AnalyseResult.SEND_ANSWER;
                                                Output.write(Answer, 0, AnswerLength);
                                                Output.flush();
                                            }

                                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.CommunicationEncryptionError, "");
                                            // The bytes received so far can't be read: drop them
                                            Buffer = new byte[0];
                                        }
                                        catch(Exception e)
                                        {
                                            // Any other parse failure is answered with the same
                                            // kind of nack, reported to the UI as
                                            // CommunicationError, and Buffer is emptied.
                                            if (PrepareFrame(new GUID(UUID.randomUUID()), Frame.frameType, Consts.FrameDirection.ftAnswerNack, 0, "", Answer))
                                            {
                                                DataResult = AnalyseResult.SEND_ANSWER;
                                                Output.write(Answer, 0, AnswerLength);
                                                Output.flush();
                                            }

                                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.CommunicationError, "");
                                            // The bytes received so far can't be read: drop them
                                            Buffer = new byte[0];
                                        }
                                    }
                                }

                                // No bytes for more than 30 ticks means the link is treated as
                                // lost; the restart request ends the inner loop on its next pass.
                                if (lastConnection + 30 < TimeFunctions.GetUnixNowTime())
                                {
                                    Log.d("TCPCOM", "Lost connection");
                                    SDLogging.Save("MService", "Lost Connection");
                                    ForceRestart();
                                }
                                try {
                                    Thread.sleep(15);
                                } catch (InterruptedException e) {
                                    System.out.println("got interrupted!3");
                                }
                                setThreadState(Thread.currentThread().getState());
                            }
                        }
                    }

                    // Pauses for up to 1 s in 100 ms steps before the next outer pass.
                    for (int i = 0; i < 10; i++)
                    {
                        if (Thread.currentThread().getState() != Thread.State.RUNNABLE)
                            break;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            System.out.println("got interrupted!3");
                        }
                    }
                }
                catch(Exception e)
                {
                    // A failing pass is logged and the thread waits 1 s. If a socket exists, it
                    // and its streams are closed and CommunicationData is reset, so the next pass
                    // reconnects.
                    e.printStackTrace();
                    SDLogging.Save("MSC_LOG", "Thread Exception: " + e.getMessage() + " " + e.getLocalizedMessage());

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        System.out.println("got interrupted!4");
                    }

                    if (ClientSocket != null)
                    {
                        Input.close();
                        Output.close();
                        ClientSocket.close();
                        ClientSocket = null;
                        Input = null;
                        Output = null;
                        CommunicationData.ResetCommunication();
                    }

                    // Connection errors reach the UI at most once per 60 ticks, while the log
                    // records every one.
                    if (LastConnectionErrorReport + 60 < TimeFunctions.GetUnixNowTime())
                    {
                        LastConnectionErrorReport = TimeFunctions.GetUnixNowTime();
                        SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.CommunicationError, e.getMessage());
                    }
                }

                // A further 1 s pause between outer passes.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    System.out.println("got interrupted!5");
                }
            }
        }
        catch(Exception e)
        {
            // An exception that escapes the per-pass handler ends the loop, but the cleanup below
            // still runs.
            SDLogging.Save("MSC_LOG", "Thread exception 2: " + e.getMessage() + " " + e.getLocalizedMessage());
            Thread.yield();
        }

        try
        {
            // Reached when the loop ends. Closes whatever is open and then marks the thread
            // inactive, so callers can see it has finished.
            SDLogging.Save("MSC_LOG", "ThreadState: " + ThreadState + " Active: " + String.valueOf(Active));
            if (Input != null) {
                Input.close();
            }

            if (Output != null) {
                Output.close();
            }

            if (ClientSocket != null) {
                ClientSocket.close();
            }
            SDLogging.Save("MSC_LOG", "Connection CLOSE");
        }
        catch(Exception e2)
        {
            SDLogging.Save("MSC_LOG", "Error while trying to close connection: " + e2.getMessage() + " " + e2.getStackTrace()[0].getLineNumber());
        }

        this.Active = false;
    }

    /**
     * Applies the console registration answer: reads driver settings from the XML children, stores
     * them in CommunicationData, sets the console and user authorization flags and tells the UI
     * whether a login is needed. Returns true when all of that completes and false for an empty,
     * unparsable or rejected body.
     */
    private boolean AnalyseFrame_ConsoleRegistration(String Source)
    {
        //DocumentStatusFilter;LoginRequired;OnlyObjectsInService;IncludeDocumentsFilter;LogoAgencyDate;LogoAgency;CommunicationVersion;

        if (Source.length() > 0)
        {
            XmlDomParser Domp = new XmlDomParser();
            try
            {
                if (Domp.ReadFromString(Source))
                {
                    NodeList Nodes = Domp.getXmlDoc().getDocumentElement().getChildNodes();
                    if (Nodes != null)
                    {
                        int DocumentStatusFilter = -1;
                        boolean OnlyObjectsInService = false;
                        boolean IncludeDocumentsFilter = false;
                        // Missing elements keep these defaults. LoginRequired defaults to true,
                        // but when present it is true only for the exact text 1.
                        boolean LoginRequired = true;
                        for (int i = 0; i < Nodes.getLength(); i++)
                        {
                            if (Nodes.item(i).getNodeName().equals("LoginRequired") == true)
                                LoginRequired = (Nodes.item(i).getTextContent().equals("1") ? true : false);
                            else if (Nodes.item(i).getNodeName().equals("DocumentStatusFilter") == true)
                                DocumentStatusFilter = CommonFunctions.StrToInt(Nodes.item(i).getTextContent());
                            else if (Nodes.item(i).getNodeName().equals("OnlyObjectsInService") == true)
                                OnlyObjectsInService = CommonFunctions.StrToBool(Nodes.item(i).getTextContent());
                            else if (Nodes.item(i).getNodeName().equals("IncludeDocumentsFilter") == true)
                                IncludeDocumentsFilter = CommonFunctions.StrToBool(Nodes.item(i).getTextContent());
                            else if (Nodes.item(i).getNodeName().equals("LogoAgencyDate") == true)
                                CommunicationData.LogoAgencyDate = Integer.valueOf(Nodes.item(i).getTextContent());
                            else if (Nodes.item(i).getNodeName().equals("LogoAgency") == true)
                                CommunicationData.LogoAgency = Nodes.item(i).getTextContent();
                            else if (Nodes.item(i).getNodeName().equals("CommunicationVersion"))
                                CommunicationData.DriverCommunicationProtocol = Integer.valueOf(Nodes.item(i).getTextContent());
                        }

                        // DocumentStatusFilter has to be present and a valid ordinal. The default
                        // -1 or an out-of-range value throws here, the catch returns false, and
                        // none of the settings below are stored.
                        CommunicationData.DocumentStatusFilter = Consts.DocumentStatusFilter.values()[DocumentStatusFilter];
                        CommunicationData.OnlyObjectsInService = OnlyObjectsInService;
                        CommunicationData.IncludeDocumentsFilter = IncludeDocumentsFilter;
                        // The user counts as authorized only when the driver requires no login and
                        // no local login is pending.
                        CommunicationData.IsUserAuthorized = !LoginRequired & !CommunicationData.NeedLogin;
                        // Console authorization follows whether ConsoleId is non-empty, not
                        // anything in this reply.
                        CommunicationData.IsConsoleAuthorized = CommunicationData.ConsoleId.length() > 0;

                        Thread.yield();
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                            Log.i("CT", e.getMessage());
                        }

                        // UserNeedRegistration asks the UI for a login; UserRegistration means no
                        // login is needed.
                        if (LoginRequired|| CommunicationData.NeedLogin)
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserNeedRegistration, null);
                        else
                        {
                            //Device is authorized, check if there is stored user
                            Log.e("mService", "UserRegistration AnalyseFrame_ConsoleRegistration");
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserRegistration, null);
                        }
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Handles the login result carried by the select-object answer; Result text of 1 or True, in
     * any case, means success. Returns true when a Result element was present, whatever its value,
     * so AnalyseAnswer stores the answer either way.
     */
    private boolean AnalyseFrame_UserRegistration(String Source)
    {
        boolean AuthorizationResult = false;
        if (Source.length() > 0)
        {
            XmlDomParser Domp = new XmlDomParser();
            try
            {
                if (Domp.ReadFromString(Source))
                {
                    NodeList Nodes = Domp.getXmlDoc().getDocumentElement().getChildNodes();
                    if (Nodes != null)
                    {
                        boolean Result = false;
                        for (int i = 0; i < Nodes.getLength(); i++)
                        {
                            if (Nodes.item(i).getNodeName().equals("Result") == true)
                            {
                                Result = Nodes.item(i).getTextContent().equalsIgnoreCase("1");
                                if (!Result)
                                    Result = Nodes.item(i).getTextContent().equalsIgnoreCase("True");
                                AuthorizationResult = true;
                            }
                        }

                        // The person chosen during object selection, held in the TMP fields,
                        // becomes the current user even when the result is a refusal.
                        CommunicationData.idPerson = CommunicationData.TMPidPerson;
                        CommunicationData.personName = CommunicationData.TMPpersonName;
                        CommunicationData.userLogin = CommunicationData.TMPuserLogin;
                        CommunicationData.fullPersonName = "mService:" + CommunicationData.personName;

                        if (Result)
                        {
                            Log.e("mService", "UserRegistration AnalyseFrame_UserRegistration");
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserRegistration, null);
                        }
                        else
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserNeedRegistration, null);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                AuthorizationResult = false;
            }
        }

        return AuthorizationResult;
    }

    /**
     * Parses a login answer that lists object grants into the static object list shared through
     * ObjectAndPersonDataList.getObjectList. Each child of the root is one grant whose own
     * children hold its fields; AnalyseAnswer clears the list when part 0 arrives. Returns true
     * when the document parsed and false otherwise.
     */
    public boolean AnalyseFrame_ObjectList(String Source)
    {
        if (Source.length() > 0)
        {
            XmlDomParser Domp = new XmlDomParser();
            try
            {
                if (Domp.ReadFromString(Source)) {
                    NodeList Nodes = Domp.getXmlDoc().getDocumentElement().getChildNodes();
                    if (Nodes != null) {
                        NodeList GrantsList;
                        // Declared outside the loop, so a grant lacking a field keeps the value
                        // from the grant before it.
                        String IdObject = new String("");
                        String Name = new String("");
                        String Synonym = new String("");
                        String IdPerson = new String("");
                        String PersonName = new String("");
                        for (int i = 0; i < Nodes.getLength(); i++) {
                            // A Result element means the login was refused. The pending login
                            // question is dropped, the UI is told, and true is returned so that
                            // AnalyseAnswer goes on to store the answer.
                            if (Nodes.item(i).getNodeName().equals("Result") == true) {
                                //Login refused.
                                CommunicationData.Questions.RemoveQuestion(Consts.FrameType.ftUserLogin);
                                SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UnauthorizedAccess, null);
                                return true;
                            }
                            GrantsList = Nodes.item(i).getChildNodes();
                            for (int j = 0; j < GrantsList.getLength(); j++) {
                                if (GrantsList.item(j).getNodeName().equals("IdObject") == true)
                                    IdObject = GrantsList.item(j).getTextContent();
                                else if (GrantsList.item(j).getNodeName().equals("Name") == true)
                                    Name = GrantsList.item(j).getTextContent();
                                else if (GrantsList.item(j).getNodeName().equals("Synonym") == true)
                                    Synonym = GrantsList.item(j).getTextContent();
                                else if (GrantsList.item(j).getNodeName().equals("IdPerson") == true)
                                    IdPerson = GrantsList.item(j).getTextContent();
                                else if (GrantsList.item(j).getNodeName().equals("PersonName") == true)
                                    PersonName = GrantsList.item(j).getTextContent();
                            }

                            // A synonym of - is shown as the localised WithoutServiceVehicle text.
                            if (Synonym.equalsIgnoreCase("-"))
                                Synonym = CommunicationData.appContext.getResources().getString(R.string.WithoutServiceVehicle);

                            // An outer instance is needed only to construct the inner
                            // ObjectAndPersonData; the list itself comes from the static
                            // getObjectList.
                            ObjectAndPersonDataList ObjectList = new ObjectAndPersonDataList();
                            ObjectAndPersonDataList.ObjectAndPersonData Object = ObjectList.new ObjectAndPersonData(IdObject, Name, Synonym, IdPerson, PersonName);
                            // Entries equal on all five fields are skipped, so a repeated part
                            // does not add the same grant twice.
                            if (!this.ContainObject(Object)) {
                                ObjectAndPersonDataList.getObjectList().add(Object);
                            }
                        }

                        // The last grant's person is kept for AnalyseFrame_UserRegistration to
                        // commit once an object is selected.
                        CommunicationData.TMPidPerson = IdPerson;
                        CommunicationData.TMPpersonName = PersonName;
                        // ChooseObject lets the UI show the list; an empty list sends the user
                        // back to login.
                        if (!ObjectAndPersonDataList.getObjectList().isEmpty())
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.ChooseObject, null);
                        else
                            SendConsoleStateToUI(CommunicationConsts.CommunicationInfo.UserNeedRegistration, null);

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Linear scan for an entry equal on all five fields. It does not stop at the first match, so
     * with n entries each check costs n comparisons.
     */
    private boolean ContainObject(ObjectAndPersonDataList.ObjectAndPersonData object){

        boolean exist = false;
        for(ObjectAndPersonDataList.ObjectAndPersonData data : ObjectAndPersonDataList.getObjectList()){

            if(data.getIdObject().equals(object.getIdObject())&&
                    data.getIdPerson().equals(object.getIdPerson())&&
                    data.getSynonym().equals(object.getSynonym())&&
                    data.getName().equals(object.getName())&&
                    data.getPersonName().equals(object.getPersonName()))
                exist = true;
        }
        return exist;
    }

    /**
     * Only delegates to Thread.start; the connection work begins in run.
     */
    @Override
    public synchronized void start()
    {
        super.start();
    }

    /**
     * Empties the question queue and clears Active. run sees this at its next check, closes the
     * socket and returns, so the thread ends after this method returns, not during it.
     */
    public void Stop()
    {
        CommunicationData.Questions.Clear();
        this.Active = false;
    }


}
