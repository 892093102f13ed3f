package pl.norvevia.next.Communication;

import java.util.ArrayList;

/**
 * Objects (service vehicles) granted to the logged-in person, as read from the object list answer
 * by CommunicationThread.AnalyseFrame_ObjectList.
 */
public class ObjectAndPersonDataList {
    private static ArrayList<ObjectAndPersonData> objectList = new ArrayList<ObjectAndPersonData>();

    public static ArrayList<ObjectAndPersonData> getObjectList() {
        return objectList;
    }

    /**
     * Non-static inner class, so creating one needs an ObjectAndPersonDataList instance.
     */
    public class ObjectAndPersonData {
        private String IdObject;
        private String Name;
        private String Synonym;
        private String IdPerson;
        private String PersonName;

        public ObjectAndPersonData(String idObject, String name, String synonym, String idPerson, String personName) {
            IdObject = idObject;
            Name = name;
            Synonym = synonym;
            IdPerson = idPerson;
            PersonName = personName;
        }

        public String getIdObject() {
            return IdObject;
        }

        public String getName() {
            return Name;
        }

        public String getSynonym() {
            return Synonym;
        }

        public String getIdPerson() {
            return IdPerson;
        }

        public String getPersonName() {
            return PersonName;
        }
    }
}
