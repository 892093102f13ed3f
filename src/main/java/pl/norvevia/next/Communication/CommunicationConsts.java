/*
 * Groups integer codes for kinds of communication information under one nested class.
 */
package pl.norvevia.next.Communication;

public class CommunicationConsts {

    //region CommunicationInfo class
    public class CommunicationInfo {
        /**
         * These are compile-time constants, so they work as switch labels and are read through the
         * class name without an instance of the inner class.
         */
        public static final int FrameInfo = 0;
        public static final int ConsoleRegistration = 1;
        public static final int UserNeedRegistration = 2;
        public static final int UserRegistration = 3;
        public static final int CommunicationError = 4;
        public static final int ConnectionEstablished = 5;
        public static final int ChooseObject = 8;
        public static final int UnauthorizedAccess = 9;
        public static final int CommunicationEncryptionError = 10;
        public static final int SetDocumentStatusFilter = 11;
        public static final int MyPosition = 12;
        public static final int ProtocolVersionWrong = 13;
    }
    //endregion
}
