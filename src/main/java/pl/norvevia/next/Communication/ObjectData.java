/*
 * Keeps a static, process-wide store of accounts and derives from it a filtered list and a paged
 * display list. Accounts are added to the master list, trimmed to 100 by checkMoreThan100Accounts,
 * and changed in place by the update methods, which match on idObject. filterObjects rebuilds
 * objectsFilter from the master list using the search text, an account code and the filter
 * settings held in CommunicationData, then refills objectsToDisplay in pages of ten.
 * loadingMoreObjects and canLoadingMore extend that display list later. A ReentrantLock guards
 * work on the display list, while the master list is read and changed without it.
 */
package pl.norvevia.next.Communication;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import pl.norvevia.next.Common.Consts;

public class ObjectData {
    /**
     * Master list; the lookup and update methods search it linearly by idObject, so when ids
     * repeat the first match wins.
     */
    private static ArrayList<Account> objects = new ArrayList<>();
    /**
     * Filled from the start of objectsFilter by loadingMoreObjects and guarded by bufferLock.
     */
    private static ArrayList<Account> objectsToDisplay = new ArrayList<>();
    /**
     * Result of the last filterObjects call, rebuilt from scratch on each call.
     */
    public static ArrayList<Account> objectsFilter = new ArrayList<>();
    /**
     * Set once the master list has been trimmed to 100 entries; only clear() resets it.
     */
    public static boolean isMoreObject = false;
    /**
     * Reentrant, so filterObjects can hold it while calling loadingMoreObjects, which locks it
     * again.
     */
    private static ReentrantLock bufferLock = new ReentrantLock();

    public static void addObject(Account account) {
        objects.add(account);
    }

    public static int size() {
        return objects.size();
    }

    public static int objectsToDisplaySize() {
        bufferLock.lock();
        try {
            return objectsToDisplay.size();
        } finally {
            bufferLock.unlock();
        }
    }

    /**
     * Keeps the first 100 accounts and removes the rest from the end, so earlier indices do not
     * shift; with 103 accounts, indices 102, 101 and 100 go. At exactly 100 nothing changes and
     * the flag is left as it was.
     */
    public static void checkMoreThan100Accounts() {
        if (objects.size() > 100) {
            isMoreObject = true;
            for (int i = objects.size()-1; i >= 100; i--) {
                Log.e("Remove index", String.valueOf(i));
                objects.remove(i);
            }
        }
    }

    public static ArrayList<Account> getObjectsToDisplay() {
        bufferLock.lock();
        try {
            return objectsToDisplay;
        } finally {
            bufferLock.unlock();
        }
    }

    /**
     * Returns null and logs the index with the list size for any index outside 0..size-1, rather
     * than throwing.
     */
    public static Account getObjectToDisplay(int i) {
        bufferLock.lock();
        try {
            if (i < objectsToDisplay.size() && i >= 0) {
                return objectsToDisplay.get(i);
            }
            else {
                Log.e("INDEX WRONG", String.valueOf(i) + " | " + String.valueOf(objectsToDisplay.size()));
                return null;
            }
        } finally {
            bufferLock.unlock();
        }
    }

    /**
     * Narrows objectsFilter in a chain of passes and then refills the display list, returning how
     * many accounts passed every filter. With clearCount true the display restarts at one page of
     * ten; otherwise it keeps as many entries as were shown, rounded up to a whole page.
     */
    public static int filterObjects(String accountCode, String text, boolean clearCount) {
        objectsFilter.clear();
        // An empty search text keeps every account; otherwise an account matches when its name,
        // synonym or info1 contains the text, ignoring case.
        if (text.equals(""))
            objectsFilter.addAll(objects);
        else {
            for (Account account : objects) {
                if (account.name.toUpperCase().contains(text.toUpperCase())
                        || account.synonym.toUpperCase().contains(text.toUpperCase())
                        || account.info1.toUpperCase().contains(text.toUpperCase())) {
                    objectsFilter.add(account);
                }
            }
        }

        // With a code given, an account stays if its own digitalId or the DigitalId of any of its
        // devices equals the code exactly, case included.
        if (!accountCode.equals("")) {
            Iterator<Account> it = objectsFilter.iterator();
            while (it.hasNext()) {
                Account account = it.next();

                if (!account.digitalId.equals(accountCode)) {
                    boolean isAdd = false;
                    for (AccountDevice device : account.devices) {
                        if (device.DigitalId.equals(accountCode)) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd)
                        it.remove();
                }
            }
        }

        // AnyStep keeps accounts with at least one document, AssignedToAnyUser needs a document
        // with a non-empty CarriedOutBy, and AssignedToCurrentUser needs one carried out by
        // CommunicationData.personName; any other value removes nothing.
        if (CommunicationData.IncludeDocumentsFilter) {
            if (CommunicationData.DocumentStatusFilter == Consts.DocumentStatusFilter.AnyStep) {
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    Account account = it.next();
                    if (account.documents.size() == 0)
                        it.remove();
                }
            } else if (CommunicationData.DocumentStatusFilter == Consts.DocumentStatusFilter.AssignedToAnyUser) {
                boolean isAdd;
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    Account account = it.next();
                    isAdd = false;
                    for (AccountDocument document : account.documents) {
                        if (!document.CarriedOutBy.equals("")) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd)
                        it.remove();
                }
            } else if (CommunicationData.DocumentStatusFilter == Consts.DocumentStatusFilter.AssignedToCurrentUser) {
                boolean isAdd;
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    Account account = it.next();
                    isAdd = false;
                    for (AccountDocument document : account.documents) {
                        if (document.CarriedOutBy.equals(CommunicationData.personName)) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd)
                        it.remove();
                }
            }
        }

        // Only accounts currently flagged as in service mode remain.
        if (CommunicationData.OnlyObjectsInService) {
            Iterator<Account> it = objectsFilter.iterator();
            while (it.hasNext()) {
                if (!it.next().isServiceMode) {
                    it.remove();
                }
            }
        }

        // Values not listed here, such as AllObject, leave the list unchanged at this step.
        switch (CommunicationData.ObjectFilterPreferences) {
            case ObjectOnlyWithDocument: {
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    if (it.next().documents.size() == 0) {
                        it.remove();
                    }
                }
                break;
            }
            case ObjectOnlyWithoutDocument: {
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    if (it.next().documents.size() > 0) {
                        it.remove();
                    }
                }
                break;
            }
        }

        // The type and status preferences apply only in these two modes. In AllObject an account
        // with no documents passes both passes, while an account with documents needs at least one
        // matching document.
        if (CommunicationData.ObjectFilterPreferences == Consts.ObjectFilter.AllObject
                || CommunicationData.ObjectFilterPreferences == Consts.ObjectFilter.ObjectOnlyWithDocument) {
            // Preferences are compared with the document's numeric DocumentType turned into a
            // string; a set of five or more entries skips this pass entirely.
            if (CommunicationData.DocumentTypeFilterPreferences.size() < 5) {
                boolean isAdd;
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    Account account = it.next();
                    isAdd = false;
                    if (CommunicationData.ObjectFilterPreferences == Consts.ObjectFilter.AllObject
                            && account.documents.size() == 0) {
                        isAdd = true;
                    } else {
                        for (AccountDocument document : account.documents) {
                            if (CommunicationData.DocumentTypeFilterPreferences.contains(String.valueOf(document.DocumentType))) {
                                isAdd = true;
                                break;
                            }
                        }
                    }
                    if (!isAdd)
                        it.remove();
                }
            }

            // Same pass for Status, skipped when four or more statuses are selected. Type and
            // status are checked separately, so an account can pass with one document matching the
            // type and another matching the status.
            if (CommunicationData.DocumentStatusFilterPreferences.size() < 4) {
                boolean isAdd;
                Iterator<Account> it = objectsFilter.iterator();
                while (it.hasNext()) {
                    Account account = it.next();
                    isAdd = false;

                    if (CommunicationData.ObjectFilterPreferences == Consts.ObjectFilter.AllObject
                            && account.documents.size() == 0) {
                        isAdd = true;
                    } else {
                        for (AccountDocument document : account.documents) {
                            if (CommunicationData.DocumentStatusFilterPreferences.contains(String.valueOf(document.Status))) {
                                isAdd = true;
                                break;
                            }
                        }
                    }
                    if (!isAdd)
                        it.remove();
                }
            }
        }

        // The display list is cleared and refilled while the lock is held, so callers that take
        // the lock see it only before or after the rebuild.
        bufferLock.lock();
        try {
            // Displayed objects are loaded in pages of 10; keep the current page count when refreshing
            int i = 10;
            if (clearCount) {
                objectsToDisplay.clear();
                loadingMoreObjects(10);
            }
            else {
                if (objectsToDisplay.size() != 0) {
                    if (objectsToDisplay.size() % 10 != 0) {
                        // Rounds a partial page up: 23 shown gives 2*10+10 = 30, while 20 shown
                        // stays 20; an empty display keeps the default 10.
                        i = (objectsToDisplay.size() / 10) * 10 + 10;
                    }
                    else {
                        i = (objectsToDisplay.size() / 10) * 10;
                    }
                }

                // The display list is filled again from the new filter result, as many entries as
                // were shown.
                objectsToDisplay.clear();
                loadingMoreObjects(i);
            }
        } finally {
            bufferLock.unlock();
        }
        return objectsFilter.size();
    }

    /**
     * Appends filter results from the current display size onward until the display holds count
     * entries. count is capped at the filter size, so asking for 30 with 24 results shows 24, and
     * a count at or below the current size adds nothing.
     */
    public static void loadingMoreObjects(int count) {
        bufferLock.lock();
        try {
            int i = objectsToDisplay.size();

            if (count > objectsFilter.size())
                count = objectsFilter.size();

            while (i < count) {
                objectsToDisplay.add(objectsFilter.get(i));
                i++;
            }
        } finally {
            bufferLock.unlock();
        }
    }

    /**
     * Linear search by idObject; returns null when no account matches.
     */
    public static Account getObject(String idObject) {
        int i = 0;
        Account account = null;
        while (i < objects.size()) {
            if (objects.get(i).idObject.equals(idObject)) {
                account = objects.get(i);
                break;
            }
            i++;
        }
        return account;
    }

    /**
     * Empties only the master list; objectsFilter and objectsToDisplay keep their entries until
     * the next filterObjects call.
     */
    public static void clear(){
        objects.clear();
        isMoreObject = false;
    }

    /**
     * True while filter results remain beyond those shown, which is when another
     * loadingMoreObjects call would add entries.
     */
    public static boolean canLoadingMore() {
        bufferLock.lock();
        try {
            return objectsFilter.size() > objectsToDisplay.size();
        }
        finally {
            bufferLock.unlock();
        }
    }

    /**
     * Returns false without searching when the id is empty. On a match the account's existing
     * document list is emptied and refilled with the elements of documentLists, so later changes
     * to documentLists itself do not reach the account.
     */
    public static boolean updateObject(String idObject, boolean isAlarm, boolean isServiceMode,
                                       long serviceTime, ArrayList<AccountDocument> documentLists) {
        if (!idObject.equals("")) {
            for (int i=0; i< objects.size();i++) {
                if (objects.get(i).idObject.equals(idObject)) {
                    objects.get(i).isAlarm = isAlarm;
                    objects.get(i).isServiceMode = isServiceMode;
                    objects.get(i).serviceTime = serviceTime;
                    objects.get(i).documents.clear();
                    objects.get(i).documents.addAll(documentLists);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as updateObject but leaves documents untouched; an empty id is searched like any other.
     */
    public static boolean UpdateObjectSetServiceAndAlarm(String idObject, boolean isAlarm,
                                                         boolean isServiceMode, long serviceTime) {
        if (objects != null ) {
            for (int i=0; i< objects.size();i++) {
                if (objects.get(i).idObject.equals(idObject)) {
                    objects.get(i).isAlarm = isAlarm;
                    objects.get(i).isServiceMode = isServiceMode;
                    objects.get(i).serviceTime = serviceTime;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every field except idObject from account onto the stored entry with the same
     * idObject. Devices and documents are copied into the stored entry's existing lists rather
     * than sharing account's lists.
     */
    public static boolean UpdateObject(Account account){
        if (objects != null ) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).idObject.equals(account.idObject)) {
                    objects.get(i).idClient = account.idClient;
                    objects.get(i).name = account.name;
                    objects.get(i).clientName = account.clientName;
                    objects.get(i).clientCity = account.clientCity;
                    objects.get(i).clientStreet = account.clientStreet;
                    objects.get(i).synonym = account.synonym;
                    objects.get(i).idObjectListCity = account.idObjectListCity;
                    objects.get(i).objectCity = account.objectCity;
                    objects.get(i).objectStreet = account.objectStreet;
                    objects.get(i).objectNumber = account.objectNumber;
                    objects.get(i).clientNumber = account.clientNumber;
                    objects.get(i).objectType = account.objectType;
                    objects.get(i).isAlarm = account.isAlarm;
                    objects.get(i).isServiceMode = account.isServiceMode;
                    objects.get(i).isArmedObject = account.isArmedObject;
                    objects.get(i).serviceTime = account.serviceTime;
                    objects.get(i).rights = account.rights;
                    objects.get(i).info1 = account.info1;
                    objects.get(i).info2 = account.info2;
                    objects.get(i).position = account.position;
                    objects.get(i).digitalId = account.digitalId;

                    objects.get(i).devices.clear();
                    objects.get(i).devices.addAll(account.devices);

                    objects.get(i).documents.clear();
                    objects.get(i).documents.addAll(account.documents);
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean UpdateObject(String idObject, String info1, String objectStreet,
                                       String objectNumber, String idObjectListCity, long latitude,
                                       long longitude, ArrayList<AccountDevice> devices,
                                       ArrayList<AccountDocument> objectDocumentList){

        if (objects != null ) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).idObject.equals(idObject)) {
                    objects.get(i).objectStreet = objectStreet;
                    objects.get(i).objectNumber = objectNumber;
                    objects.get(i).idObjectListCity = idObjectListCity;
                    objects.get(i).info1 = info1;
                    // Coordinates arrive as whole numbers scaled by 10^8 and are divided back into
                    // degrees; 5210000000 becomes 52.1.
                    objects.get(i).position = new LatLng(latitude / 100000000.0, longitude / 100000000.0);

                    objects.get(i).devices.clear();
                    objects.get(i).devices.addAll(devices);

                    objects.get(i).documents.clear();
                    objects.get(i).documents.addAll(objectDocumentList);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mutable record for one account; Clear() sets the same defaults as the field initializers.
     */
    public static class Account implements Cloneable {
        public String idObject = "";
        public String idClient = "";
        public String name = "";
        public String clientName = "";
        public String clientCity = "";
        public String clientStreet = "";
        public String synonym = "";
        public String idObjectListCity = "";
        public String objectCity = "";
        public String objectStreet = "";
        public String objectNumber = "";
        public String clientNumber = "";
        public int objectType = 0;
        public boolean isAlarm = false;
        public boolean isServiceMode = false;
        public boolean isArmedObject = false;
        public long serviceTime = 0;
        public long rights = 0;
        public String info1 = "";
        public String info2 = "";
        public LatLng position = new LatLng(0, 0);
        public String digitalId = "";
        public ArrayList<AccountDevice> devices = new ArrayList<>();
        public ArrayList<AccountDocument> documents = new ArrayList<>();

        public Account() {
            Clear();
        }

        @Override
        public Account clone() {
            Account result = null;
            try {
                result = (Account)super.clone();
                result.devices = new ArrayList<>();
                for (AccountDevice device : devices) {
                    result.devices.add(device.clone());
                }
                result.documents = new ArrayList<>();
                for (AccountDocument document : documents) {
                    result.documents.add(document.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            return result;
        }

        /**
         * Equal when object number, street, city list id and digitalId all match, and no device ID
         * found in both accounts has differing DigitalIds; devices present in only one account do
         * not affect the result.
         */
        public boolean TheSameAccount(Account account2) {
            boolean result = false;
            if (objectNumber.equals(account2.objectNumber)
                    && objectStreet.equals(account2.objectStreet)
                    && idObjectListCity.equals(account2.idObjectListCity)
                    && digitalId.equals(account2.digitalId)) {
                result = true;
            }
            if (result) {
                for (AccountDevice device1 : devices) {
                    for (AccountDevice device2 : account2.devices) {
                        if (device1.ID.equals(device2.ID) && !device1.DigitalId.equals(device2.DigitalId)) {
                            result = false;
                            break;
                        }
                    }
                    if (!result) {
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Installs new empty device and document lists rather than clearing the old ones, so lists
         * taken from the account earlier keep their contents.
         */
        public void Clear() {
            idObject = "";
            idClient = "";
            name = "";
            clientName = "";
            clientCity = "";
            clientStreet = "";
            synonym = "";
            idObjectListCity = "";
            objectCity = "";
            objectStreet = "";
            objectNumber = "";
            clientNumber = "";
            objectType = 0;
            isAlarm = false;
            isServiceMode = false;
            isArmedObject = false;
            serviceTime = 0;
            info1 = "";
            info2 = "";
            position = new LatLng(0,0);
            rights = 0;
            digitalId = "";
            devices = new ArrayList<>();
            documents = new ArrayList<>();
        }
        /**
         * Formats as "city, street number"; empty parts leave their separators in place.
         */
        public String getAddress(){
            return objectCity + ", " + objectStreet + " " + objectNumber;
        }
    }
}
