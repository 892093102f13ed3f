/*
 * Holds, in static fields shared across the process, a list of XML strings together with a frame
 * type and a parts count. Callers fill it through the setters and reset it with clear(), after
 * which the type reads -1 and the count 0.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;
import java.util.List;

public class PartAnswerBuffer {
    private static List<String> xmlPartList = new ArrayList<>();
    private static int frameType = -1;
    private static int partsCount = 0;

    public static void clear() {
        xmlPartList.clear();
        frameType = -1;
        partsCount = 0;
    }

    public static int getFrameType() {
        return frameType;
    }

    public static void setFrameType(int frameType) {
        PartAnswerBuffer.frameType = frameType;
    }

    public static int getPartsCount() {
        return partsCount;
    }

    public static void setPartsCount(int partsCount) {
        PartAnswerBuffer.partsCount = partsCount;
    }

    public static List<String> getXmlPartList() {
        return xmlPartList;
    }

    /**
     * Replaces the stored list reference, so the caller's list becomes the one that clear()
     * empties.
     */
    public static void setXmlPartList(List<String> xmlPartList) {
        PartAnswerBuffer.xmlPartList = xmlPartList;
    }
}
