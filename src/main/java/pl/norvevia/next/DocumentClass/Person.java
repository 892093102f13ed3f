package pl.norvevia.next.DocumentClass;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Communication.CommonFunctions;

public class Person implements Cloneable {

	public int Priority = 0;
	public String Name = "";
	public String PersonType = "";
	public String[] Contacts = new String[0];
	public boolean IsMaintenanceTechnician = false;

	@Override
	public Person clone() {
		try {
			return (Person) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * FromNode. Convert xml nodes to variables, unknown nodes are skipped
	 * 
	 * @param PersonValues
	 * @return false if parsing failed
	 */
	public boolean fromNode(NodeList PersonValues) {
		// Fields with no matching node keep their current values. If an exception stops the loop,
		// fields set before it stay changed.
		try {
			// For each node from array populate equivalent local Person
			// properties. On error return false.
			for (int ii = 0; ii < PersonValues.getLength(); ii++) {
				Node value = PersonValues.item(ii);
				// Populate proper value according to node name
				switch (value.getNodeName()) {
				case "Priority":
					Priority = CommonFunctions.StrToInt(value.getTextContent());
					break;
				case "Name":
					Name = value.getTextContent();
					break;
				case "PersonType":
					PersonType = value.getTextContent();
					break;
				case "Contacts":
					// Empty text yields a one-element array holding an empty string, not an empty
					// array.
					Contacts = value.getTextContent().split(",");
					break;
				case "IsMaintenanceTechnician":
					IsMaintenanceTechnician = CommonFunctions.StrToBool(value
							.getTextContent());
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
	 * toXML, serialize current Person to XmlSerializer, method converts string
	 * array property Contacts to comma separated string
	 * 
	 * @param s
	 * @throws IOException
	 */
	public void toXML(XmlSerializer s) throws IOException {
		// Joins with a comma, as fromNode splits, e.g. {"a", "b"} becomes "a,b". An empty array
		// gives an empty string.
		String joinedContacts = "";
		for (int ii = 0; ii < Contacts.length; ii++) {
			joinedContacts += Contacts[ii];
			if (ii < Contacts.length - 1)
				joinedContacts += ",";
		}
		s.startTag("", "Priority");
		s.text(String.valueOf(Priority));
		s.endTag("", "Priority");
		s.startTag("", "Name");
		s.text(Name);
		s.endTag("", "Name");
		s.startTag("", "PersonType");
		s.text(String.valueOf(PersonType));
		s.endTag("", "PersonType");
		s.startTag("", "Contacts");
		s.text(joinedContacts);
		s.endTag("", "Contacts");
		s.startTag("", "IsMaintenanceTechnician");
		s.text(CommonFunctions.BoolToStr(IsMaintenanceTechnician));
		s.endTag("", "IsMaintenanceTechnician");
	}
}
