/*
 * Holds one device record for a stock or service document and converts it to and from XML child
 * elements. fromNode reads known element names from a NodeList, Base64-decodes Description and
 * assigns a random UUID when no ID was read. toXML writes every field as a sibling element in a
 * fixed order, Base64-encoding Description, so the caller supplies the enclosing tag. clone gives
 * a shallow copy for editing without touching the original.
 */
package pl.norvevia.next.DocumentClass;

import android.util.Base64;

import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommonFunctions;

public class Device implements Cloneable{

	public String ID = "";
	public String IdListStoreDevices = "";
	public String Name = "";
	public String HardwareNumber = "";
	public String SerialNumber = "";
	public String Description = "";
	public double SaleValue = 0;
	public double SaleTax = 0;
	public String  SaleCurrency = "";
	public int StockState = 0;
	public int Operation = 0;
	/**
	 * Defaults to the sale sub-operation, and fromNode keeps this default unless a SubOperation
	 * element is present.
	 */
	public int SubOperation = Consts.ServiceSubOperation.Sale;
	public boolean NegativePayment = false;
	public boolean UpdateObjectDeviceList = false;
	public String IdObject = "";
	public String InvIdObject = "";
	public int InvStockState = 0;
	/**
	 * fromNode does not read this element, so a parsed Device keeps the empty default, while toXML
	 * always writes it.
	 */
	public String InvResultDesc = "";
	
	public Device()
	{
	}
	
	@Override
	public Device clone()
	{
		try
		{
			return(Device)super.clone();
		} 
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Elements are matched by exact name, and unknown ones are ignored. Numeric and boolean text
	 * is converted through CommonFunctions. On an exception, for example from malformed Base64, it
	 * returns false with the fields read so far already assigned.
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
					case "ID":
						ID=nodeinner.getTextContent();
						break;
					case "IdListStoreDevices":
						IdListStoreDevices=nodeinner.getTextContent();
						break;
					case "Name":
						Name=nodeinner.getTextContent();
						break;
					case "HardwareNumber":
						HardwareNumber=nodeinner.getTextContent();
						break;
					case "SerialNumber":
						SerialNumber=nodeinner.getTextContent();
						break;
					case "Description":
						// getBytes and new String use the platform default charset, so decoding
						// relies on the sender encoding text the same way as toXML does.
						byte[] bytes = nodeinner.getTextContent().getBytes();
						Description=new String(Base64.decode(bytes,Base64.DEFAULT)) ;
						break;						
					case "SaleValue":
						SaleValue= CommonFunctions.StrToDouble(nodeinner.getTextContent());
						break;
					case "SaleTax":
						SaleTax= CommonFunctions.StrToDouble(nodeinner.getTextContent());
						break;
					case "SaleCurrency":
						SaleCurrency=nodeinner.getTextContent();
						break;
					case "StockState":
						StockState= CommonFunctions.StrToInt(nodeinner.getTextContent());
						break;
					case "Operation":
						Operation= CommonFunctions.StrToInt(nodeinner.getTextContent());
						break;
					case "SubOperation":
						SubOperation= CommonFunctions.StrToInt(nodeinner.getTextContent());
						break;
					case "NegativePayment":
						NegativePayment= CommonFunctions.StrToBool(nodeinner.getTextContent());
						break;	
					case "UpdateObjectDeviceList":
						UpdateObjectDeviceList= CommonFunctions.StrToBool(nodeinner.getTextContent());
						break;
					case "IdObject":
						IdObject=nodeinner.getTextContent();
						break;	
					case "InvIdObject":
						InvIdObject=nodeinner.getTextContent();
						break;							
					case "InvStockState":
						InvStockState= CommonFunctions.StrToInt(nodeinner.getTextContent());
						break;
				}
			}
			// A record without an ID element, or with an empty one, gets a fresh random UUID.
			// Parsing the same XML twice therefore yields two different IDs.
			if(ID.equalsIgnoreCase(""))
			{
				ID=UUID.randomUUID().toString();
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
		Serializer.startTag("","ID");
		Serializer.text(ID);
		Serializer.endTag("","ID");

		Serializer.startTag("","IdListStoreDevices");
		Serializer.text(IdListStoreDevices);
		Serializer.endTag("","IdListStoreDevices");
		
		Serializer.startTag("","Name");
		Serializer.text(Name);
		Serializer.endTag("","Name");
		
		Serializer.startTag("","HardwareNumber");
		Serializer.text(HardwareNumber);
		Serializer.endTag("","HardwareNumber");
		
		Serializer.startTag("","SerialNumber");		
		Serializer.text(SerialNumber);
		Serializer.endTag("","SerialNumber");
		
		Serializer.startTag("","Description");
		// Base64.DEFAULT adds line breaks to the output; for example, "abc" is written as "YWJj"
		// followed by a newline, which the DEFAULT decoder in fromNode accepts.
		Serializer.text(Base64.encodeToString(Description.getBytes(),Base64.DEFAULT));
		Serializer.endTag("","Description");
		
		Serializer.startTag("","SaleValue");
		Serializer.text(String.valueOf(SaleValue));
		Serializer.endTag("","SaleValue");
		
		Serializer.startTag("","SaleTax");
		Serializer.text(String.valueOf(SaleTax));
		Serializer.endTag("","SaleTax");
		
		Serializer.startTag("","SaleCurrency");
		Serializer.text(SaleCurrency);
		Serializer.endTag("","SaleCurrency");

		Serializer.startTag("","StockState");
		Serializer.text(String.valueOf(StockState));
		Serializer.endTag("","StockState");

		Serializer.startTag("","Operation");
		Serializer.text(String.valueOf(Operation));
		Serializer.endTag("","Operation");
		
		Serializer.startTag("","SubOperation");
		Serializer.text(String.valueOf(SubOperation));
		Serializer.endTag("","SubOperation");
		
		Serializer.startTag("","NegativePayment");		
		Serializer.text(CommonFunctions.BoolToStr(NegativePayment));
		Serializer.endTag("","NegativePayment");
		
		Serializer.startTag("","UpdateObjectDeviceList");		
		Serializer.text(CommonFunctions.BoolToStr(UpdateObjectDeviceList));
		Serializer.endTag("","UpdateObjectDeviceList");
		
		Serializer.startTag("","IdObject");
		Serializer.text(IdObject);
		Serializer.endTag("","IdObject");
		
		Serializer.startTag("","InvIdObject");
		Serializer.text(InvIdObject);
		Serializer.endTag("","InvIdObject");
		
		Serializer.startTag("","InvStockState");
		Serializer.text(String.valueOf(InvStockState));
		Serializer.endTag("","InvStockState");
		
		
		Serializer.startTag("","InvResultDesc");
		Serializer.text(InvResultDesc);
		Serializer.endTag("","InvResultDesc");
	}

}
