/*
 * Constants shared by the communication and UI code. The nested classes only group `int` codes for
 * results, frame directions and types, NACK errors, object types, document states and types,
 * service operations, stock states and events. Two enums hold list filters, and Rights holds the
 * permission bit flags read by CommonFunction.CheckRights. PlainFrameDirections stays empty until
 * InitPlainFrameDirections is called.
 */
package pl.norvevia.next.Common;

import java.util.ArrayList;

public class Consts
{
    public static final long PositionDividerMultiplier = 100000000;
    public static final long CommandTimeoutInterval = 120;
    public static final long CacheValidTime = 60;
    public static final long SendFrameInterval = 10;

    /**
     * Compared with CommunicationData.DriverCommunicationProtocol in setServiceDialog. Only
     * drivers at or above this value get the ReportedBy person list.
     */
    public static final int MobileCommunicationProtocol = 1;
    public static final byte ProtocolVersion = 4;
    public static final int KronosFrameHeaderLength = 24;

    public class CommandResult
    {
        public static final int Timeouted = 0;
        public static final int NotExecuted = 1;
        public static final int Executed = 2;
        public static final int Unknown = 3;

        /**
         * NoSent is -1, which keeps it outside the 0–3 range of the other results.
         */
        public static final int NoSent = -1;
    }
    public class FrameDirection
    {
        public static final int ftQuestionPart = 0;
        public static final int ftQuestionEnd = 1;
        public static final int ftQuestionAck = 2;
        public static final int ftQuestionNack = 3;
        public static final int ftQuestionCancel = 4;
        public static final int ftAnswerPart = 5;
        public static final int ftAnswerEnd = 6;
        public static final int ftAnswerAck = 7;
        public static final int ftAnswerNack = 8;
        public static final int ftInvalidFrame = 9;
    }
    public class FrameInfo
    {
        public static final int fiAnswerPart = 0;
        public static final int fiAnswerEnd = 1;
        public static final int fiQuestionAck = 2;
        public static final int fiQuestionNack = 3;
        public static final int fiInvalidFrame = 4;
        public static final int fiQuestionTimeout = 5;
    }
    public class FrameType
    {
        public static final int ftConsoleRegistration = 0;
        public static final int ftConsoleUnregistration = 1;
        public static final int ftUserLogin = 2;
        public static final int ftUserLogout = 3;
        public static final int ftUserSelectObject = 4;
        public static final int ftDocumentsList = 5;
        public static final int ftDocumentBody = 6;
        public static final int ftObjectPersonList = 7;
        public static final int ftDocumentSubTypeList = 8;
        public static final int ftDevicesList = 9;
        public static final int ftSignalAndEventList = 10;
        public static final int ftCurrenciesList = 11;
        public static final int ftObjectList = 12;
        public static final int ftCityList = 13;
        public static final int ftObjectStatusList = 14;
        public static final int ftObject = 15;
        public static final int ftObjectDeviceList = 16;

        /**
         * The codes from 50 up form a second block; values 17–49 are not used here.
         */
        public static final int ftObjectEdit = 50;
        public static final int ftDocumentBodySave = 51;
        public static final int ftAddObjectEvent = 52;
        public static final int ftSetServiceOnObject = 53;
        public static final int ftSetAlarmOnObject = 54;
        public static final int ftDeleteDocument = 55;
        public static final int ftNewObjectPosition = 56;
        public static final int ftDocumentClose = 57;
        public static final int ftObjectSignalGroups = 58;
        public static final int ftObjectNotices = 59;
        public static final int ftObjectDeviceControlSet = 60;
        public static final int ftObjectNoticeEdit = 61;
        public static final int ftObjectServicemenList = 62;
        public static final int ftStoreDevicesList = 63;

        public static final int ftImportDevicesList = 64;
        public static final int ftCommandConfirmation = 65;
        public static final int ftObjectPersonListAndServicemen = 66;
    }
    public class NackErrorCode
    {
        public static final int ConsoleUnregistered = 3;
        public static final int UserUnregistered = 4;
        public static final int ProtocolVersionWrong = 6;
    }
    public static final int geoPoint = 0;
    /**
     * Lists each DocumentType flag once, in ascending bit order. The array is static but not
     * final, so it can be changed at runtime.
     */
    public static int[] DocumentTypeArray = {DocumentType.Service, DocumentType.Maintenance, DocumentType.Installation, DocumentType.Modernization, DocumentType.Unistallation};

    public class ObjectType
    {
        public static final int Unknown = 0;
        public static final int Building = 1;
        public static final int Car = 2;
        public static final int Person = 3;
        public static final int CarResponseTeam = 4;
        public static final int CarInkaso = 5;
        public static final int Guard = 6;
        public static final int VendingMachine = 7;
        public static final int CarService = 8;
    }

    public class DocumentStatus
    {
        public static final int New = 0;
        public static final int Accepted = 1;
        public static final int Discarded = 2;
        public static final int Assigned = 3;
        public static final int CarriedOut = 4;
    }
    /**
     * Each value is a separate power of two, so the values can be ORed into a mask; for example,
     * Service | Installation = 5.
     */
    public class DocumentType
    {
        public static final int Service = 1;
        public static final int Maintenance = 2;
        public static final int Installation = 4;
        public static final int Modernization = 8;
        public static final int Unistallation = 16;
    }
    public class ServiceOperation
    {
        public static final int None = 0;
        public static final int Add = 1;
        public static final int Delete = 2;
    }
    public class ServiceSubOperation
    {
        public static final int None = 0;
        public static final int Sale = 1;
        public static final int Rent = 2;
        public static final int Bonus = 3;
        public static final int Warranty = 4;
        public static final int RemoveFromObject = 5;
        public static final int Scrapped = 6;
    }
    public class StoreStockState
    {
        public static final int None = 0;
        /**
         * Stock states go up in steps of 20, with Destroyed as 99, which is the largest value.
         */
        public static final int InStock = 20;
        public static final int Rent = 40;
        public static final int Sold = 60;
        public static final int Removed = 80;
        public static final int Destroyed = 99;
    }
    public class EventType
    {
        public static final int ServicemanWorkBegin = 69;
        public static final int ServicemanWorkEnd = 70;
        public static final int ServicemanWorkOnObjectBegin = 71;
        public static final int ServicemanWorkOnObjectEnd = 72;
        public static final int ServicemanWorkPause = 73;
        public static final int ServicemanDepartureToObject = 74;
        public static final int ServicemanAtPlace = 75;
        public static final int ServiceBreakEnd = 76;
        public static final int ServiceServiceStart = 77;

        public static final int EnterEmployee = 92;
        public static final int ExitEmployee = 93;
    }
    public enum ObjectFilter
    {
        AllObject,
        ObjectOnlyWithDocument,
        ObjectOnlyWithoutDocument
    }
    public enum DocumentStatusFilter
    {
        AnyStep,
        AssignedToAnyUser,
        AssignedToCurrentUser
    }

    /**
     * The capacity of 4 matches the four directions added by InitPlainFrameDirections.
     */
    public static ArrayList<Integer> PlainFrameDirections = new ArrayList<Integer>(4);
    public static void InitPlainFrameDirections()
    {
        // Clearing first means repeated calls never leave duplicate entries.
        PlainFrameDirections.clear();
        PlainFrameDirections.add(FrameDirection.ftQuestionNack);
        PlainFrameDirections.add(FrameDirection.ftQuestionCancel);
        PlainFrameDirections.add(FrameDirection.ftAnswerNack);
        PlainFrameDirections.add(FrameDirection.ftInvalidFrame);
    }

    /**
     * Each right is its own bit, so a mask of 255 grants all eight. CheckRights tests a right with
     * `(mask & value) == value`.
     */
    public enum Rights {
        ServiceDocumentAdd(1),
        ServiceDocumentEdit(2),
        ServiceDocumentDelete(4),
        ChangeAlarmState(8),
        ChangeServiceState(16),

        EditObjectData(32),
        EditObjectPosition(64),
        ShowObjectDetails(128);

        private final int value;

        private Rights(int value) {
            this.value = value;
        }
        public int getValue(){
            return value;
        }
        /**
         * Returns the flag in decimal text; for example, ChangeServiceState gives "16".
         */
        public String getValueAsString()
        {
            try {
                return String.valueOf(value);
            }catch(Exception ex)
            {
                ex.printStackTrace();
                return "-1";
            }
        }
    }
}
