package pl.norvevia.next.DocumentClass;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Communication.CommonFunctions;

/**
 * Date defaults to the construction time in whole seconds, e.g. 1700000000123 ms gives 1700000000.
 */
public class WorkCost implements Cloneable {

	/**
	 * WorkCost element class; Date is stored in seconds
	 */
	public long Date = System.currentTimeMillis() / 1000;
	public long Duration = 0;
	public String Description = "";
	public String Serviceman = "";
	public String ServicemanId = "";

	@Override
	public WorkCost clone() {
		// Shallow copy via Object.clone. All fields are primitives or strings, so the copy shares
		// nothing mutable.
		try {
			return (WorkCost) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Convert node to variable repsentation
	 * 
	 * @param workCostArray
	 *            - current node to convert
	 * @return - true on success
	 */
	public boolean fromNode(NodeList workCostArray) {
		// Fields with no matching node keep their values, so a missing Date leaves the
		// construction time. On an exception, fields already set stay changed and false is
		// returned.
		try {
			// For each node from array populate equivalent local WorkCost
			// properties. On error return false.
			for (int w = 0; w < workCostArray.getLength(); w++) {
				Node currentNode = workCostArray.item(w);
				// Populate proper value according to node name
				switch (currentNode.getNodeName()) {
				case "Date":
					Date = CommonFunctions.StrToLong(currentNode
							.getTextContent());
					break;
				case "Duration":
					Duration = CommonFunctions.StrToLong(currentNode	
							.getTextContent());
					break;
				case "Description":
					Description = currentNode.getTextContent();
					break;
				case "Serviceman":
					Serviceman = currentNode.getTextContent();
					break;
				case "ServicemanId":
					ServicemanId = currentNode.getTextContent();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * toXML, serialize current WorkCost to XmlSerializer
	 * 
	 * @param s
	 * @throws IOException
	 */
	public void toXML(XmlSerializer s) throws IOException {
		// Writes child elements only. The caller opens and closes the enclosing element.
		s.startTag("", "Date");
		s.text(String.valueOf(Date));
		s.endTag("", "Date");
		s.startTag("", "Duration");
		s.text(String.valueOf(Duration));
		s.endTag("", "Duration");
		s.startTag("", "Description");
		s.text(Description);
		s.endTag("", "Description");
		s.startTag("", "Serviceman");
		s.text(Serviceman);
		s.endTag("", "Serviceman");
		s.startTag("", "ServicemanId");
		s.text(ServicemanId);
		s.endTag("", "ServicemanId");
	}
}
