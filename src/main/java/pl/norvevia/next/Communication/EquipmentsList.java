/*
 * Keeps one static, replaceable list of equipment entries.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;
import java.util.List;

/**
 * List of equipments.
 */
public class EquipmentsList {
    public static List<Equipment> equipmentsList = new ArrayList<Equipment>();

    public static List<Equipment> getEquipmentsList() {
        return equipmentsList;
    }

    public static void setEquipmentsList(List<Equipment> equipmentsList) {
        // Replaces the shared reference without copying, so clear() later empties the list that
        // was passed in.
        EquipmentsList.equipmentsList = equipmentsList;
    }

    public static void clear() {
        equipmentsList.clear();
    }

    /**
     * Equipment is a non-static inner class, so creating one needs an EquipmentsList instance.
     */
    public class Equipment {
        public String id = "";
        public String name = "";
        public String description = "";

        public Equipment(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

}
