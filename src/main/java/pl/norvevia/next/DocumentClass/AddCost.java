/*
 * Holds one additional cost line with description, net value, tax and currency. fromNode fills it
 * from a list of child elements, and toXML writes the same four elements back as siblings without
 * an enclosing tag, so the caller must open and close the parent element.
 */
package pl.norvevia.next.DocumentClass;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Communication.CommonFunctions;

public class AddCost implements Cloneable{
	public String Description;
	public double NetValue;
	public double Tax;
	public String Currency;
	
	public AddCost()
	{
		Description="";
		NetValue=0;
		Tax=0;
		Currency="";
	}

	@Override
	public AddCost clone()
	{
		try
		{
			return(AddCost)super.clone();
		} 
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Elements with other names are ignored, and missing ones keep their current values. On an
	 * exception it returns false with the fields read so far already changed.
	 */
	public boolean fromNode(NodeList Nodes)
	{
		try
		{
			for(int i=0;i<Nodes.getLength();i++)
			{
				Node nodeinner=Nodes.item(i);
				switch(nodeinner.getNodeName())
				{
					case "Description":
						Description=nodeinner.getTextContent();
						break;
					case "NetValue":
						NetValue= CommonFunctions.StrToDouble(nodeinner.getTextContent());
						break;
					case "Tax":
						Tax= CommonFunctions.StrToDouble(nodeinner.getTextContent());
						break;
					case "Currency":
						Currency=nodeinner.getTextContent();
						break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void	toXML(XmlSerializer Serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		Serializer.startTag("","Description");
		Serializer.text(Description);
		Serializer.endTag("","Description");
		
		Serializer.startTag("","NetValue");
		// String.valueOf writes, for example, 12.5 as "12.5" and 0 as "0.0".
		Serializer.text(String.valueOf(NetValue));
		Serializer.endTag("","NetValue");
		
		Serializer.startTag("","Tax");
		Serializer.text(String.valueOf(Tax));
		Serializer.endTag("","Tax");
		
		Serializer.startTag("","Currency");
		Serializer.text(Currency);
		Serializer.endTag("","Currency");
	}
}
