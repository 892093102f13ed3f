/*
 * Holds a document's status, type and the text of the CarriedOutBy node, read from XML child
 * nodes, with a shallow clone for independent copies.
 */
package pl.norvevia.next.Communication;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountDocument implements Cloneable {
    public int Status = 0;
    public int DocumentType = 0;
    public String CarriedOutBy = "";

    public AccountDocument clone()
    {
        AccountDocument copy = null;
        try {
            copy = (AccountDocument)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Status and DocumentType go through StrToInt, so empty or non-numeric text stores 0 instead
     * of failing. For example, <Status>abc</Status> gives Status 0 and the method still returns
     * true. Nodes with other names are ignored.
     */
    public boolean fromNode(NodeList xmlNodeList) {
        try {
            for (int i = 0; i < xmlNodeList.getLength(); i++) {
                Node node = xmlNodeList.item(i);
                switch (node.getNodeName()) {
                    case "Status":
                        Status = CommonFunctions.StrToInt(node.getTextContent());
                        break;
                    case "DocumentType":
                        DocumentType = CommonFunctions.StrToInt(node.getTextContent());
                        break;
                    case "CarriedOutBy":
                        CarriedOutBy = node.getTextContent();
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
