/*
 * Converts one service document between its public fields and an XML text, in both directions.
 * fromXML resets every field through Clear and then fills scalars and child lists from the
 * children of each Document element, while toXML writes the same fields back under a Data root
 * together with a NewDocument flag. parseObjectDeviceList reads a separate device list and matches
 * it against the devices already loaded, so it depends on fromXML having run first, because
 * fromXML's Clear would otherwise discard its result. Child items (persons, events, devices and
 * costs) parse and write their own content through fromNode and toXML; this class only adds the
 * wrapper tags around them.
 */
package pl.norvevia.next.DocumentClass;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.XmlDomParser;

import static pl.norvevia.next.Communication.CommonFunctions.BoolToStr;
import static pl.norvevia.next.Communication.CommonFunctions.StrToBool;
import static pl.norvevia.next.Communication.CommonFunctions.StrToDouble;
import static pl.norvevia.next.Communication.CommonFunctions.StrToInt;
import static pl.norvevia.next.Communication.CommonFunctions.StrToLong;

/**
 * Holds all document data as public mutable fields with no synchronization, so callers read and
 * write them directly and must coordinate any access from more than one thread.
 */
public class DocumentDetailsData implements Cloneable {
	/**
	 * Set to false by Clear, and so also by every fromXML call that gets as far as clearing; no
	 * method here sets it to true, and parseObjectDeviceList changes device ids without touching
	 * it.
	 */
	public boolean HasChanges;

	public int DocumentType;
	public String Id;
	public int InstallationNumber;
	public String Name;
	public String Suffix;
	public int Status;
	public int Priority;
	public int Progress;
	public String OpenedBy;
	public long OpeningTime;
	public long EstimatedDateOfRealization;
	public String ClosedBy;
	public long ClosingTime;
	public double ServiceHourValue;
	public double ServiceHourTax;
	public double ServiceKmValue;
	public double ServiceKmTax;
	public String CarriedOutBy;
	public String CarriedOutById;
	public boolean CarriedOutByIsCompany;
	public boolean CarriedOutChanged;
	public long CarriedOutFirstDT;
	public String ReportedBy;
	public String DocumentSubtype;
	public String DocumentSubtypeName;
	public double Surcharge;
	public double SurchargeTax;
	public double TotalPrice;
	public double TotalTax;
	public long TotalTime;
	public boolean Locked;
	public String SearchKey;
	public String Signature;
	public String SignaturePersonName;

	public String CId;
	public String CName;
	public String CAddress;
	public String CContacts;
	public String CCurrency;

	public String OId;
	public String OName;
	public String OSynonym;
	public String OGroupId;
	public String OGroupName;
	public String OAddress;
	public String OContacts;
	public String TimeZone;
	public boolean CheckDaylightTime;
	public double TravelKm;
	/**
	 * Description and Description2 store whichever pair of description tags the current
	 * DocumentType uses, so their meaning depends on the type, as the switch in toXML shows.
	 */
	public String Description;
	public String Description2;
	/**
	 * Written by toXML only for the Installation, Modernization and Unistallation types, but read
	 * by fromXML whenever the tags are present.
	 */
	public long BeginAfter;
	public long FinishBefore;
	public int MaintenancePeriod;
	public int ServiceDayPeriod;

	/**
	 * The lists are created once per instance and emptied in place by Clear rather than replaced,
	 * so they are non-null after construction; clone is the only method here that assigns new list
	 * objects, and it does so on the copy.
	 */
	public ArrayList<Person> ObjectPersons = new ArrayList<Person>();
	public ArrayList<DocEvent> DocEvents = new ArrayList<DocEvent>();
	public ArrayList<Device> Devices = new ArrayList<Device>();
	public ArrayList<WorkCost> WorkCosts = new ArrayList<WorkCost>();
	public ArrayList<AddCost> AddCosts = new ArrayList<AddCost>();
	/**
	 * Filled only by parseObjectDeviceList; fromXML does not read it and toXML does not write it,
	 * so it does not survive an XML round trip.
	 */
	public ArrayList<Device> ObjectDevices = new ArrayList<Device>();

	/**
	 * Delegates to Clear so that the default values are defined in one place for both new and
	 * reused instances.
	 */
	public DocumentDetailsData() {
		Clear();
	}

	/**
	 * Restores every field to its default: empty strings, zero numbers, false flags, the Service
	 * document type and empty lists; fromXML relies on this so that tags missing from the input do
	 * not keep values from an earlier load.
	 */
	public void Clear() {
		HasChanges = false;

		DocumentType = Consts.DocumentType.Service;
		Id = "";
		InstallationNumber = 0;
		Name = "";
		Suffix = "";
		Status = 0;
		Priority = 0;
		Progress = 0;
		OpenedBy = "";
		OpeningTime = 0;
		// Defaults to the current time in whole seconds; integer division drops the milliseconds,
		// so 5,432 ms becomes 5.
		EstimatedDateOfRealization = System.currentTimeMillis() / 1000;
		ClosedBy = "";
		ClosingTime = 0;
		ServiceHourValue = 0;
		ServiceHourTax = 0;
		ServiceKmValue = 0;
		ServiceKmTax = 0;
		CarriedOutBy = "";
		CarriedOutById = "";
		CarriedOutByIsCompany = false;
		CarriedOutChanged = false;
		CarriedOutFirstDT = 0;
		ReportedBy = "";
		DocumentSubtype = "";
		DocumentSubtypeName = "";
		Surcharge = 0;
		SurchargeTax = 0;
		TotalPrice = 0;
		TotalTax = 0;
		TotalTime = 0;
		Locked = false;
		SearchKey = "";
		Signature = "";
		SignaturePersonName = "";

		CId = "";
		CName = "";
		CAddress = "";
		CContacts = "";
		CCurrency = "";

		OId = "";
		OName = "";
		OSynonym = "";
		OGroupId = "";
		OGroupName = "";
		OAddress = "";
		OContacts = "";
		TimeZone = "";
		CheckDaylightTime = false;
		TravelKm = 0;
		Description = "";
		Description2 = "";
		BeginAfter = 0;
		FinishBefore = 0;
		MaintenancePeriod = 0;
		ServiceDayPeriod = 0;

		// Clearing in place means any outside code that holds one of these list references sees it
		// become empty as well.
		ObjectPersons.clear();
		DocEvents.clear();
		Devices.clear();
		WorkCosts.clear();
		AddCosts.clear();
		ObjectDevices.clear();
	}

	@Override
	public DocumentDetailsData clone() {
		try {
			// super.clone copies each field as it stands, which would leave both objects sharing
			// the same list instances; the list assignments that follow are what separate them.
			DocumentDetailsData tmp = (DocumentDetailsData)super.clone();
			tmp.ObjectPersons = new ArrayList<Person>();
			for (Person item : ObjectPersons) tmp.ObjectPersons.add(item.clone());
			tmp.DocEvents = new ArrayList<DocEvent>();
			for (DocEvent item : DocEvents) tmp.DocEvents.add(item.clone());
			tmp.Devices = new ArrayList<Device>();
			for (Device item : Devices) tmp.Devices.add(item.clone());
			tmp.WorkCosts = new ArrayList<WorkCost>();
			for (WorkCost item : WorkCosts) tmp.WorkCosts.add(item.clone());
			tmp.AddCosts = new ArrayList<AddCost>();
			for (AddCost item : AddCosts) tmp.AddCosts.add(item.clone());
			tmp.ObjectDevices = new ArrayList<Device>();
			for (Device item : ObjectDevices) tmp.ObjectDevices.add(item.clone());
			return tmp;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Reached only when super.clone throws CloneNotSupportedException; callers then receive
		// null instead of a copy.
		return null;
	}

	/**
	 * Returns false for null or empty input and for any exception during parsing, and true
	 * otherwise, even when the input contains no Document element, in which case every field is
	 * simply left at its Clear defaults.
	 */
	public boolean fromXML(String ReadedXML) {
		if(ReadedXML==null || ReadedXML.equals("")){
			return false;
		}
		XmlDomParser xdp=new XmlDomParser(ReadedXML);
		if(xdp!=null){
			try{
				Document doc = xdp.getXmlDoc();
				// getElementsByTagName searches the whole tree in document order, so a Document
				// element nested at any depth is found, not only the root.
				NodeList mainChildren = doc.getElementsByTagName("Document");
				if(mainChildren!=null){
					// Clear runs only after the document has been built and searched, so input
					// that fails to parse throws before this line and leaves the previous field
					// values in place.
					Clear();
					// When several Document elements are present, each one's children are applied
					// in turn: later scalar values overwrite earlier ones, and list items
					// accumulate across all of them.
					for(int i=0;i<mainChildren.getLength();i++) {
						Node rootNode=mainChildren.item(i);
						NodeList children=rootNode.getChildNodes();
						for(int k=0; k<children.getLength(); k++){
							Node tmpNode=children.item(k);
							// Only direct child elements are examined, and scalar tag names must
							// match exactly, including case; whitespace text nodes have the name
							// "#text" and fall through to the default case.
							switch(tmpNode.getNodeName()){
								case "DocumentType":
									DocumentType = StrToInt(tmpNode.getTextContent());
									break;
								case "Id":
									Id = tmpNode.getTextContent();
									break;
								case "InstallationNumber":
									InstallationNumber = StrToInt(tmpNode.getTextContent());
									break;
								case "Name":
									Name = tmpNode.getTextContent();
									break;
								case "Suffix":
									Suffix = tmpNode.getTextContent();
									break;
								case "Status":
									Status = StrToInt(tmpNode.getTextContent());
									break;
								case "Priority":
									Priority = StrToInt(tmpNode.getTextContent());
									break;
								case "Progress":
									Progress = StrToInt(tmpNode.getTextContent());
									break;
								case "OpenedBy":
									OpenedBy = tmpNode.getTextContent();
									break;
								case "OpeningTime":
									OpeningTime = StrToLong(tmpNode.getTextContent());
									break;
								case "EstimatedDateOfRealization":
									EstimatedDateOfRealization = StrToLong(tmpNode.getTextContent());
									break;
								case "ClosedBy":
									ClosedBy = tmpNode.getTextContent();
									break;
								case "ClosingTime":
									ClosingTime = StrToLong(tmpNode.getTextContent());
									break;
								case "ServiceHourValue":
									ServiceHourValue = StrToDouble(tmpNode.getTextContent());
									break;
								case "ServiceHourTax":
									ServiceHourTax = StrToDouble(tmpNode.getTextContent());
									break;
								case "ServiceKmValue":
									ServiceKmValue = StrToDouble(tmpNode.getTextContent());
									break;
								case "ServiceKmTax":
									ServiceKmTax = StrToDouble(tmpNode.getTextContent());
									break;
								case "CarriedOutBy":
									CarriedOutBy = tmpNode.getTextContent();
									break;
								case "CarriedOutById":
									CarriedOutById = tmpNode.getTextContent();
									break;
								case "CarriedOutByIsCompany":
									CarriedOutByIsCompany = StrToBool(tmpNode.getTextContent());
									break;
								case "CarriedOutChanged":
									CarriedOutChanged = StrToBool(tmpNode.getTextContent());
									break;
								case "CarriedOutFirstDT":
									CarriedOutFirstDT = StrToLong(tmpNode.getTextContent());
									break;
								case "ReportedBy":
									ReportedBy = tmpNode.getTextContent();
									break;
								case "DocumentSubtype":
									DocumentSubtype = tmpNode.getTextContent();
									break;
								case "DocumentSubtypeName":
									DocumentSubtypeName = tmpNode.getTextContent();
									break;
								case "Surcharge":
									Surcharge = StrToDouble(tmpNode.getTextContent());
									break;
								case "SurchargeTax":
									SurchargeTax = StrToDouble(tmpNode.getTextContent());
									break;
								case "TotalPrice":
									TotalPrice = StrToDouble(tmpNode.getTextContent());
									break;
								case "TotalTax":
									TotalTax = StrToDouble(tmpNode.getTextContent());
									break;
								case "TotalTime":
									TotalTime = StrToLong(tmpNode.getTextContent());
									break;
								case "Locked":
									Locked = StrToBool(tmpNode.getTextContent());
									break;
								case "SearchKey":
									SearchKey = tmpNode.getTextContent();
									break;
								case "Signature":
									Signature = tmpNode.getTextContent();
									break;
								case "SignaturePersonName":
									SignaturePersonName = tmpNode.getTextContent();
									break;
								case "CId":
									CId = tmpNode.getTextContent();
									break;
								case "CName":
									CName = tmpNode.getTextContent();
									break;
								case "CAddress":
									CAddress = tmpNode.getTextContent();
									break;
								case "CContacts":
									CContacts = tmpNode.getTextContent();
									break;
								case "CCurrency":
									CCurrency = tmpNode.getTextContent();
									break;
								case "OId":
									OId = tmpNode.getTextContent();
									break;
								case "OName":
									OName = tmpNode.getTextContent();
									break;
								case "OSynonym":
									OSynonym = tmpNode.getTextContent();
									break;
								case "OGroupId":
									OGroupId = tmpNode.getTextContent();
									break;
								case "OGroupName":
									OGroupName = tmpNode.getTextContent();
									break;
								case "OAddress":
									OAddress = tmpNode.getTextContent();
									break;
								case "OContacts":
									OContacts = tmpNode.getTextContent();
									break;
								case "TimeZone":
									TimeZone = tmpNode.getTextContent();
									break;
								case "CheckDaylightTime":
									CheckDaylightTime = StrToBool(tmpNode.getTextContent());
									break;
								case "TravelKm":
									TravelKm = StrToDouble(tmpNode.getTextContent());
									break;
								// Seven tag names map onto the two description fields:
								// DefectDescription, Description, NeedsDescription and Reason go
								// to Description, while RepairDescription, MaintenanceDescription
								// and InstallationResult go to Description2; if more than one is
								// present, the last one read wins.
								case "DefectDescription":
									Description = tmpNode.getTextContent();
									break;
								case "RepairDescription":
									Description2 = tmpNode.getTextContent();
									break;
								case "Description":
									Description = tmpNode.getTextContent();
									break;
								case "MaintenanceDescription":
									Description2 = tmpNode.getTextContent();
									break;
								case "NeedsDescription":
									Description = tmpNode.getTextContent();
									break;
								case "InstallationResult":
									Description2 = tmpNode.getTextContent();
									break;
								case "Reason":
									Description = tmpNode.getTextContent();
									break;
								case "BeginAfter":
									BeginAfter = StrToLong(tmpNode.getTextContent());
									break;
								case "FinishBefore":
									FinishBefore = StrToLong(tmpNode.getTextContent());
									break;
								case "ServiceDayPeriod":
									ServiceDayPeriod = StrToInt(tmpNode.getTextContent());
									break;
								case "MaintenancePeriod":
									MaintenancePeriod = StrToInt(tmpNode.getTextContent());
									break;

								// Child elements are matched case-insensitively here, unlike the
								// scalar tags; a Person whose fromNode returns false is skipped
								// rather than failing the whole load, and the four list cases
								// below follow the same pattern.
								case "ObjectPersons":
									if(tmpNode.hasChildNodes()){
										NodeList itemList=tmpNode.getChildNodes();
										for(int j=0; j<itemList.getLength(); j++){
											Node tmpItemNode=itemList.item(j);
											if(tmpItemNode.getNodeName().equalsIgnoreCase("Person")){
												NodeList inNodes=tmpItemNode.getChildNodes();
												Person tmp=new Person();
												if(tmp.fromNode(inNodes))	ObjectPersons.add(tmp);
											}
										}
									}
									break;

								case "DocEvents":
									if(tmpNode.hasChildNodes()){
										NodeList itemList=tmpNode.getChildNodes();
										for(int j=0; j<itemList.getLength(); j++){
											Node tmpItemNode=itemList.item(j);
											if(tmpItemNode.getNodeName().equalsIgnoreCase("DocEvent")){
												NodeList inNodes=tmpItemNode.getChildNodes();
												DocEvent tmp=new DocEvent();
												if(tmp.fromNode(inNodes))	DocEvents.add(tmp);
											}
										}
									}
									break;

								case "Devices":
									if(tmpNode.hasChildNodes()){
										NodeList itemList=tmpNode.getChildNodes();
										for(int j=0; j<itemList.getLength(); j++){
											Node tmpItemNode=itemList.item(j);
											if(tmpItemNode.getNodeName().equalsIgnoreCase("Device")){
												NodeList inNodes=tmpItemNode.getChildNodes();
												Device tmp=new Device();
												if(tmp.fromNode(inNodes))	Devices.add(tmp);
											}
										}
									}
									break;

								case "WorkCosts":
									if(tmpNode.hasChildNodes()){
										NodeList itemList=tmpNode.getChildNodes();
										for(int j=0; j<itemList.getLength(); j++){
											Node tmpItemNode=itemList.item(j);
											if(tmpItemNode.getNodeName().equalsIgnoreCase("WorkCost")){
												NodeList inNodes=tmpItemNode.getChildNodes();
												WorkCost tmp=new WorkCost();
												if(tmp.fromNode(inNodes))	WorkCosts.add(tmp);
											}
										}
									}
									break;

								case "AddCosts":
									if(tmpNode.hasChildNodes()){
										NodeList itemList=tmpNode.getChildNodes();
										for(int j=0; j<itemList.getLength(); j++){
											Node tmpItemNode=itemList.item(j);
											if(tmpItemNode.getNodeName().equalsIgnoreCase("AddCost")){
												NodeList inNodes=tmpItemNode.getChildNodes();
												AddCost tmp=new AddCost();
												if(tmp.fromNode(inNodes))	AddCosts.add(tmp);
											}
										}
									}
									break;

								// Tags with no case, including DocumentVersion and NewDocument as
								// written by toXML, are ignored, so a toXML result can be read
								// back with this method.
								default:
									break;
							}
						}
					}
				}
				// Success is reported once every Document element has been walked, without
				// checking that any expected field or list was actually present.
				return true;
			}
			catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the direct Device children of every Devices element and either attaches each one to a
	 * matching entry in Devices or adds it to ObjectDevices; Devices must therefore already be
	 * loaded, normally by fromXML, for the matching to find anything.
	 */
	public boolean parseObjectDeviceList(String ReadedXML) {
		if(ReadedXML==null || ReadedXML.equals("")){
			return false;
		}
		XmlDomParser xdp=new XmlDomParser(ReadedXML);
		if(xdp!=null){
			try{
				// ObjectDevices is emptied before the document is read, so an exception from here
				// on leaves it empty and returns false, while any device ids already copied into
				// Devices stay changed.
				ObjectDevices.clear();
				Document doc = xdp.getXmlDoc();
				NodeList mainChildren = doc.getElementsByTagName("Devices");
				if(mainChildren != null){
					for(int i=0;i<mainChildren.getLength();i++) {
						Node rootNode=mainChildren.item(i);
						NodeList children=rootNode.getChildNodes();
						for(int k=0; k<children.getLength(); k++){
							Node tmpNode=children.item(k);
							switch(tmpNode.getNodeName()){
								// Unlike fromXML, this match on "Device" is case-sensitive, and a
								// device whose fromNode returns false is dropped without affecting
								// the return value.
								case "Device":
									NodeList inNodes = tmpNode.getChildNodes();
									Device tmpdev = new Device();
									if(tmpdev.fromNode(inNodes)) {
										// a device already on the document only takes over the object id
										boolean found = false;
										for (Device item : Devices) {
											// Matching ignores case and stops at the first hit;
											// for example, an incoming IdListStoreDevices of "a7"
											// matches an existing "A7", so that device only takes
											// the new IdObject and is not added to ObjectDevices.
											if (item.IdListStoreDevices.equalsIgnoreCase(tmpdev.IdListStoreDevices)) {
												item.IdObject = tmpdev.IdObject;
												found = true;
												break;
											}
										}
										if (found == false) {
											ObjectDevices.add(tmpdev);
										}

									}
									break;
								default:
									break;
							}
						}
					}
				}

				return true;
			}
			catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the whole XML in memory and returns the writer instead of a string; NewDoc is written
	 * as a flag beside the Document element, and any serializer failure propagates to the caller
	 * instead of being caught.
	 */
	public StringWriter toXML(boolean NewDoc) throws IllegalArgumentException, IllegalStateException, IOException, Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// The second argument writes standalone="yes" into the XML declaration.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "Data");

		{
			// NewDocument sits outside the Document element, so fromXML, which only reads inside
			// Document elements, never picks it up.
			serializer.startTag("", "NewDocument");
			serializer.text(String.valueOf(NewDoc));
			serializer.endTag("", "NewDocument");
		}

		serializer.startTag("", "Document");
		{
			serializer.startTag("", "DocumentType");
			serializer.text(String.valueOf(DocumentType));
			serializer.endTag("", "DocumentType");

			// The version is always written as the constant 1 and is not stored in any field, so
			// reading the XML back does not keep it.
			serializer.startTag("", "DocumentVersion");
			serializer.text("1");
			serializer.endTag("", "DocumentVersion");

			serializer.startTag("", "Id");
			serializer.text(Id);
			serializer.endTag("", "Id");

			serializer.startTag("", "InstallationNumber");
			serializer.text(String.valueOf(InstallationNumber));
			serializer.endTag("", "InstallationNumber");

			serializer.startTag("", "Name");
			serializer.text(Name);
			serializer.endTag("", "Name");

			serializer.startTag("", "Suffix");
			serializer.text(Suffix);
			serializer.endTag("", "Suffix");

			serializer.startTag("", "Status");
			serializer.text(String.valueOf(Status));
			serializer.endTag("", "Status");

			serializer.startTag("", "Priority");
			serializer.text(String.valueOf(Priority));
			serializer.endTag("", "Priority");

			serializer.startTag("", "Progress");
			serializer.text(String.valueOf(Progress));
			serializer.endTag("", "Progress");

			serializer.startTag("", "OpenedBy");
			serializer.text(OpenedBy);
			serializer.endTag("", "OpenedBy");

			serializer.startTag("", "OpeningTime");
			serializer.text(String.valueOf(OpeningTime));
			serializer.endTag("", "OpeningTime");

			serializer.startTag("", "EstimatedDateOfRealization");
			serializer.text(String.valueOf(EstimatedDateOfRealization));
			serializer.endTag("", "EstimatedDateOfRealization");

			serializer.startTag("", "ClosedBy");
			serializer.text(ClosedBy);
			serializer.endTag("", "ClosedBy");

			serializer.startTag("", "ClosingTime");
			serializer.text(String.valueOf(ClosingTime));
			serializer.endTag("", "ClosingTime");

			serializer.startTag("", "ServiceHourValue");
			serializer.text(String.valueOf(ServiceHourValue));
			serializer.endTag("", "ServiceHourValue");

			serializer.startTag("", "ServiceHourTax");
			serializer.text(String.valueOf(ServiceHourTax));
			serializer.endTag("", "ServiceHourTax");

			serializer.startTag("", "ServiceKmValue");
			serializer.text(String.valueOf(ServiceKmValue));
			serializer.endTag("", "ServiceKmValue");

			serializer.startTag("", "ServiceKmTax");
			serializer.text(String.valueOf(ServiceKmTax));
			serializer.endTag("", "ServiceKmTax");

			serializer.startTag("", "CarriedOutBy");
			serializer.text(CarriedOutBy);
			serializer.endTag("", "CarriedOutBy");

			serializer.startTag("", "CarriedOutById");
			serializer.text(CarriedOutById);
			serializer.endTag("", "CarriedOutById");

			serializer.startTag("", "CarriedOutByIsCompany");
			// Fields declared boolean in this class are written through BoolToStr, while the
			// NewDocument flag above uses String.valueOf; the two may not produce the same text,
			// so a reader must accept both.
			serializer.text(BoolToStr(CarriedOutByIsCompany));
			serializer.endTag("", "CarriedOutByIsCompany");

			serializer.startTag("", "CarriedOutChanged");
			serializer.text(BoolToStr(CarriedOutChanged));
			serializer.endTag("", "CarriedOutChanged");

			serializer.startTag("", "CarriedOutFirstDT");
			serializer.text(String.valueOf(CarriedOutFirstDT));
			serializer.endTag("", "CarriedOutFirstDT");

			serializer.startTag("", "ReportedBy");
			serializer.text(ReportedBy);
			serializer.endTag("", "ReportedBy");

			serializer.startTag("", "DocumentSubtype");
			serializer.text(DocumentSubtype);
			serializer.endTag("", "DocumentSubtype");

			serializer.startTag("", "DocumentSubtypeName");
			serializer.text(DocumentSubtypeName);
			serializer.endTag("", "DocumentSubtypeName");

			serializer.startTag("", "Surcharge");
			serializer.text(String.valueOf(Surcharge));
			serializer.endTag("", "Surcharge");

			serializer.startTag("", "SurchargeTax");
			serializer.text(String.valueOf(SurchargeTax));
			serializer.endTag("", "SurchargeTax");

			serializer.startTag("", "TotalPrice");
			serializer.text(String.valueOf(TotalPrice));
			serializer.endTag("", "TotalPrice");

			serializer.startTag("", "TotalTax");
			serializer.text(String.valueOf(TotalTax));
			serializer.endTag("", "TotalTax");

			serializer.startTag("", "TotalTime");
			serializer.text(String.valueOf(TotalTime));
			serializer.endTag("", "TotalTime");

			serializer.startTag("", "Locked");
			serializer.text(BoolToStr(Locked));
			serializer.endTag("", "Locked");

			serializer.startTag("", "SearchKey");
			serializer.text(SearchKey);
			serializer.endTag("", "SearchKey");

			serializer.startTag("", "Signature");
			serializer.text(Signature);
			serializer.endTag("", "Signature");

			serializer.startTag("", "SignaturePersonName");
			serializer.text(SignaturePersonName);
			serializer.endTag("", "SignaturePersonName");

			serializer.startTag("", "CId");
			serializer.text(CId);
			serializer.endTag("", "CId");

			serializer.startTag("", "CName");
			serializer.text(CName);
			serializer.endTag("", "CName");

			serializer.startTag("", "CAddress");
			serializer.text(CAddress);
			serializer.endTag("", "CAddress");

			serializer.startTag("", "CContacts");
			serializer.text(CContacts);
			serializer.endTag("", "CContacts");

			serializer.startTag("", "CCurrency");
			serializer.text(CCurrency);
			serializer.endTag("", "CCurrency");

			serializer.startTag("", "OId");
			serializer.text(OId);
			serializer.endTag("", "OId");

			serializer.startTag("", "OName");
			serializer.text(OName);
			serializer.endTag("", "OName");

			serializer.startTag("", "OSynonym");
			serializer.text(OSynonym);
			serializer.endTag("", "OSynonym");

			serializer.startTag("", "OGroupId");
			serializer.text(OGroupId);
			serializer.endTag("", "OGroupId");

			serializer.startTag("", "OGroupName");
			serializer.text(OGroupName);
			serializer.endTag("", "OGroupName");

			serializer.startTag("", "OAddress");
			serializer.text(OAddress);
			serializer.endTag("", "OAddress");

			serializer.startTag("", "OContacts");
			serializer.text(OContacts);
			serializer.endTag("", "OContacts");

			serializer.startTag("", "TimeZone");
			serializer.text(TimeZone);
			serializer.endTag("", "TimeZone");

			serializer.startTag("", "CheckDaylightTime");
			serializer.text(BoolToStr(CheckDaylightTime));
			serializer.endTag("", "CheckDaylightTime");

			serializer.startTag("", "TravelKm");
			serializer.text(String.valueOf(TravelKm));
			serializer.endTag("", "TravelKm");

			// the description tags depend on the document type
			switch(DocumentType) {
				// For example, a Service document writes Description as DefectDescription and
				// Description2 as RepairDescription, and it omits BeginAfter and FinishBefore; a
				// type that matches no case writes neither description nor date tags.
				case Consts.DocumentType.Service:
					serializer.startTag("", "DefectDescription");
					serializer.text(Description);
					serializer.endTag("", "DefectDescription");
					serializer.startTag("", "RepairDescription");
					serializer.text(Description2);
					serializer.endTag("", "RepairDescription");
					break;
				case Consts.DocumentType.Maintenance:
					serializer.startTag("", "Description");
					serializer.text(Description);
					serializer.endTag("", "Description");
					serializer.startTag("", "MaintenanceDescription");
					serializer.text(Description2);
					serializer.endTag("", "MaintenanceDescription");
					break;
				case Consts.DocumentType.Installation:
				case Consts.DocumentType.Modernization:
					serializer.startTag("", "NeedsDescription");
					serializer.text(Description);
					serializer.endTag("", "NeedsDescription");
					serializer.startTag("", "InstallationResult");
					serializer.text(Description2);
					serializer.endTag("", "InstallationResult");
					serializer.startTag("", "BeginAfter");
					serializer.text(String.valueOf(BeginAfter));
					serializer.endTag("", "BeginAfter");
					serializer.startTag("", "FinishBefore");
					serializer.text(String.valueOf(FinishBefore));
					serializer.endTag("", "FinishBefore");
					break;
				// This type writes only Description, under the Reason tag; Description2 is not
				// written, so after a round trip it keeps its Clear default.
				case Consts.DocumentType.Unistallation:
					serializer.startTag("", "Reason");
					serializer.text(Description);
					serializer.endTag("", "Reason");
					serializer.startTag("", "BeginAfter");
					serializer.text(String.valueOf(BeginAfter));
					serializer.endTag("", "BeginAfter");
					serializer.startTag("", "FinishBefore");
					serializer.text(String.valueOf(FinishBefore));
					serializer.endTag("", "FinishBefore");
					break;
			}

			// Each wrapper tag is always written, even for an empty list; the item writes its own
			// child tags between the Person tags opened and closed here, matching what fromNode
			// reads back.
			serializer.startTag("", "ObjectPersons");
			for(Person item : ObjectPersons){
				serializer.startTag("", "Person");
				item.toXML(serializer);
				serializer.endTag("", "Person");
			}
			serializer.endTag("", "ObjectPersons");

			serializer.startTag("", "DocEvents");
			for(DocEvent item : DocEvents){
				serializer.startTag("", "DocEvent");
				item.toXML(serializer);
				serializer.endTag("", "DocEvent");
			}
			serializer.endTag("", "DocEvents");

			serializer.startTag("", "Devices");
			for(Device item : Devices){
				serializer.startTag("", "Device");
				item.toXML(serializer);
				serializer.endTag("", "Device");
			}
			serializer.endTag("", "Devices");

			serializer.startTag("", "WorkCosts");
			for(WorkCost item : WorkCosts){
				serializer.startTag("", "WorkCost");
				item.toXML(serializer);
				serializer.endTag("", "WorkCost");
			}
			serializer.endTag("", "WorkCosts");

			serializer.startTag("", "AddCosts");
			for(AddCost item : AddCosts){
				serializer.startTag("", "AddCost");
				item.toXML(serializer);
				serializer.endTag("", "AddCost");
			}
			serializer.endTag("", "AddCosts");

			// These two come after the lists, but fromXML matches tags by name rather than
			// position, so their place in the output does not affect reading.
			serializer.startTag("", "ServiceDayPeriod");
			serializer.text(String.valueOf(ServiceDayPeriod));
			serializer.endTag("", "ServiceDayPeriod");

			serializer.startTag("", "MaintenancePeriod");
			serializer.text(String.valueOf(MaintenancePeriod));
			serializer.endTag("", "MaintenancePeriod");
		}
		serializer.endTag("", "Document");
		//END dokumentu
		serializer.endTag("", "Data");
		serializer.endDocument();
		// The caller gets the text through the writer's toString; endDocument above has already
		// closed any tags still open and flushed the output.
		return writer;
	}
}
