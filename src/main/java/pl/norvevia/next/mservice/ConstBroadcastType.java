/*
 * Integer codes in three separate groups: document actions, object actions and general values.
 * Each group is a nested class of public static final int values. Codes repeat across groups, so a
 * code has meaning only together with the group it came from.
 */
package pl.norvevia.next.mservice;

public class ConstBroadcastType {

    /**
     * Uses each value from 0 to 7 exactly once. The declaration order is not numeric order, so
     * check for collisions by value, not by position.
     */
    public class DocumentConst {
        public static final int DOCUMENT_SAVED = 2;
        public static final int DOCUMENT_ERROR = 4;
        public static final int REMOVING_DOCUMENT = 0;
        public static final int REMOVED_DOCUMENT = 1;
        public static final int FILL_DOCUMENT_DETAILS = 3;
        public static final int REFRESH_DOCUMENT_DATA = 5;
        public static final int SELECT_DOCUMENT = 6;
        public static final int FILL_OBJECTDEVICES = 7;
    }

    /**
     * Covers 0 to 20 with no gaps and no repeats, so a new code added without a collision would be
     * 21.
     */
    public class ObjectConst {
        public static final int SELECT_OBJECT = 0;
        public static final int GENERATE_ALARM = 1;
        public static final int REMOVE_ALARM = 2;
        public static final int CANCEL_SERVICE = 4;
        public static final int SET_SERVICE = 3;
        public static final int EDIT_OBJECT = 5;
        public static final int GENERATE_SERVICE = 6;
        public static final int FILL_OBJECT_LIST = 9;
        public static final int FILL_OBJECT_STATUS_LIST = 7;
        public static final int FILL_NOTICE_LIST = 16;
        public static final int SET_DOCUMENTSTATUSFILTER = 18;
        public static final int FILL_OBJECT = 8;
        public static final int FILL_DOCUMENTS_LIST = 13;
        public static final int FILL_PERSON_LIST = 10;
        public static final int GET_SIGNAL_AND_EVENT_LIST = 11;
        public static final int GET_SIGNAL_GROUP_LIST = 19;
        public static final int FILL_SIGNAL_AND_EVENT_LIST = 12;
        public static final int EDIT_NOTICE = 17;
        public static final int FILL_SIGNAL_GROUP_LIST = 15;
        public static final int ADD_DOCUMENT_ON_OBJECT = 14;
        public static final int DEVICE_LIST = 20;

    }

    /**
     * Uses each value from 0 to 6 once, for example TIME_BEGIN 0 and TIME_END 1.
     */
    public class GeneralConst {
        public static final int QRCODE = 3;
        public static final int REFRESH_POSITION = 2;
        public static final int TIME_BEGIN = 0;
        public static final int TIME_END = 1;
        public static final int FINISH_BEFORE = 6;
        public static final int BEGIN_AFTER = 5;
        public static final int ESTIMATED_DATE_OF_REALIZATION = 4;

    }
}
