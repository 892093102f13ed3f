/*
 * Builds frames with KronosFrame.FillBytes and reads them back with ParseHeader, checks that one
 * flipped header bit is rejected, and checks that a compressed and encrypted body opens, by
 * decrypting and then decompressing, only with the key it was built with. Compressor must
 * round-trip and must reject a cut stream. The last two tests cover answers: a KronosQuestion,
 * directly or through KronosQuestionBuffer, is complete only once every part up to the end part
 * has arrived, in any order, and a repeated part is not added twice. A question handed out three
 * times with no answer is reported as timed out.
 */
package pl.norvevia.next.Common;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import pl.norvevia.next.Communication.FrameInfo;
import pl.norvevia.next.Communication.KronosQuestionBuffer;
import pl.norvevia.next.KronosTypes.KBool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The frame protocol that the session rests on: header, CRC-8, zlib and VMPC. */
public class KronosFrameTest {

    /**
     * Every test uses this body, so that the sent header and body can be compared with what
     * parsing yields; it is plain ASCII, so its character count equals its byte count.
     */
    private static final String BODY = "<Data><Login>serwis</Login><Password>0123456789abcdef</Password></Data>";

    /**
     * FillBytes writes the header and body into the 4096-byte scratch buffer and returns the count
     * written. The copy trims the result to exactly one frame, so header and body together must
     * fit in 4096 bytes.
     */
    private static byte[] Build(KronosFrame frame, String key) throws Exception {
        byte[] buffer = new byte[4096];
        int length = frame.FillBytes(buffer, 0, key);
        return Arrays.copyOf(buffer, length);
    }

    /**
     * Type, direction and part index 3 are set to non-default values so that the round trip can
     * show that each header field survived; the compressed and encrypted flags come from the
     * caller.
     */
    private static KronosFrame Question(boolean compressed, boolean encrypted) {
        KronosFrame frame = new KronosFrame();
        frame.frameType = (byte) Consts.FrameType.ftUserLogin;
        frame.frameDirection = (byte) Consts.FrameDirection.ftQuestionEnd;
        frame.partIndex = 3;
        frame.isCompressed = compressed;
        frame.isEncrypted = encrypted;
        frame.setBody(BODY);
        return frame;
    }

    @Test
    public void aPlainFrameParsesBackToItsHeaderAndBody() throws Exception {
        KronosFrame sent = Question(false, false);
        byte[] bytes = Build(sent, "");
        // With neither flag set, the body goes out as it is, so the frame is the header plus
        // BODY's bytes.
        assertEquals(Consts.KronosFrameHeaderLength + BODY.length(), bytes.length);

        KronosFrame received = new KronosFrame();
        received.ParseHeader(bytes, 0, bytes.length);
        assertEquals(sent.frameGUID.Id, received.frameGUID.Id);
        assertEquals(Consts.FrameType.ftUserLogin, received.frameType);
        assertEquals(Consts.FrameDirection.ftQuestionEnd, received.frameDirection);
        assertEquals(3, received.partIndex);
        assertEquals(Consts.ProtocolVersion, received.protocolVersion);
        assertFalse(received.isCompressed || received.isEncrypted);
        assertEquals(BODY.length(), received.dataSize);
        // The body starts at offset 24, right after the header.
        assertEquals(BODY, new String(bytes, 24, BODY.length()));
    }

    @Test
    public void aDamagedHeaderFailsItsCrc() throws Exception {
        byte[] bytes = Build(Question(false, false), "");
        // Flips the lowest bit of one header byte. ParseHeader must throw
        // EFrameAnalyseCRCHeaderException; any other exception escapes the catch and fails the
        // test.
        bytes[19] ^= 0x01;
        try {
            new KronosFrame().ParseHeader(bytes, 0, bytes.length);
            fail("a damaged header was taken");
        } catch (Exceptions.EFrameAnalyseCRCHeaderException expected) {
        }
    }

    @Test
    public void anEncryptedCompressedBodyOpensOnlyWithTheKey() throws Exception {
        // The header is still parsed in the clear when both flags are set; dataSize counts the
        // bytes that follow it as sent, after compression and encryption.
        byte[] bytes = Build(Question(true, true), "mService2024");
        KronosFrame received = new KronosFrame();
        received.ParseHeader(bytes, 0, bytes.length);
        assertTrue(received.isCompressed && received.isEncrypted);
        byte[] raw = Arrays.copyOfRange(bytes, 24, bytes.length);
        assertEquals(received.dataSize, raw.length);

        byte[] opened = new byte[raw.length];
        // Decrypts first and then decompresses, the reverse of the build order. The vector is
        // derived from the frame type and the constant 7842, so the reader must pass the same pair
        // as the writer.
        assertTrue(VMPC.CodeDecode("mService2024".getBytes(), VMPC.GenerateVectorB(received.frameType, (short) 7842), raw, opened));
        assertEquals(BODY, new String(Compressor.Decompress(opened, 0, opened.length)));

        byte[] wrong = new byte[raw.length];
        // The same bytes decrypted with another key must not give the same plaintext.
        VMPC.CodeDecode("other-key".getBytes(), VMPC.GenerateVectorB(received.frameType, (short) 7842), raw, wrong);
        assertNotEquals(new String(opened), new String(wrong));
    }

    /**
     * The timeout fails the test if Decompress hangs on the cut input instead of throwing.
     */
    @Test(timeout = 10000)
    public void compressionRoundTrips() throws Exception {
        byte[] data = (BODY + BODY + BODY).getBytes();
        byte[] packed = Compressor.Compress(data, 0, data.length);
        // Three copies of the body repeat themselves, so zlib's output must come out shorter than
        // the input.
        assertTrue(packed.length < data.length);
        assertArrayEquals(data, Compressor.Decompress(packed, 0, packed.length));
        try {
            // Only half of the packed stream is passed, which must raise DataFormatException
            // rather than return partial data.
            Compressor.Decompress(packed, 0, packed.length / 2);
            fail("a cut body was taken");
        } catch (DataFormatException expected) {
        }
    }

    /**
     * The part shares the question's GUID and type so that it is matched to that question. Only
     * the last part gets ftAnswerEnd, and the body "<PartN/>" makes the joined order visible in
     * the answer.
     */
    private static KronosFrame Part(KronosFrame question, int index, boolean last) {
        KronosFrame part = new KronosFrame();
        part.frameGUID = question.frameGUID;
        part.frameType = question.frameType;
        part.frameDirection = (byte) (last ? Consts.FrameDirection.ftAnswerEnd : Consts.FrameDirection.ftAnswerPart);
        part.partIndex = (byte) index;
        part.setBody("<Part" + index + "/>");
        return part;
    }

    @Test
    public void anAnswerIsCompleteWithItsLastPart_inAnyOrder() throws Exception {
        KronosQuestion inOrder = new KronosQuestion();
        inOrder.AddAnswer(Part(inOrder, 0, false));
        // After part 0 alone, the end part is still missing.
        assertFalse(inOrder.AnswerComplete);
        inOrder.AddAnswer(Part(inOrder, 1, true));
        assertTrue(inOrder.AnswerComplete);

        KronosQuestion late = new KronosQuestion();
        late.AddAnswer(Part(late, 1, true));
        // The end part (index 1) arrived first, but part 0 is still missing, so the answer is not
        // yet complete.
        assertFalse(late.AnswerComplete);
        late.AddAnswer(Part(late, 0, false));
        // Part 0 is sent twice. The answer is complete and, as the next assertion shows, part 0
        // appears in it only once.
        late.AddAnswer(Part(late, 0, false));
        assertTrue(late.AnswerComplete);
        assertEquals("<Part0/><Part1/>", late.GetAnswer());

        // Repeats the out-of-order case through the buffer: AddQuestion queues the question,
        // GetKronosQuestion hands it out and SetACK marks it acknowledged. AddAnswer takes each
        // part (true) and sets the KBool only once the answer is complete.
        KronosQuestionBuffer questions = new KronosQuestionBuffer();
        questions.AddQuestion(Consts.FrameType.ftUserLogin, BODY, false, false);
        KronosQuestion sent = questions.GetKronosQuestion();
        questions.SetACK(sent.frameType, sent.frameGUID, new KBool(false));
        KBool last = new KBool(false);
        assertTrue(questions.AddAnswer(Part(sent, 1, true), last));
        assertFalse(last.getValue());
        assertTrue(questions.AddAnswer(Part(sent, 0, false), last));
        assertTrue(questions.AddAnswer(Part(sent, 0, false), last));
        assertTrue(last.getValue());
        assertEquals("<Part0/><Part1/>", sent.GetAnswer());
    }

    @Test
    public void aQuestionSentThreeTimesWithoutAnAnswerTimesOut() throws Exception {
        KronosQuestionBuffer questions = new KronosQuestionBuffer();
        questions.AddQuestion(Consts.FrameType.ftUserLogin, BODY, false, false);
        KronosQuestion sent = null;
        // Each GetKronosQuestion call counts as one send. Moving LastSendFrameTime back by 6 after
        // each one makes every send look overdue.
        for (int i = 0; i < 3; i++) {
            sent = questions.GetKronosQuestion();
            sent.LastSendFrameTime -= 6;
        }
        ArrayList<FrameInfo> timedOut = new ArrayList<>();
        // RemoveTimeouted returns true and fills the list with the FrameInfo of each question it
        // dropped; here that is the one sent three times.
        assertTrue(questions.RemoveTimeouted(timedOut));
        assertEquals(sent.frameGUID.Id, timedOut.get(0).Id.Id);
    }
}
