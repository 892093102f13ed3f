/*
 * Keeps a static, process-wide list of people, each with a name and a list of contact strings;
 * callers add entries through the returned live list.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;

public class PersonsList {
    private static ArrayList<Person> personList = new ArrayList<>();

    public static ArrayList<Person> getPersonList() {
        return personList;
    }

    public static void clear() {
        personList.clear();
    }

    public static class Person {
        public String Name;
        public ArrayList<String> ContactList;

        /**
         * Copies the given contacts into a new list, so later changes to contactList do not reach
         * the person.
         */
        public Person(String name,ArrayList<String>contactList)
        {
            Name = name;
            ContactList = new ArrayList<>();
            ContactList.addAll(contactList);
        }

        public Person()
        {
            Name = "";
            ContactList = new ArrayList<>();
        }
    }
}
