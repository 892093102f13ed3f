/*
 * Holds one account device as four strings, fills them from a list of XML child nodes, and gives a
 * shallow copy through clone.
 */
package pl.norvevia.next.Communication;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountDevice implements Cloneable {
    //GUID
    public String ID = "";
    public String Name = "";
    public String SerialNumber = "";
    //GUID
    public String DigitalId = "";

    /**
     * Object.clone copies the four String references, and strings are immutable, so setting a
     * field on the copy leaves the source unchanged. Null is returned only if the clone call
     * throws.
     */
    public AccountDevice clone()
    {
        AccountDevice copy = null;
        try {
            copy = (AccountDevice)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Node names match exactly and are case-sensitive. Unknown nodes are skipped, a missing node
     * leaves its field as it was, and a repeated node keeps its last text. False means an
     * exception stopped the loop, and any fields set before it stay set.
     */
    public boolean fromNode(NodeList xmlNodeList) {
        try {
            for (int i = 0; i < xmlNodeList.getLength(); i++) {
                Node node = xmlNodeList.item(i);
                switch (node.getNodeName()) {
                    case "Id":
                        ID = node.getTextContent();
                        break;
                    case "Name":
                        Name = node.getTextContent();
                        break;
                    case "SerialNumber":
                        SerialNumber = node.getTextContent();
                        break;
                    case "DigitalId":
                        DigitalId = node.getTextContent();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
