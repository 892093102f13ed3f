/*
 * Builds small XML request documents and hands each one, with a frame type constant, to
 * CommunicationData.Questions.AddQuestion, returning that call's boolean result. Most methods
 * create a fresh XmlSerializer over a StringWriter, open a UTF-8 standalone document with a Data
 * root, fill child elements from their arguments or from static fields of CommunicationData, close
 * the document and pass the resulting text on. A few pass caller-supplied text through unchanged,
 * and the no-argument SendPing sends no XML at all. Most methods return false without queuing when
 * CommunicationData.Questions is null; some dereference it directly and so need it set before they
 * are called. The shared state read is ConsoleId, appContext and TMPpersonName, and the only
 * shared field written is TMPuserLogin.
 */
package pl.norvevia.next.Communication;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;

/**
 * Holds only static methods and no fields, so each call is independent apart from the
 * CommunicationData fields it reads or writes, and a serializer or writer is never reused between
 * calls.
 */
public class QuestionFactory {
	
    /**
     * The only builder that catches its own exceptions: any failure while serializing or queuing
     * is printed and turns into a false result instead of propagating, so callers cannot tell a
     * serializer error from a missing queue.
     */
    public static boolean SendConsoleAuthFrame(long logoAgencyDate){
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	// The StringWriter collects the whole document in memory; its text is read only after
    	// endDocument, once everything has been flushed into it.
    	StringWriter writer = new StringWriter();
    	    	        	
    	try{
        	// setOutput must precede startDocument, because every later write goes into this
        	// writer.
        	xmlSerializer.setOutput(writer);
        	// The second argument of startDocument marks the XML declaration as standalone; the
        	// same pair of arguments is used by every builder below.
        	xmlSerializer.startDocument("UTF-8", true);

        	xmlSerializer.startTag("", "Data");
        	xmlSerializer.startTag("", "IdConsole");
        	// CommunicationData.ConsoleId is read from shared static state, so it has to be filled
        	// in before this frame is built.
        	xmlSerializer.text(CommunicationData.ConsoleId);
        	xmlSerializer.endTag("", "IdConsole");
        	  	

        	
        	xmlSerializer.startTag("", "Version");       	
        	// The inner try makes a missing package entry non-fatal: the Version element is still
        	// closed and the frame is still queued, just with no text inside it.
        	try{
            	PackageInfo packageInfo;
				// Package info is looked up by the application's own package name with flags 0, so
				// only basic fields such as versionName and versionCode are needed.
				packageInfo = CommunicationData.appContext.getPackageManager().getPackageInfo(CommunicationData.appContext.getPackageName(), 0);
				
	        	// Combines the name and the numeric code, so versionName "2.1" with versionCode 15
	        	// is written as "2.1 (15)". The package manager is queried a second time here for
	        	// versionCode instead of reusing packageInfo.
	        	xmlSerializer.text(packageInfo.versionName+" ("+CommunicationData.appContext.getPackageManager().getPackageInfo(CommunicationData.appContext.getPackageName(), 0).versionCode+")");

			}catch(PackageManager.NameNotFoundException e){
				// Only this lookup failure is handled at this level; any other exception falls
				// through to the outer catch and makes the whole method return false.
				e.printStackTrace();
			}      	
        	xmlSerializer.endTag("", "Version");
        	

        	
        	xmlSerializer.startTag("", "LogoAgencyDate");
        	// The long is written as its plain decimal text, with no formatting or time-zone
        	// conversion.
        	xmlSerializer.text(String.valueOf(logoAgencyDate));
        	xmlSerializer.endTag("", "LogoAgencyDate");
        	  	

        	xmlSerializer.startTag("", "MobileCommunicationProtocol");
        	// The protocol value comes from Consts, not from the caller, so every registration
        	// frame reports the same value.
        	xmlSerializer.text(String.valueOf(Consts.MobileCommunicationProtocol));
        	xmlSerializer.endTag("", "MobileCommunicationProtocol");
        	
        	
        	
        	xmlSerializer.endTag("", "Data");
        	
        	
        	// endDocument closes any tags still open and flushes the serializer, which is why
        	// writer.toString() is read only after it.
        	xmlSerializer.endDocument();
        	
        	// When the shared queue is not set up, the fully built document is dropped and control
        	// falls through to return false.
        	if(CommunicationData.Questions!=null){
        		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftConsoleRegistration, writer.toString(), false, true);
            }
    	}
    	catch(Exception e)
    	{
    		// Any IllegalArgumentException, IllegalStateException or IOException from the
    		// serializer, or a runtime exception from AddQuestion, ends up here.
    		e.printStackTrace();
    	}    	
    	
    	// Reached either when Questions is null or after an exception.
    	return false;
    }
    
    /**
     * Unlike the console frame, serializer exceptions propagate to the caller through the throws
     * clause; the same holds for every method below.
     */
    public static boolean SendQuestionUserAuthFrame(String Login, String Password) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "Login");
    	xmlSerializer.text(Login);
    	xmlSerializer.endTag("", "Login");
    	  	

    	
    	xmlSerializer.startTag("", "Password");
    	// The password is not written as given: it is passed through CommonFunctions.MD5 first,
    	// and only that result appears in the Password element.
    	xmlSerializer.text(CommonFunctions.MD5(Password));
    	xmlSerializer.endTag("", "Password");

    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();

    	// The login is stored in shared state after the document is finished but before the queue
    	// check, so it is recorded even when the method then returns false.
    	CommunicationData.TMPuserLogin = Login;
    	
    	if(CommunicationData.Questions != null){
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftUserLogin, writer.toString(), false, true);
    	}

		return false;
    }
    
    /**
     * No serializer is used: noticeXml is queued exactly as supplied, so the caller is responsible
     * for it being a complete document.
     */
    public static boolean SendQuestionNoticeEditFrame(String noticeXml) throws IllegalArgumentException, IllegalStateException, IOException{

    	if(CommunicationData.Questions != null){
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectNoticeEdit, noticeXml, false, true);
    	}

		return false;
    }
    
    /**
     * The PersonName element is not a parameter; it is taken from CommunicationData.TMPpersonName,
     * which must hold the intended value before this call.
     */
    public static boolean SendQuestionUserAuthObjectFrame(String IdObject, String IdPerson) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");  	
    	  	
    	xmlSerializer.startTag("", "IdPerson");
    	xmlSerializer.text(IdPerson);
    	xmlSerializer.endTag("", "IdPerson");  	
    	
    	// If TMPpersonName was never set, whatever that field currently holds is what the
    	// serializer receives here.
    	xmlSerializer.startTag("", "PersonName");
    	xmlSerializer.text(CommunicationData.TMPpersonName);
    	xmlSerializer.endTag("", "PersonName");
    	
    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();
    	if(CommunicationData.Questions != null){
        	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftUserSelectObject, writer.toString(), false, true);
    	}
    	return false;
    }

    /**
     * The element order is IdObject, Login, Filter, which differs from the parameter order, so
     * reordering either one changes the document layout.
     */
    public static boolean SendQuestionDocumentsList(String Login, String Filter, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");  	
    	
    	xmlSerializer.startTag("", "Login");
    	xmlSerializer.text(Login);
    	xmlSerializer.endTag("", "Login");   

    	
    	xmlSerializer.startTag("", "Filter");
    	xmlSerializer.text(Filter);    	
    	xmlSerializer.endTag("", "Filter");
    	
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDocumentsList, writer.toString(), false, true);
    	
    	return false;
    }

	/**
	 * OpenTime is written as the decimal text of the long, with no conversion, alongside the
	 * document Id.
	 */
	public static boolean SendQuestionDocumentDetails(String Id, long OpenTime) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "Id");
    	xmlSerializer.text(Id);
    	xmlSerializer.endTag("", "Id");  	
    	
    	xmlSerializer.startTag("", "OpenTime");
    	xmlSerializer.text(String.valueOf(OpenTime));
    	xmlSerializer.endTag("", "OpenTime");   

    	
    	
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDocumentBody, writer.toString(), false, true);
    	
    	return false;
    }

	/**
	 * Sends a Data element with no children; the frame type alone identifies the request.
	 */
	public static boolean SendQuestionCurrenciesList() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftCurrenciesList, writer.toString(), false, true);
    	
    	return false;
    }

	/**
	 * Same single IdObject body as SendQuestionObjectPersonList and SendQuestionWithIdObject; only
	 * the frame type passed to AddQuestion differs.
	 */
	public static boolean SendQuestionObjectServicemenList(String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectServicemenList, writer.toString(), false, true);
    	
    	return false;
    }
    
    
	/**
	 * Builds the same IdObject-only document as the method above, under the
	 * person-list-and-servicemen frame type.
	 */
	public static boolean SendQuestionObjectPersonListAndServicemen(String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");

    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectPersonListAndServicemen, writer.toString(), false, true);
    	
    	return false;
    }
    
    /**
     * Another IdObject-only request, here queued under the object device list frame type.
     */
    public static boolean SendQuestionGetObjectDeviceList(String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");

    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectDeviceList, writer.toString(), false, true);
    	
    	return false;
    }
    
    /**
     * The QR code, the filter and a list of device ids are sent together; the frame type used is
     * ftStoreDevicesList, not ftDevicesList.
     */
    public static boolean SendQuestionGetDeviceList(String QrCode, String Filter, ArrayList<String> devicesIdsListToAsk) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "QrCode");
    	xmlSerializer.text(QrCode);
    	xmlSerializer.endTag("", "QrCode");
		
    	xmlSerializer.startTag("", "Filter");
    	xmlSerializer.text(Filter);
    	xmlSerializer.endTag("", "Filter");
    	
    	// DevIdList is always written; with an empty list it has no children, and a null list
    	// throws NullPointerException when the loop starts.
    	xmlSerializer.startTag("", "DevIdList");
    	// Each id becomes its own Id element in list order, so ["7","9"] gives two Id children, 7
    	// then 9, with duplicates kept.
    	for(String DeviceId : devicesIdsListToAsk){
    	    	xmlSerializer.startTag("", "Id");
    	    	xmlSerializer.text(DeviceId);
    	    	xmlSerializer.endTag("", "Id");    		
    	}
    	xmlSerializer.endTag("", "DevIdList");

    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftStoreDevicesList, writer.toString(), false, true);
    	
    	return false;
    }
    
    /**
     * Sends only the object id, using the ftObjectPersonList frame type.
     */
    public static boolean SendQuestionObjectPersonList(String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectPersonList, writer.toString(), false, true);
    	
    	return false;
    }

    /**
     * Reads the fields of objectData directly, so objectData, its devices list and, when
     * isPositionChange is true, its position must be non-null.
     */
    public static boolean updateObjectData(ObjectData.Account objectData, boolean isPositionChange, boolean isAddressChange) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	
    	xmlSerializer.startTag("", "Data");



    	xmlSerializer.startTag("", "Id");
    	xmlSerializer.text(objectData.idObject);
    	xmlSerializer.endTag("", "Id");
    	
		
    	// Both change flags are written as the text "true" or "false" so the receiver can tell
    	// which parts of the document apply.
    	xmlSerializer.startTag("", "IsPositionChange");
    	xmlSerializer.text(String.valueOf(isPositionChange));
    	xmlSerializer.endTag("", "IsPositionChange");
    	
    	// Latitude, Longitude and Speed elements are always present; when isPositionChange is
    	// false they are left empty rather than omitted, keeping the layout fixed.
    	xmlSerializer.startTag("", "Latitude");
    	// The coordinate is scaled by Consts.PositionDividerMultiplier and cast to long, which
    	// truncates toward zero: a product of 52229700.9 becomes 52229700 and -2.7 becomes -2.
    	if(isPositionChange)
    		xmlSerializer.text(String.valueOf((long)(objectData.position.latitude*Consts.PositionDividerMultiplier)));
    	xmlSerializer.endTag("", "Latitude");

    	xmlSerializer.startTag("", "Longitude");
    	if(isPositionChange)
    		xmlSerializer.text(String.valueOf((long)(objectData.position.longitude*Consts.PositionDividerMultiplier)));
    	xmlSerializer.endTag("", "Longitude");

    	// Speed carries no real value: when the position changed it is always written as 0,
    	// otherwise it is left empty.
    	xmlSerializer.startTag("", "Speed");
    	if(isPositionChange)
    		xmlSerializer.text(String.valueOf(0));
    	xmlSerializer.endTag("", "Speed");
    	
    	
    	
    	// Unlike the position fields, the address fields below are written unconditionally,
    	// whatever isAddressChange says.
    	xmlSerializer.startTag("", "IsAddressChange");
    	xmlSerializer.text(String.valueOf(isAddressChange));
    	xmlSerializer.endTag("", "IsAddressChange");
    	
    	xmlSerializer.startTag("", "Street");
    	xmlSerializer.text(objectData.objectStreet);
    	xmlSerializer.endTag("", "Street");

    	xmlSerializer.startTag("", "Number");
    	xmlSerializer.text(objectData.objectNumber);
    	xmlSerializer.endTag("", "Number");

    	xmlSerializer.startTag("", "IdListCity");
    	xmlSerializer.text(objectData.idObjectListCity);
    	xmlSerializer.endTag("", "IdListCity");

    	
    	

    	// DigitalId of the object itself sits at the Data level; each device repeats its own
    	// DigitalId inside its Device element.
    	xmlSerializer.startTag("", "DigitalId");
    	xmlSerializer.text(objectData.digitalId);
    	xmlSerializer.endTag("", "DigitalId");
    	


    	// Devices is always written; an empty devices list produces an empty Devices element.
    	xmlSerializer.startTag("", "Devices");
    	// One Device element per list entry, in list order, each holding that device's ID and
    	// DigitalId.
    	for(AccountDevice device : objectData.devices){
    		xmlSerializer.startTag("", "Device");


    		xmlSerializer.startTag("", "Id");
    		xmlSerializer.text(device.ID);
    		xmlSerializer.endTag("", "Id");
        	
        	xmlSerializer.startTag("", "DigitalId");
        	xmlSerializer.text(device.DigitalId);
        	xmlSerializer.endTag("", "DigitalId");
    		
    		xmlSerializer.endTag("", "Device");
    	}
    	xmlSerializer.endTag("", "Devices");
    	
    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions != null){
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectEdit, writer.toString(), false, true);
    	}
    	return false;
    }

	/**
	 * Empty-body request queued under ftDevicesList; compare SendQuestionGetDeviceList, which
	 * sends filters under a different frame type.
	 */
	public static boolean SendQuestionGetDevices() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	
    	xmlSerializer.startTag("", "Data");

    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDevicesList, writer.toString(), false, true);
    	
    	return false;
    }

	/**
	 * Empty-body request; only the frame type tells the receiver which list is being asked for.
	 */
	public static boolean SendQuestionDocumentSubTypes() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	
    	xmlSerializer.startTag("", "Data");

    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDocumentSubTypeList, writer.toString(), false, true);
    	
    	return false;
    }

	/**
	 * Generic IdObject-only builder: the caller chooses the frame type, so any frame whose body is
	 * just an IdObject can be sent through it.
	 */
	public static boolean SendQuestionWithIdObject(int frameType, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);
    	
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	
    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(frameType, writer.toString(), false, true);
    	
    	return false;
    }
    
    /**
     * Empty-body request queued under the console unregistration frame type; it carries no
     * ConsoleId, unlike the registration frame.
     */
    public static boolean SendQuestionUnregistrationConsoleFrame() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	  	
    	xmlSerializer.endTag("", "Data");
    	
    	
    	xmlSerializer.endDocument();
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftConsoleUnregistration, writer.toString(), false, true);
    	
    	return false;
    }

    /**
     * Carries only the person id, queued under ftUserLogout; it does not touch TMPuserLogin.
     */
    public static boolean SendQuestionUserUnregistrationFrame(String IdPerson) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	xmlSerializer.setOutput(writer);
    	xmlSerializer.startDocument("UTF-8", true);
    	
    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "IdPerson");
    	xmlSerializer.text(IdPerson);
    	xmlSerializer.endTag("", "IdPerson");
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	if(CommunicationData.Questions!=null) 
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftUserLogout, writer.toString(), false, true);
    	return false;
    }
    
    
    /**
     * Empty-body request for the city list.
     */
    public static boolean SendQuestionCityList() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	xmlSerializer.setOutput(writer);
    	xmlSerializer.startDocument("UTF-8", true);
    	
    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	if(CommunicationData.Questions!=null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftCityList, writer.toString(), false, true);
    	return false;
    }
    
	/**
	 * Passes the caller's writer text through unchanged and calls Questions with no null check, so
	 * the queue must exist and documentData must be non-null.
	 */
	public static boolean SendQuestionSaveDocument(StringWriter documentData) throws IllegalArgumentException, IllegalStateException, IOException{
		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDocumentBodySave, documentData.toString(), false, true);
	}
    
    /**
     * Sends the person id, a filter and a QR code in that order under ftObjectList.
     */
    public static boolean SendQuestionObjectList(String idPerson, String filter, String qRCode) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

		
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");//Start tag data
    	
    	xmlSerializer.startTag("", "IdPerson");//Start tag IdPerson
    	xmlSerializer.text(idPerson);
    	xmlSerializer.endTag("", "IdPerson");//End tag IdPerson

    	xmlSerializer.startTag("", "Filter");//Start tag filter
    	xmlSerializer.text(filter);
    	xmlSerializer.endTag("", "Filter");//End tag filter    

    	xmlSerializer.startTag("", "QrCode");//Start tag qrCode
    	xmlSerializer.text(qRCode);
    	xmlSerializer.endTag("", "QrCode");//End tag qrCode
    	
    	xmlSerializer.endTag("", "Data");//End tag data

    	xmlSerializer.endDocument();
    	

    	if(CommunicationData.Questions != null){
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectList, writer.toString(), false, true);
    	}
    	return false;
    }
    

    /**
     * IdPerson comes first, then IdObject; the same two-field body is built by the signal-group
     * and notice requests below.
     */
    public static boolean SendQuestionObject(String IdPerson, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdPerson");
    	xmlSerializer.text(IdPerson);
    	xmlSerializer.endTag("", "IdPerson");

    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions != null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObject, writer.toString(), false, true);
    	return false;
    }

    /**
     * Same body as SendQuestionObject; the fourth AddQuestion argument here is false, where most
     * builders in this class pass true.
     */
    public static boolean SendQuestionObjectSignalGroups(String IdPerson, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdPerson");
    	xmlSerializer.text(IdPerson);
    	xmlSerializer.endTag("", "IdPerson");

    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions != null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectSignalGroups, writer.toString(), false, false);
    	return false;
    }
    
    
    /**
     * Same two-field body as above, queued under ftObjectNotices with the usual false and true
     * arguments.
     */
    public static boolean SendQuestionObjectNotices(String IdPerson, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdPerson");
    	xmlSerializer.text(IdPerson);
    	xmlSerializer.endTag("", "IdPerson");

    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	
    	xmlSerializer.endTag("", "Data");

    	xmlSerializer.endDocument();
    	
    	if(CommunicationData.Questions != null)
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectNotices, writer.toString(), false, true);
    	return false;
    }

    /**
     * Sends only the command id under ftObjectDeviceControlSet; no object id is included in the
     * body.
     */
    public static boolean SendQuestionSetCommand(String IdCommand) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	   
    	xmlSerializer.startDocument("UTF-8", true);

    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "IdCommand");
    	xmlSerializer.text(IdCommand);
    	xmlSerializer.endTag("", "IdCommand");
    	
    	
    	xmlSerializer.endTag("", "Data");
    	
    	xmlSerializer.endDocument();
    	if(CommunicationData.Questions != null){
        	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectDeviceControlSet, writer.toString(), false, true);
    	}
    	return false;
    }
    
    /**
     * Joins the ids of the given accounts into one comma-and-space separated string, so ids A, B
     * and C give "A, B, C".
     */
    public static boolean SendQuestionObjectStatusList(ArrayList<ObjectData.Account> objectsDataList) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();    	        	

    	// Built by repeated string concatenation; a null idObject is appended as the four letters
    	// "null", as Java string concatenation does.
    	String IdObjects= new String("");
    	for(int i=0; i<objectsDataList.size(); i++){
    		ObjectData.Account objectData = objectsDataList.get(i);
    		// The separator goes before every element except the first, so the result never starts
    		// or ends with ", ".
    		if(i!=0)
    			IdObjects += ", ";
    		IdObjects += objectData.idObject;
    	}

    	// An empty list, or a single account whose id is empty, leaves the string empty: nothing
    	// is serialized or queued and the method returns false.
    	if(IdObjects.length()>0)
    	{
    		
	    	xmlSerializer.setOutput(writer);
	    	   
	    	xmlSerializer.startDocument("UTF-8", true);
	    	xmlSerializer.startTag("", "Data");
	    	
	    	xmlSerializer.startTag("", "IdObjects");
	    	xmlSerializer.text(IdObjects);
	    	xmlSerializer.endTag("", "IdObjects");
	    	
	    	xmlSerializer.endTag("", "Data");
	
	    	xmlSerializer.endDocument();
	    	if(CommunicationData.Questions != null){
	        	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectStatusList, writer.toString(), false, true);
	    	}
    	}
    	return false;
    }
    
    
    /**
     * This overload sends an empty Data body, but only when ObjectData.size() reports at least one
     * entry; otherwise it returns false without queuing.
     */
    public static boolean SendQuestionObjectStatusList() throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();

    	// setOutput is called inside this branch, so the serializer stays unused when the count is
    	// zero.
    	if(ObjectData.size() > 0)
    	{
	    	xmlSerializer.setOutput(writer);
	    	   
	    	xmlSerializer.startDocument("UTF-8", true);    	
	    	xmlSerializer.startTag("", "Data");
	    	      	
	    	xmlSerializer.endTag("", "Data");
	    	xmlSerializer.endDocument();
	    	
	    	if(CommunicationData.Questions != null){
	        	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftObjectStatusList, writer.toString(), false, true);
	    	}
    	}
    	return false;
     }
    

    

    /**
     * BeginTime and EndTime are written as plain decimal text with no check that BeginTime is
     * before EndTime.
     */
    public static boolean SendQuestionSignalAndEventList(String IdObject, long BeginTime, long EndTime) throws IllegalArgumentException, IllegalStateException, IOException{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		xmlSerializer.setOutput(writer);   
		xmlSerializer.startDocument("UTF-8", true);

		xmlSerializer.startTag("", "Data");
		xmlSerializer.startTag("", "IdObject");
		xmlSerializer.text(IdObject);
		xmlSerializer.endTag("", "IdObject");
		
		// Filter is always written as an empty element; no parameter feeds it.
		xmlSerializer.startTag("", "Filter");
		xmlSerializer.endTag("", "Filter");
		
		xmlSerializer.startTag("", "BeginTime");
		xmlSerializer.text(String.valueOf(BeginTime));
		xmlSerializer.endTag("", "BeginTime");
		
		xmlSerializer.startTag("", "EndTime");
		xmlSerializer.text(String.valueOf(EndTime));
		xmlSerializer.endTag("", "EndTime");
		
		xmlSerializer.endTag("", "Data");
		xmlSerializer.endDocument();
		
		// Questions is used without a null check, so it must be set before this method is called.
		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftSignalAndEventList, writer.toString(), false, true);
	}
    
    /**
     * setAlarm is a boxed Boolean, so String.valueOf picks its Object overload: true gives "true",
     * false gives "false" and null gives the text "null" rather than an exception.
     */
    public static boolean SetAlarmOnObject(Boolean setAlarm, String IdObject) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "SetAlarm");
    	xmlSerializer.text(String.valueOf(setAlarm));
    	xmlSerializer.endTag("", "SetAlarm");  
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");
    	
    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	// Like the methods that follow, this call has no null check on Questions.
    	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftSetAlarmOnObject, writer.toString(), false, true);
    }
    
    /**
     * The id is nested one level deeper than elsewhere, as Data, then Document, then Id.
     */
    public static boolean DeleteDocument(String DocumentId) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	// The Document wrapper holds exactly one Id, so each call deletes one document.
    	xmlSerializer.startTag("", "Document");
    	xmlSerializer.startTag("", "Id");
    	xmlSerializer.text(DocumentId);
    	xmlSerializer.endTag("", "Id");
    	xmlSerializer.endTag("", "Document");
    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftDeleteDocument, writer.toString(), false, true);
    }

    
/**
 * SetService records the requested state as "true" or "false", and IdObject names the object it
 * applies to.
 */
public static boolean ServiceMode(boolean isInService, String IdObject, long Time, String WhoCalls) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	xmlSerializer.startTag("", "SetService");
    	xmlSerializer.text(String.valueOf(isInService));
    	xmlSerializer.endTag("", "SetService"); 
    	
    	
    	xmlSerializer.startTag("", "IdObject");
    	xmlSerializer.text(IdObject);
    	xmlSerializer.endTag("", "IdObject");

    	
    	xmlSerializer.startTag("", "Time");
    	// Time is filled only when entering service; when isInService is false the Time element is
    	// still written but empty.
    	if(isInService)
    		xmlSerializer.text(String.valueOf(Time));
    	xmlSerializer.endTag("", "Time");  
    	
    	// Unlike Time, ReportedBy is left out entirely when WhoCalls is null, so the receiver sees
    	// no such element at all.
    	if(WhoCalls != null)
    	{
        	xmlSerializer.startTag("", "ReportedBy");
        	xmlSerializer.text(WhoCalls);
        	xmlSerializer.endTag("", "ReportedBy");
    	}
    	
    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	// Questions is dereferenced directly, so it must be set up before ServiceMode is called.
    	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftSetServiceOnObject, writer.toString(), false, true);
    }
    
	/**
	 * Nothing is queued and false is returned when IdObject matches the fixed identifier literal
	 * below, compared ignoring case; a null IdObject throws NullPointerException from
	 * equalsIgnoreCase.
	 */
	public static boolean Event(long TimeSource, String IdObject, String AuthorId, String Author, int EventType, String Text, boolean Encoding) throws IllegalArgumentException, IllegalStateException, IOException{
		if(!IdObject.equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}"))
		{
	    	XmlSerializer xmlSerializer = Xml.newSerializer();
	    	StringWriter writer = new StringWriter();
	    	xmlSerializer.setOutput(writer);
	    	
	    	xmlSerializer.startDocument("UTF-8", true);
	    	xmlSerializer.startTag("", "Data");
	    	
	    	xmlSerializer.startTag("", "EventTime");
	    	// The caller's TimeSource value is sent as EventTime; no clock is read here.
	    	xmlSerializer.text(String.valueOf(TimeSource));
	    	xmlSerializer.endTag("", "EventTime");
	    	
	    	xmlSerializer.startTag("", "IdObject");
	    	xmlSerializer.text(IdObject);
	    	xmlSerializer.endTag("", "IdObject");
	    	
	    	// Author is written before AuthorId even though the parameters come in the opposite
	    	// order.
	    	xmlSerializer.startTag("", "Author");
	    	xmlSerializer.text(Author);
	    	xmlSerializer.endTag("", "Author");

	    	xmlSerializer.startTag("", "AuthorId");
	    	xmlSerializer.text(AuthorId);
	    	xmlSerializer.endTag("", "AuthorId");
	    	
	    	xmlSerializer.startTag("", "EventType");
	    	// The event type int and the Encoding boolean are written as their decimal and
	    	// "true"/"false" text.
	    	xmlSerializer.text(String.valueOf(EventType));
	    	xmlSerializer.endTag("", "EventType");
	    	
	    	xmlSerializer.startTag("", "Description");
	    	xmlSerializer.text(Text);
	    	xmlSerializer.endTag("", "Description");
	    	
	    	xmlSerializer.startTag("", "Encoding");
	    	xmlSerializer.text(String.valueOf(Encoding));
	    	xmlSerializer.endTag("", "Encoding");
	    	
	    	xmlSerializer.endTag("", "Data");
	    	xmlSerializer.endDocument();
	    	// Events are queued with true as the third AddQuestion argument, unlike the request
	    	// builders above, which pass false.
	    	return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftAddObjectEvent, writer.toString(), true, true);
		}
		else
			return false;
	}
    
    /**
     * Queues the position frame type with no XML body: a fresh StringWriter yields a string with
     * no characters, passed with the arguments true and false.
     */
    public static boolean SendPing() throws IllegalArgumentException, IllegalStateException, IOException
    {
	    	StringWriter writer = new StringWriter();
	    	
	    	// Returns false without queuing when the shared queue has not been created.
	    	if(CommunicationData.Questions != null)
	    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftNewObjectPosition, writer.toString(), true, false);
			return false;
    }
    
    /**
     * The timestamp comes from TimeFunctions.GetUnixNowTime at build time, not from the Location
     * fix, so a stale fix is still sent with the current time.
     */
    public static boolean SendPing(Location GPSPosition) throws IllegalArgumentException, IllegalStateException, IOException{
    	XmlSerializer xmlSerializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	xmlSerializer.setOutput(writer);
    	
    	xmlSerializer.startDocument("UTF-8", true);
    	xmlSerializer.startTag("", "Data");
    	
    	xmlSerializer.startTag("", "TimeSource");
    	xmlSerializer.text(String.valueOf(TimeFunctions.GetUnixNowTime()));
    	xmlSerializer.endTag("", "TimeSource");

    	xmlSerializer.startTag("", "Latitude");
    	// Scaled and truncated the same way as in updateObjectData, so both frame types send
    	// coordinates in matching integer units.
    	xmlSerializer.text(String.valueOf((long)(GPSPosition.getLatitude()*Consts.PositionDividerMultiplier)));
    	xmlSerializer.endTag("", "Latitude");
    	
    	xmlSerializer.startTag("", "Longitude");
    	xmlSerializer.text(String.valueOf((long)(GPSPosition.getLongitude()*Consts.PositionDividerMultiplier)));
    	xmlSerializer.endTag("", "Longitude");
    	
    	xmlSerializer.endTag("", "Data");
    	xmlSerializer.endDocument();
    	
    	// Queued with true and true, whereas the no-argument SendPing passes true and false for
    	// the same frame type.
    	if(CommunicationData.Questions != null){
    		return CommunicationData.Questions.AddQuestion(Consts.FrameType.ftNewObjectPosition, writer.toString(), true, true);
    	}

		return false;
    }
}
