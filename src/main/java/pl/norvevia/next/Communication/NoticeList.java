/*
 * Holds notices in one static list and converts them to and from XML. FromXML parses a document
 * and appends one NoticeData per child element of its root, keeping existing entries, so call
 * clear first to replace them. NoticeData.fromNode reads fields from child elements by exact name,
 * and ToXML writes a Data document with a remove flag and target object id. Times are seconds
 * since the epoch, and Description is Base64 in XML both ways.
 */
package pl.norvevia.next.Communication;

import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Common.XmlDomParser;

public class NoticeList
{
	/**
	 * Static and shared by every caller, with no locking.
	 */
	private static ArrayList<NoticeData> list = new ArrayList<>();

	/**
	 * Returns the list itself, so changes made through it change the shared state.
	 */
	public static ArrayList<NoticeData> getList()
	{
		return list;
	}

	public static void clear()
	{
		list.clear();
	}

	/**
	 * False for null or empty input or any exception while reading; notices added before the
	 * exception stay in the list.
	 */
	public static boolean FromXML(String xmlString)
	{
		boolean success = false;
		if( (xmlString != null) && (!xmlString.equals("")))
		{
			XmlDomParser xmlParser = new XmlDomParser(xmlString);
			if (xmlParser != null)
			{
				try
				{
					Node dataNode = null;
					NodeList itemNodes = null;

					// The document's first child is taken as the root, and each of its child elements
					// becomes one notice. Other nodes, such as whitespace text, are skipped.
					dataNode = xmlParser.getXmlDoc().getChildNodes().item(0);
					itemNodes = dataNode.getChildNodes();
					if (itemNodes != null)
					{
						for (int i = 0; i < itemNodes.getLength(); i++)
							if (itemNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
								NoticeList.addNotice(new NoticeData(itemNodes.item(i).getChildNodes()));
					}
				} catch(Exception ex)
				{ return success; }
			}
			success = true;
		}
		return success;
	}

	public static void addNotice(NoticeData noticeData)
	{
		list.add(noticeData);
	}

	public static class NoticeData
	{
		public String Id;
		public long CreationTime;
		public boolean TimeValid;
		public long BeginValidTime;
		public long EndValidTime;
		public String Author;
		public String Description;
		public String LastEditedBy;

		/**
		 * Times are epoch seconds, so a new notice is valid from now until now; the author is
		 * taken from CommunicationData.fullPersonName.
		 */
		public NoticeData()
		{
			Clear();
			CreationTime = System.currentTimeMillis() / 1000;
			Author = CommunicationData.fullPersonName;
			BeginValidTime = System.currentTimeMillis() / 1000;
			EndValidTime = System.currentTimeMillis() / 1000;
		}

		public NoticeData(NodeList nodes)
		{
			fromNode(nodes);
		}

		public void Clear()
		{
			Id = "";
			CreationTime = 0;
			TimeValid = false;
			BeginValidTime = 0;
			EndValidTime = 0;
			Author = "";
			Description = "";
			LastEditedBy = "";
		}

		/**
		 * All fields are reset first; element names match case-sensitively and unknown ones are
		 * ignored. A number that fails to parse gives 0, TimeValid is true only for text "1", and
		 * a repeated element keeps its last value. A bad Base64 Description throws out of here.
		 */
		public void fromNode(NodeList nodes)
		{
			Clear();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				switch(nodes.item(i).getNodeName())
				{
					case "Id":
						Id = nodes.item(i).getTextContent();
						break;
					case "CreationTime":
						try
						{
							CreationTime = Long.parseLong(nodes.item(i).getTextContent());
						} catch (Exception ex)
						{ CreationTime = 0; }
						break;
					case "TimeValid":
						try
						{
							TimeValid = nodes.item(i).getTextContent().equalsIgnoreCase("1");
						} catch (Exception ex)
						{ TimeValid = false; }
						break;
					case "BeginValidTime":
						try
						{
							BeginValidTime = Long.parseLong(nodes.item(i).getTextContent());
						} catch (Exception ex)
						{ BeginValidTime = 0; }
						break;
					case "EndValidTime":
						try
						{
							EndValidTime = Long.parseLong(nodes.item(i).getTextContent());
						} catch (Exception ex)
						{ EndValidTime = 0; }
						break;
					case "Author":
						Author = nodes.item(i).getTextContent();
						break;
					case "Description":
						// Decoded bytes become a String in the platform's default charset.
						Description = new String(Base64.decode(nodes.item(i).getTextContent().getBytes(), Base64.DEFAULT));
						break;
					case "LastEditedBy":
						LastEditedBy = nodes.item(i).getTextContent();
						break;
				}
			}
		}

		/**
		 * Booleans are written as 1 or 0 to match fromNode's test for "1". On IOException the
		 * trace is printed and whatever was written so far is returned.
		 */
		public String ToXML(String IdObject, boolean removeNotice)
		{
			String result = "";

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try
			{
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);

				serializer.startTag("", "Data");

				serializer.startTag("", "Remove");
				serializer.text(String.valueOf(removeNotice ? 1:0));
				serializer.endTag("", "Remove");

				serializer.startTag("", "Id");
				serializer.text(Id);
				serializer.endTag("", "Id");

				serializer.startTag("", "IdObject");
				serializer.text(IdObject);
				serializer.endTag("", "IdObject");

				serializer.startTag("", "CreationTime");
				serializer.text(String.valueOf(CreationTime));
				serializer.endTag("", "CreationTime");

				serializer.startTag("", "TimeValid");
				serializer.text(String.valueOf(TimeValid ? 1:0));
				serializer.endTag("", "TimeValid");

				serializer.startTag("", "BeginValidTime");
				serializer.text(String.valueOf(BeginValidTime));
				serializer.endTag("", "BeginValidTime");

				serializer.startTag("", "EndValidTime");
				serializer.text(String.valueOf(EndValidTime));
				serializer.endTag("", "EndValidTime");

				serializer.startTag("", "Author");
				serializer.text(Author);
				serializer.endTag("", "Author");

				serializer.startTag("", "Description");
				// Base64.DEFAULT breaks lines every 76 characters; the breaks are removed so the
				// value is one line.
				serializer.text(Base64.encodeToString(this.Description.getBytes(), Base64.DEFAULT).replace("\n", "").trim());
				serializer.endTag("", "Description");

				serializer.startTag("", "LastEditedBy");
				serializer.text(LastEditedBy);
				serializer.endTag("", "LastEditedBy");

				serializer.endTag("", "Data");
				serializer.endDocument();
			} catch (IOException exio) { exio.printStackTrace(); }
			result = writer.toString();
			return result;
		}
	}
}
