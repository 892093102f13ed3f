/*
 * Records one entry of a document's event history with time, operation, owner, serviceman and
 * resulting document state. fromNode fills the fields from child elements matched by exact name,
 * and toXML writes the same six elements back in a fixed order as siblings, so the caller supplies
 * the enclosing tag. clone gives a shallow copy.
 */
package pl.norvevia.next.DocumentClass;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Communication.CommonFunctions;

public class DocEvent implements Cloneable 
{
	public long Time;
	public String Operation;
	public String Owner;
	public String Serviceman;
	public String ServicemanId;
	public int DocumentState;
	
	/**
	 * Defaults of 0 and empty strings let toXML run on an unparsed instance without null text.
	 */
	public DocEvent()
	{
		Time=0;
		Operation="";
		Owner="";
		Serviceman="";
		ServicemanId="";
		DocumentState=0;
	}
	
	@Override
	public DocEvent clone()
	{
		try
		{
			return(DocEvent)super.clone();
		} 
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Unknown elements are ignored and missing ones keep their current values. Time is parsed as a
	 * long through CommonFunctions.StrToLong. Any exception returns false, leaving the fields read
	 * so far already assigned.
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
					case "Time":
						Time= CommonFunctions.StrToLong(nodeinner.getTextContent());
						break;
					case "Operation":
						Operation=nodeinner.getTextContent();
						break;
					case "Owner":
						Owner=nodeinner.getTextContent();
						break;
					case "Serviceman":
						Serviceman=nodeinner.getTextContent();
						break;						
					case "ServicemanId":
						ServicemanId=nodeinner.getTextContent();
						break;
					case "DocumentState":
						DocumentState= CommonFunctions.StrToInt(nodeinner.getTextContent());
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

			Serializer.startTag("","Time");
			// Time is written as its raw long value, for example "1500", with no formatting.
			Serializer.text(String.valueOf(Time));
			Serializer.endTag("","Time");
			
			Serializer.startTag("","Operation");
			Serializer.text(Operation);
			Serializer.endTag("","Operation");
			
			Serializer.startTag("","Owner");
			Serializer.text(Owner);
			Serializer.endTag("","Owner");
			
			Serializer.startTag("","Serviceman");
			Serializer.text(Serviceman);
			Serializer.endTag("","Serviceman");
			
			Serializer.startTag("","ServicemanId");
			Serializer.text(ServicemanId);
			Serializer.endTag("","ServicemanId");
			
			Serializer.startTag("","DocumentState");
			Serializer.text(String.valueOf(DocumentState));
			Serializer.endTag("","DocumentState");
	}
		
}
