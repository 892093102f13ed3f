/*
 * Groups eight final checked exceptions, each nested as a static class. Every one overrides
 * `getMessage` to put its own class name and a fixed description of the failure in front of the
 * base message. The frame-analysis types split header CRC, body CRC, data length, decompression
 * and encryption failures, so a caller can catch each case on its own.
 */
package pl.norvevia.next.Common;

public class Exceptions
{
    public static final class EClientConnectionException extends Exception
    {
        /**
         * Each class fixes its own serialVersionUID, so its serialized form stays the same
         * whatever members the compiler would otherwise hash.
         */
        private static final long serialVersionUID = -8307759379914678792L;
        public String getMessage() {
            return "EClientConnectionException - Error while trying to establish connectioin with driver: " + super.getMessage();
        }
    }
    public static final class EAnalyseIncomingDataException extends Exception
    {
        private static final long serialVersionUID = -2085137231571167072L;
        public String getMessage() {
            return "EAnalyseIncomingDataException - Error while trying to analyse input data: " + super.getMessage();
        }
    }
    public static final class EGUIDParseException extends Exception
    {
        private static final long serialVersionUID = 4749815330891624931L;
        public String getMessage() {
            return "EGUIDParseException - Error while trying to parse GUID data: " + super.getMessage();
        }
    }

    /**
     * Header and body CRC failures are separate types, so a `catch` can tell which checksum
     * failed.
     */
    public static final class EFrameAnalyseCRCHeaderException extends Exception
    {
        private static final long serialVersionUID = 2676825053799437315L;
        public String getMessage() {
            return "EFrameAnalyseCRCHeaderException - Error while trying to analyse frame - invalid header CRC: " + super.getMessage();
        }
    }
    public static final class EFrameAnalyseCRCBodyException extends Exception
    {
        private static final long serialVersionUID = -9159996807348388036L;
        public String getMessage() {
            return "EFrameAnalyseCRCBodyException - Error while trying to analyse frame - invalid body CRC: " + super.getMessage();
        }
    }
    /**
     * Thrown type for frames whose data length does not match.
     */
    public static final class EFrameAnalyseDataLengthException extends Exception
    {
        private static final long serialVersionUID = -348538272783596L;
        public String getMessage() {
            return "EFrameAnalyseDataLengthException - Error while trying to analyse frame - invalid data length: " + super.getMessage();
        }
    }
    /**
     * Reports a failure while decompressing a frame's data.
     */
    public static final class EFrameAnalyseDataDecompressException extends Exception
    {
        private static final long serialVersionUID = 3664691354274017414L;

        public String getMessage() {
            return "EFrameAnalyseDataDecompressException - Error while trying to analyse frame - decompression error: " + super.getMessage();
        }
    }
    /**
     * Reports a failure in a frame's encryption step.
     */
    public static final class EFrameAnalyseDataEncyptionException extends Exception
    {
        private static final long serialVersionUID = 3614691356274017424L;

        public String getMessage() {
            return "EFrameAnalyseDataEncyptionException - Error while trying to analyse frame - encryption error: " + super.getMessage();
        }
    }
}
