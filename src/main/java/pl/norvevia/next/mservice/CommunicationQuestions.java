/*
 * Sends question frames to the server and turns the answers into shared app state and broadcast
 * intents. Public wrappers hand each request to QuestionFactory and only print a failure's stack
 * trace, returning nothing. Answers arrive on the static handler, whose what code 0 passes a
 * FrameInfo to AnaliseFrames. That method picks a parser by frame type, takes the XML from
 * getXMLBody, fills static stores such as DocumentList, ObjectData and SignalAndEventList, and
 * broadcasts int codes to screen actions. Several parsers clear their store on part index 0 and
 * append later parts, so parts must come in order; an fiAnswerEnd frame removes its question from
 * CommunicationData.Questions.
 */
package pl.norvevia.next.mservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.GUID;
import pl.norvevia.next.Common.TemporaryDialogs;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Common.XmlDomParser;
import pl.norvevia.next.Communication.AccountDevice;
import pl.norvevia.next.Communication.AccountDocument;
import pl.norvevia.next.Communication.CitiesList;
import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.CurrencyData;
import pl.norvevia.next.Communication.DocumentList;
import pl.norvevia.next.Communication.DocumentSubtypeList;
import pl.norvevia.next.Communication.FrameInfo;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.Communication.PartAnswerBuffer;
import pl.norvevia.next.Communication.PersonsList;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.Communication.SignalAndEventList;
import pl.norvevia.next.Communication.SignalGroupList;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.DocumentClass.DocumentHeaderData;
import pl.norvevia.next.DocumentFragment.DocumentDevicesFragmentList;
import pl.norvevia.next.KronosTypes.KBool;
import pl.norvevia.next.KronosTypes.KString;
import pl.norvevia.next.mservice.ConstBroadcastType.DocumentConst;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

/**
 * Every member is static, so the remembered filter and QR code and the handler are shared by all
 * callers.
 */
public class CommunicationQuestions {
    
    /**
     * These values travel as FromServiceInt in broadcasts. They must stay distinct from the
     * ConstBroadcastType codes, 0 to 20, sent to the same actions.
     */
    public static final int UPDATED_OBJECT = 102;
    /**
     * Sent by the handler's what 2 branch to three menu actions when a user is already authorised.
     */
    public static final int LOGINAGAIN = 101;
    /**
     * Sent to the authorisation action for what 4 and what 10, and only while no user is
     * authorised.
     */
    public static final int CONNECTION_FAILED = 103;
    /**
     * Sent for what 5 to the two document menu actions.
     */
    public static final int CONNECTION_OK = 104;
    /**
     * Sent for what 10, before the fall-through into the what 4 branch.
     */
    public static final int CONNECTION_ERROR_ENCRYPTION = 105;
    public static final int ERROR_MESSAGE = 106;

    /**
     * Written on every three-argument GetObjectList call and read by the one-argument overload; it
     * stays null until the first three-argument call, so an earlier one-argument call sends a null
     * filter.
     */
    private  static String lastFilter;
    /**
     * Written and read at the same points as lastFilter, and likewise null until the first
     * three-argument GetObjectList.
     */
    private  static String lastQrCode;

    /**
     * The ordinals 0 to 2 follow declaration order, as the trailing comments note, so inserting or
     * reordering constants shifts every later number.
     */
    public enum BroadcastMessageNumber {
        UserNeedAuthorisation,          //0
        UserNeedChooseObject,           //1
        LogoutUser                      //2
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initialises this
     * class, so handleMessage runs on that thread; the class must first be touched on a thread
     * that has a Looper, since otherwise the constructor throws.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are told apart only by what; a code without a case here, such as 1, 6 or 7,
            // reaches default and is dropped without a trace.
            switch (msg.what) {
                // Code 0 carries the received frame in obj, which must be a FrameInfo; a null obj
                // is skipped so an empty message never reaches AnaliseFrames.
                case 0:
                    if (msg.obj != null)
                        AnaliseFrames((FrameInfo) msg.obj);
                    break;
                case 2:
                    // Code 2 leads two ways: with no authorised user the authorisation action is
                    // asked to authorise, while an authorised session gets LOGINAGAIN on three
                    // menu actions so every registered menu hears it.
                    if (!CommunicationData.IsUserAuthorized){
                        Log.e("mService","UserNeedRegistration1");
                        BroadcastMessage("Need authorisation", SettingsActivity.AUTHORISATION, "pl.norvevia.next.mservice.Authorisation");
                    }
                    else{
                        Log.e("mService","UserNeedRegistration2");
                        BroadcastMessage("", LOGINAGAIN, "pl.norvevia.next.ObjectList.DocumentMenu");
                        BroadcastMessage("", LOGINAGAIN, "pl.norvevia.next.mservice.Document.DocumentMenu");
                        BroadcastMessage("", LOGINAGAIN, "pl.norvevia.next.mservice.ObjectList");
                    }
                    break;
                // Code 3 tells the authorisation action to go on with SettingsActivity.LOGIN.
                case 3:
                    BroadcastMessage("Show document list", SettingsActivity.LOGIN, "pl.norvevia.next.mservice.Authorisation");
                    break;
                // For code 10 the encryption error is always sent; by falling into the code 4
                // branch an unauthorised user's screen also gets CONNECTION_FAILED, so it receives
                // two broadcasts, while an authorised session receives only the first.
                case 10:
                    BroadcastMessage("Connection failed", CONNECTION_ERROR_ENCRYPTION, "pl.norvevia.next.mservice.Authorisation");
                    // falls through
                case 4:
                    if (!CommunicationData.IsUserAuthorized)
                        BroadcastMessage("Connection failed", CONNECTION_FAILED, "pl.norvevia.next.mservice.Authorisation");
                    break;
                // Receivers tell this apart from a failure by the CONNECTION_OK int, not by the
                // text, which reads the same as the failure broadcasts.
                case 5:
                    BroadcastMessage("Connection failed", CONNECTION_OK, "pl.norvevia.next.ObjectList.DocumentMenu");
                    BroadcastMessage("Connection failed", CONNECTION_OK, "pl.norvevia.next.mservice.Document.DocumentMenu");
                    break;
                case 8:
                    BroadcastMessage("Choose object", SettingsActivity.CHOOSE_OBJECT, "pl.norvevia.next.mservice.Authorisation");
                    break;
                // Code 9 both returns the user to authorisation and shows the no_access toast;
                // CommunicationData.appContext must be set by then, since both the broadcast and
                // the toast read it.
                case 9:
                    BroadcastMessage("Need authorisation", SettingsActivity.AUTHORISATION, "pl.norvevia.next.mservice.Authorisation");
                    Toast.makeText(CommunicationData.appContext,
                            CommunicationData.appContext.getString(R.string.no_access), Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    BroadcastMessage("Set document status fiilter", ObjectConst.SET_DOCUMENTSTATUSFILTER, "pl.norvevia.next.ObjectList.ObjectMenu");
                    break;
                // Code 12 fans the same REFRESH_POSITION code out to four actions; a further
                // screen with its own action needs its own line here to hear it.
                case 12:
                    BroadcastMessage("Refresh position", GeneralConst.REFRESH_POSITION, "pl.norvevia.next.ObjectList.ObjectMenu");
                    BroadcastMessage("Refresh position", GeneralConst.REFRESH_POSITION, "pl.norvevia.next.mservice.ObjectList");
                    BroadcastMessage("Refresh position", GeneralConst.REFRESH_POSITION, "pl.norvevia.next.ObjectEditionActivity.Action");
                    BroadcastMessage("Refresh position", GeneralConst.REFRESH_POSITION, "pl.norvevia.next.ObjectMapActivity.Action");
                    break;
                // Code 13 reports PROTOCOL_VERSION_WRONG to the authorisation action with an empty
                // text.
                case 13:
                    BroadcastMessage("", SettingsActivity.PROTOCOL_VERSION_WRONG, "pl.norvevia.next.mservice.Authorisation");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns as soon as the frame is handed over; nothing here waits for an answer, and a send
     * failure is only printed, so the caller never learns of it.
     */
    public static void Login(String username, String password)
    {
        try{
            QuestionFactory.SendQuestionUserAuthFrame(username, password);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends the unregistration for the given username only; no session field in CommunicationData
     * is cleared here.
     */
    public static void logout(String username) {
        try {
            QuestionFactory.SendQuestionUserUnregistrationFrame(username);
        } catch (Exception e) {
            e.printStackTrace();
          }
    }

    /**
     * Unlike logout, this frame carries no user name.
     */
    public static void consoleUnregistration() 
    {
        try {
            QuestionFactory.SendQuestionUnregistrationConsoleFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }

    /**
     * The send time is recorded before SendPing runs, so lastSendPingWithPosition moves forward
     * even when sending throws; with no known Location nothing is sent and the stored time is left
     * as it was.
     */
    public static void SendPingWithPosition()
    {
        try{
            if(CommunicationData.Location!=null)
            {
                CommunicationData.lastSendPingWithPosition = TimeFunctions.GetUnixNowTime();
                QuestionFactory.SendPing(CommunicationData.Location);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }        
    }
    
    /**
     * Unlike SendPingWithPosition, this sends no position and leaves lastSendPingWithPosition
     * untouched.
     */
    public static void SendPing() 
    {
        try{
            QuestionFactory.SendPing();
        }catch(Exception ex){
            ex.printStackTrace();
        }        
    }
    
    public static String ConnectedAs()
    {
        return CommunicationData.personName;
    }
    
    public static String ConnectionName()
    {
        return CommunicationData.connectionName;
    }
    
    /**
     * The login is not a parameter: whatever CommunicationData.userLogin holds at call time is
     * sent with the filter and object id.
     */
    public static void GetDocumentsList(String filter, String idObject)
    {
        try{
            QuestionFactory.SendQuestionDocumentsList(CommunicationData.userLogin, filter, idObject);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }     

    public static void GetPersonList(String idObject) 
    {
        try {
            QuestionFactory.SendQuestionObjectPersonList(idObject);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * openTime goes out unchanged alongside the document id, and the call returns without waiting
     * for the document.
     */
    public static  void GetDocumentDetails(String idDocument, long openTime)
    {
               try{
            QuestionFactory.SendQuestionDocumentDetails(idDocument, openTime);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
    }

    public static void GetDocumentSubTypes()
    {
        try{
            QuestionFactory.SendQuestionDocumentSubTypes();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void GetDevices() 
    {
        try {
            QuestionFactory.SendQuestionGetDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Serialising happens inside the try, so a null ddd or a throwing toXML only prints a stack
     * trace and nothing is sent.
     */
    public static void SetDocumentDetails(DocumentDetailsData ddd, boolean addDocSignals) {
        try {
            QuestionFactory.SendQuestionSaveDocument(ddd.toXML(addDocSignals));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * One boolean serves both directions, switching alarm mode on or off for the given object.
     */
    public static  void AlarmMode(boolean alarmMode, String idObject)
    {
        try{
            QuestionFactory.SetAlarmOnObject(alarmMode, idObject);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
    }

    public static void DeleteDocument(String idDoc) {
        try {
            QuestionFactory.DeleteDocument(idDoc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The time and reportedBy values go out with the service-mode flag exactly as passed.
     */
    public static  void ServiceMode(boolean serviceMode, String idObject, long time, String reportedBy)
    {
        try{
            QuestionFactory.ServiceMode(serviceMode, idObject, time, reportedBy);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static  void SendEvent(long eventTime, String idObject, String author, String authorId, int eventType, String description, boolean usePerson)
    {
        try{
            // authorId is passed ahead of author, the reverse of this method's parameter order.
            QuestionFactory.Event(eventTime, idObject, authorId, author, eventType, description, usePerson);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static  void ConsoleRegistration(long id)
    {
        try {
            QuestionFactory.SendConsoleAuthFrame(id);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Two overloads share one QuestionFactory name: this one sends no account list, the next
     * forwards accountsList as given; both only print failures.
     */
    public static void GetObjectStatusList() {
        try {
            QuestionFactory.SendQuestionObjectStatusList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void GetObjectStatusList(ArrayList<ObjectData.Account> accountsList) {
        try {
            QuestionFactory.SendQuestionObjectStatusList(accountsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * positionChanged and addressChanged are forwarded with the account so QuestionFactory can
     * tell which parts of it changed.
     */
    public static  void UpdateObjectData(ObjectData.Account account, boolean positionChanged, boolean addressChanged)
    {
        try {
            QuestionFactory.updateObjectData(account, positionChanged, addressChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PartAnswerBuffer is cleared before asking, so its part count starts at 0; getXMLBody stores
     * a part-type answer only when its index equals that count, so a count of 3 left from an
     * earlier answer would keep parts 0 to 2 of this one out of the buffer.
     */
    public static  void GetSignalAndEventList(String idObject, long dateFrom, long dateTo)
    {
        try {
            PartAnswerBuffer.clear();
            QuestionFactory.SendQuestionSignalAndEventList(idObject, dateFrom, dateTo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The values are saved before sending, so they are kept even when the send throws.
     */
    public static void GetObjectList(String idPerson, String filter, String qrCode) 
    {
        try {
            // The filter and QR code are remembered for the one-argument GetObjectList.
            lastFilter = filter;
            lastQrCode = qrCode;
            QuestionFactory.SendQuestionObjectList(idPerson, filter, qrCode);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
    }

    public static void GetObjectList(String idPerson) 
    {
        // The remembered filter and QR code fill the other two arguments.
        GetObjectList(idPerson,lastFilter,lastQrCode);
    }
    
     
    public static void GetCurrenciesList() 
    {
        try{
            QuestionFactory.SendQuestionCurrenciesList();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

     
    public static void GetServicemenList(String idObject) 
    {
        try {
            QuestionFactory.SendQuestionObjectServicemenList(idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void GetPersonListAndServicemen(String idObject)
    {
        try {
            QuestionFactory.SendQuestionObjectPersonListAndServicemen(idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void GetObject(String idPerson, String idObject) {
        try {
            QuestionFactory.SendQuestionObject(idPerson, idObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetCityList() 
    {
        try {
            QuestionFactory.SendQuestionCityList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only receivers registered for action get FromServiceStr and FromServiceInt.
     */
    public static void BroadcastMessage(String message, int number,
            String action) 
    {
        // sendBroadcast with a receiver permission delivers only to receivers holding
        // Manifest.permission.BROADCAST, so a screen must both register for the action and hold
        // that permission.
        Intent intent = new Intent(action);
        intent.putExtra("FromServiceStr", message);
        intent.putExtra("FromServiceInt", number);
        CommunicationData.appContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    /**
     * index and isEnd let a receiver tell which part of a multipart answer the broadcast belongs
     * to and whether more parts follow.
     */
    public static void BroadcastMessage(int index, boolean isEnd, String message, int number,
            String action) 
    {
        Intent intent = new Intent(action);
        intent.putExtra("FromServiceStr", message);
        intent.putExtra("FromServiceInt", number);
        intent.putExtra("index", index);
        intent.putExtra("isEnd", isEnd);
        CommunicationData.appContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    /**
     * The boxed Boolean makes Java choose Intent's Serializable overload of putExtra, so
     * FromServiceBool is stored as an object and a null parametr is stored as null instead of
     * being unboxed.
     */
    public static void BroadcastMessage(int index, boolean isEnd, Boolean parametr, int number, String action)
    {
        Intent intent = new Intent(action);
        intent.putExtra("FromServiceBool", parametr);
        intent.putExtra("FromServiceInt", number);
        intent.putExtra("index", index);
        intent.putExtra("isEnd", isEnd);
        CommunicationData.appContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    /**
     * Fetches one answer part from CommunicationData.Questions through the KString and KBool
     * out-parameters and records it in PartAnswerBuffer. Only infoType 0 and 1 are looked up; any
     * other value returns the initial empty string. For infoType 0 a part is stored only when its
     * index equals the buffered count: with a count of 2, part 2 is stored and the count becomes
     * 3, while a repeated part 1 is not stored, yet its XML is still returned to the caller.
     */
    private static String getXMLBody(int frameType, int infoType, int part, GUID idQuestion) {
        KString xml = new KString("");
        KBool isEnd = new KBool(false);
        if ((infoType == 0) || (infoType == 1)) {
            boolean hasItem = CommunicationData.Questions.GetAnswer(frameType, idQuestion, part, xml, isEnd);
            if (hasItem) {
                // Only this branch records the frame type in the buffer, and only for the part
                // that is next in sequence.
                if (infoType == 0 && part == PartAnswerBuffer.getPartsCount()) {
                    PartAnswerBuffer.setFrameType(frameType);
                    PartAnswerBuffer.setPartsCount(PartAnswerBuffer.getPartsCount() + 1);
                    PartAnswerBuffer.getXmlPartList().add(xml.getValue());
                } else if (infoType == 1) {
                    PartAnswerBuffer.setPartsCount(PartAnswerBuffer.getPartsCount() + 1);
                    PartAnswerBuffer.getXmlPartList().add(xml.getValue());
                }
            }
            if (infoType == 6)
                CommunicationData.Questions.RemoveQuestion(idQuestion);
        }
        return xml.getValue();
    }

    /**
     * Dispatches one received frame: the first switch parses and broadcasts by frame type, the
     * second handles ftObjectPersonListAndServicemen, and an end frame then drops its question.
     * Any exception from a parser, a cast or a broadcast is logged through SaveLog and skips the
     * rest, including the question removal. Every path returns false, and the handler ignores the
     * result.
     */
    public static boolean AnaliseFrames(FrameInfo frame) {
        try {
            switch (frame.Type) {
                // Document list parts are parsed into DocumentList and the whole list is re-sorted
                // after each part, so the ObjectMenu receiver always redraws from a sorted list;
                // isEnd in the broadcast is true only for the last part.
                case Consts.FrameType.ftDocumentsList:
                    if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        FillDocumentsDataList(xmlString, frame.Index);
                        DocumentList.Sort();
                        BroadcastMessage(frame.Index, (frame.Info == Consts.FrameInfo.fiAnswerEnd), "FillDocumentList", ObjectConst.FILL_DOCUMENTS_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
                    }
                    break;
                // Only the end frame is read; its XML is loaded into
                // CommunicationData.activeDocument by fromXML, whose boolean picks
                // FILL_DOCUMENT_DETAILS or DOCUMENT_ERROR for the DocumentMenu action.
                case Consts.FrameType.ftDocumentBody:
                    if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        if (CommunicationData.activeDocument.fromXML(xmlString)) {
                            BroadcastMessage("FillDocument", DocumentConst.FILL_DOCUMENT_DETAILS, "pl.norvevia.next.mservice.Document.DocumentMenu");
                        } else {
                            BroadcastMessage("Document Error", DocumentConst.DOCUMENT_ERROR, "pl.norvevia.next.mservice.Document.DocumentMenu");
                        }
                    }
                    break;
               // FillObjectPersonList clears PersonsList on each non-empty call, so after a
               // multipart answer the list holds the persons of the last part read, and the
               // ObjectMenu gets FILL_PERSON_LIST after every part.
               case Consts.FrameType.ftObjectPersonList:
                    if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        FillObjectPersonList(xmlString);
                        BroadcastMessage("", ObjectConst.FILL_PERSON_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
                    }
                    break;
                // Subtype frames are parsed whatever their Info value and send no broadcast;
                // FillDocumentSubTypes empties DocumentSubtypeList on each non-empty call, so the
                // last such frame decides its content.
                case Consts.FrameType.ftDocumentSubTypeList: {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        FillDocumentSubTypes(xmlString);
                    }
                    break;
                case Consts.FrameType.ftDevicesList: // DeviceList
                     if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        FillDevices(xmlString);
                    }                   
                    break;
                // Event and signal parts are appended as they come, but sorting and the broadcast
                // wait for the end frame; Document.active then chooses which ObjectMenu action is
                // told.
                case Consts.FrameType.ftSignalAndEventList:
                      if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                        FillSignalAndEventList(xmlString);
                    }
                    if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        SignalAndEventList.sort();
                        if (Document.active) {
                            BroadcastMessage("", ObjectConst.FILL_SIGNAL_AND_EVENT_LIST, "pl.norvevia.next.mservice.Document.ObjectMenu");
                        } else {
                            BroadcastMessage("", ObjectConst.FILL_SIGNAL_AND_EVENT_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
                        }
                    }
                    break;
                // Each part or end frame's XML goes straight to CurrencyData.RefreshData, and no
                // screen is notified here.
                case Consts.FrameType.ftCurrenciesList:
                 if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                       
                        CurrencyData.RefreshData(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                    }
                    break;
                // FillObjectList empties ObjectData when frame.Index is 0, so parts must start
                // from 0; each part is broadcast with its index and whether it ended the answer.
                case Consts.FrameType.ftObjectList:
                      if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        
                        FillObjectList(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), frame.Index);
                        BroadcastMessage(frame.Index , (frame.Info == Consts.FrameInfo.fiAnswerEnd), "", ObjectConst.FILL_OBJECT_LIST, "pl.norvevia.next.mservice.ObjectList");
                    }
                    break;
                // City frames are parsed for every Info value; FillCityList starts the list over
                // only at index 0.
                case Consts.FrameType.ftCityList:
                    FillCityList(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), frame.Index);
                    break;
                // Status parts update objects already in ObjectData on every frame, but the three
                // object screens are told only on the end frame, so isEnd in these broadcasts is
                // always true.
                case Consts.FrameType.ftObjectStatusList:
                        FillObjectStatusList(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), frame.Index);
                        if(frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                            BroadcastMessage(frame.Index, (frame.Info == Consts.FrameInfo.fiAnswerEnd), "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.ObjectList");
                            BroadcastMessage(frame.Index, (frame.Info == Consts.FrameInfo.fiAnswerEnd), "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
                            BroadcastMessage(frame.Index, (frame.Info == Consts.FrameInfo.fiAnswerEnd), "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.Document.ObjectMenu");
                        }
                    break;
                // A single-object frame updates its entry and is broadcast on every frame, with
                // isEnd true only for the end frame.
                case Consts.FrameType.ftObject:
                        FillObject(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), frame.Index);
                        BroadcastMessage(frame.Index , (frame.Info == Consts.FrameInfo.fiAnswerEnd), "", ObjectConst.FILL_OBJECT, "pl.norvevia.next.ObjectList.ObjectMenu");
                    break;
                // On the end frame the object's devices are parsed into the active document, and
                // the same DocumentMenu codes as for a document body report success or
                // DOCUMENT_ERROR.
                case Consts.FrameType.ftObjectDeviceList:
                        if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                            String xmlString = getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id);
                            if (CommunicationData.activeDocument.parseObjectDeviceList(xmlString)) {
                                BroadcastMessage("FillDocument", DocumentConst.FILL_OBJECTDEVICES, "pl.norvevia.next.mservice.Document.DocumentMenu");
                            } else {
                                BroadcastMessage("Document Error", DocumentConst.DOCUMENT_ERROR, "pl.norvevia.next.mservice.Document.DocumentMenu");
                            }
                        }                    
                    break;                    
                // Edit answers are read on every frame; ObjectEditResult broadcasts by itself, and
                // only after a successful edit that ObjectData.UpdateObject accepts.
                case Consts.FrameType.ftObjectEdit:
                      ObjectEditResult(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                    break;
                // The save status integer becomes the broadcast text for both document menu
                // actions; the parser gives 3 when the body is empty, unreadable or does not start
                // with SaveStatus.
                case Consts.FrameType.ftDocumentBodySave:
                       if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        BroadcastMessage(String.valueOf(FillDocumentBodySaveAnswer(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id))), DocumentConst.DOCUMENT_SAVED, "pl.norvevia.next.ObjectList.DocumentMenu");                       
                        BroadcastMessage(String.valueOf(FillDocumentBodySaveAnswer(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id))), DocumentConst.DOCUMENT_SAVED, "pl.norvevia.next.mservice.Document.DocumentMenu");                       
                    }
                    break;
                // Service-mode and alarm answers share one parser, which reads IdObject, IsAlarm,
                // IsServiceMode and ServiceTime from either.
                case Consts.FrameType.ftSetServiceOnObject:
                case Consts.FrameType.ftSetAlarmOnObject:
                    if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        ObjectSetAlarmAndServiceResult(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                    }
                    break;
                // A successful removal is applied to DocumentList on any frame, but the sort and
                // the REMOVED_DOCUMENT broadcast, carrying the result as FromServiceBool, happen
                // only on the end frame.
                case Consts.FrameType.ftDeleteDocument:
                  boolean result = DocumentRemoveResult(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                  
                 if (frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        DocumentList.Sort();
                        BroadcastMessage(frame.Index , true, result, DocumentConst.REMOVED_DOCUMENT, "pl.norvevia.next.ObjectList.DocumentMenu");
                    }
                    break;
                // A signal group part is broadcast only when SignalGroupList.FromXML returns true;
                // a failed parse leaves the ObjectMenu unaware.
                case Consts.FrameType.ftObjectSignalGroups:
                        if(frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd)
                        {                        
                           if(SignalGroupList.FromXML(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)))
                               BroadcastMessage("", ObjectConst.FILL_SIGNAL_GROUP_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");                        
                        }
                    break;
                // Notices follow the same rule: FILL_NOTICE_LIST is sent only when
                // NoticeList.FromXML returns true.
                case Consts.FrameType.ftObjectNotices:
                      if(frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd)
                        {
                           if (NoticeList.FromXML(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)))
                               BroadcastMessage("", ObjectConst.FILL_NOTICE_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
                        }
                    break;
                // After the command answer is analysed, the ObjectMenu is sent
                // FILL_SIGNAL_GROUP_LIST through a hand-built intent carrying only FromServiceInt,
                // so receivers must not rely on FromServiceStr, index or isEnd being present for
                // this code.
                case Consts.FrameType.ftObjectDeviceControlSet:
                       if(frame.Info == Consts.FrameInfo.fiAnswerEnd)
                        {
                           CommunicationData.Commands.AnalyseExecuteCommandAnswer(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                           Intent intent = new Intent("pl.norvevia.next.ObjectList.ObjectMenu");
                           intent.putExtra("FromServiceInt", ObjectConst.FILL_SIGNAL_GROUP_LIST);
                           CommunicationData.appContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
                        }
                    break;
                // A successful notice edit clears NoticeList and asks again for the notices of the
                // object named in the reply, using CommunicationData.idPerson; a failed edit
                // leaves the list as it was.
                case Consts.FrameType.ftObjectNoticeEdit:
                      if(frame.Info == Consts.FrameInfo.fiAnswerEnd)
                        {
                           Pair<Boolean, String> answer = EditAddResult(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                           if (answer.first)
                           {
                               NoticeList.clear();
                               QuestionFactory.SendQuestionObjectNotices(CommunicationData.idPerson, answer.second);
                           }
                        }
                    break;
                // Servicemen parts go to ServicemenList.RefreshData, and no screen is notified
                // here.
                case Consts.FrameType.ftObjectServicemenList:
                    if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                        ServicemenList.RefreshData(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)));
                    }
                    break;
                // Store device XML is not parsed here: each part's raw text travels as
                // FromServiceStr to DocumentDevicesFragmentList.action, whose receiver must parse
                // it.
                case Consts.FrameType.ftStoreDevicesList:
                    if (frame.Info == Consts.FrameInfo.fiAnswerPart || frame.Info == Consts.FrameInfo.fiAnswerEnd) {
                           BroadcastMessage(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), ObjectConst.DEVICE_LIST, DocumentDevicesFragmentList.action);
                    }
                    break;
            }

            // Runs after the first switch for every frame; it only acts on
            // ftObjectPersonListAndServicemen, which has no case above.
            switch (frame.Type) {
                case Consts.FrameType.ftObjectPersonListAndServicemen:
                    // Names are gathered into a fresh local list and pushed into the set-service
                    // dialog only while TemporaryDialogs.alertDialogSetService is non-null;
                    // otherwise they are dropped.
                    if (frame.Info == Consts.FrameInfo.fiAnswerEnd || frame.Info == Consts.FrameInfo.fiAnswerPart) {
                        ArrayList<String> personList = new ArrayList<>();
                        FillPersonListAndServicemen(String.valueOf(getXMLBody(frame.Type, frame.Info, frame.Index, frame.Id)), personList);
                        if (TemporaryDialogs.alertDialogSetService != null)
                            CommonFunction.setPersonsToSetServiceDialog(TemporaryDialogs.alertDialogSetService.getContext(), personList);

                    }
                    break;
            }
            // Placed after both switches so every frame type, handled or not, frees its question
            // once its end frame is processed; an exception above skips this line.
            if(frame.Info == Consts.FrameInfo.fiAnswerEnd)
                CommunicationData.Questions.RemoveQuestion(frame.Id);
        } catch(Exception e) {
            // The failure is recorded under the "Service Analize" label and the frame is not
            // processed again.
            CommonFunction.SaveLog(e, "Service Analize");
        } 
        return false;
    }
     /**
      * Turns a person-and-servicemen reply into display lines in document order: a ListPerson
      * gives its Name, a ServicingCompany gives the localized company label, a colon and its Name,
      * and a Servicemen gives the latest company line, a colon and its Name. For company X then
      * serviceman Y the list gets "<label>: X" and "<label>: X: Y". Empty input leaves personList
      * as passed and returns true; only an exception returns false.
      */
     private static boolean FillPersonListAndServicemen(String xmlString, ArrayList<String> personList) {

        if(xmlString.length()>0) {
            // company and person outlive each entry: a Servicemen before any ServicingCompany gets
            // the prefix ": ", and an entry with no Name child repeats the person read before it.
            String company = new String();
            String person = new String();
            personList.clear();
            NodeList nodeList;
            XmlDomParser XmlDoc = new XmlDomParser();
            try {
                if (XmlDoc.ReadFromString(xmlString)) {
                    nodeList = XmlDoc.getXmlDoc().getDocumentElement().getChildNodes();      
                    if (nodeList != null) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            if (nodeList.item(i).getNodeName().equals("ListPerson")) {
                                NodeList listNodes = nodeList.item(i).getChildNodes();
                                if (listNodes != null) {
                                    for (int j = 0; j < listNodes.getLength(); j++) {
                                        if ((listNodes.item(j).getNodeName().equalsIgnoreCase("Name")))
                                            person = (listNodes.item(j).getTextContent());
                                    }
                                    if(person.length() > 0)
                                        personList.add(person);
                                }
                            } else if (nodeList.item(i).getNodeName().equals("ServicingCompany")) {
                                // Each ServicingCompany resets the company first, so one with no
                                // Name adds no line and leaves later servicemen with an empty
                                // prefix.
                                company = new String();
                                NodeList listNodes = nodeList.item(i).getChildNodes();
                                if (listNodes != null) {
                                    for (int j = 0; j < listNodes.getLength(); j++) {
                                        if ((listNodes.item(j).getNodeName().equalsIgnoreCase("Name")))
                                            company = (CommunicationData.appContext.getResources().getString(R.string.company) + ": " + listNodes.item(j).getTextContent());
                                    }
                                   if(company.length() > 0)
                                       personList.add(company);
                               }
                            } else if (nodeList.item(i).getNodeName().equals("Servicemen")) {
                                NodeList listNodes = nodeList.item(i).getChildNodes();
                                if (listNodes != null) {
                                    for (int j = 0; j < listNodes.getLength(); j++) {
                                        if ((listNodes.item(j).getNodeName().equalsIgnoreCase("Name")))
                                            person = (listNodes.item(j).getTextContent());
                                    }
                                     if(person.length() > 0)
                                        personList.add(company + ": " + person);
                                }
                            }
                        }
                    }                   
                }
            } catch (Exception ex) {
                return false;
            }            
        }
        return true;
    }
    
    /**
     * Parses a document list part into DocumentHeaderData entries appended to DocumentList; part
     * index 0 empties the list first, so later parts extend it. The empty check comes before the
     * clear, so an empty part 0 leaves the old list in place.
     */
    private static boolean FillDocumentsDataList(String xmlString, int index) {
        if (xmlString == null || xmlString.equals("")) {
            return false;
        }
       
        DocumentHeaderData documentHeaderData = null;
        if(index == 0)
            DocumentList.clear();
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try {
                NodeList doc = xmlDom.getXmlDoc().getDocumentElement().getChildNodes();
                NodeList nodeList = null;

                // If the root holds several DocumentList children, each replaces nodeList, so only
                // the last one is read.
                for (int i = 0; i < doc.getLength(); i++) {
                    if (doc.item(i).getNodeName().equals("DocumentList")) {
                        nodeList = doc.item(i).getChildNodes();                        
                    } 
                }
                if(nodeList != null) {
                    for (int j = 0; j < nodeList.getLength(); j++) {   
                        if(nodeList.item(j).getNodeName().equals("Document") ) 
                            documentHeaderData = new DocumentHeaderData();
                      
                        NodeList listNodes = nodeList.item(j).getChildNodes();
                    

                        // Each known child name fills one header field; other names are ignored,
                        // and numeric fields go through the CommonFunctions converters.
                        for (int k = 0; k < listNodes.getLength(); k++) {
                            switch(listNodes.item(k).getNodeName()) {
                                case "Id":
                                    documentHeaderData.Id = listNodes.item(k).getTextContent();
                                    break;
                                case "IdObject":
                                    documentHeaderData.IdObject = listNodes.item(k).getTextContent();
                                    break;
                                case "ObjectSynonym":
                                    documentHeaderData.ObjectSynonym = listNodes.item(k).getTextContent();
                                    break;
                                case "ObjectName":
                                    documentHeaderData.ObjectName = listNodes.item(k).getTextContent();
                                    break;
                                case "DocumentName":
                                    documentHeaderData.DocumentName = listNodes.item(k).getTextContent();
                                    break;
                                case "DocumentType":
                                    documentHeaderData.DocumentType = CommonFunctions.StrToInt(listNodes.item(k).getTextContent());
                                    break;
                                case "DocumentVersion":
                                    documentHeaderData.DocumentVersion = CommonFunctions.StrToInt(listNodes.item(k).getTextContent());
                                    break;
                                case "DocumentStatus":
                                    documentHeaderData.DocumentStatus = CommonFunctions.StrToInt(listNodes.item(k).getTextContent());
                                    break;
                                case "EstimatedDateOfRealization":
                                    documentHeaderData.EstimatedDateOfRealization = CommonFunctions.StrToLong(listNodes.item(k).getTextContent());
                                    break;
                                case "OpenTime":
                                    documentHeaderData.OpenTime = CommonFunctions.StrToLong(listNodes.item(k).getTextContent());
                                    break;
                                case "TimeRealization":
                                    documentHeaderData.TimeRealization = CommonFunctions.StrToLong(listNodes.item(k).getTextContent());
                                    break;
                                default:
                                    break;
                            }   
                            
                        }
                        // An estimate that parses to 0 is replaced by the open time: OpenTime 5000
                        // with no estimate gives EstimatedDateOfRealization 5000.
                        if(documentHeaderData.EstimatedDateOfRealization == 0)
                            documentHeaderData.EstimatedDateOfRealization = documentHeaderData.OpenTime;
                        DocumentList.getDocumentsList().add(documentHeaderData);
                    } 

                }

            }
            catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
            
        return false;
    
    }
    
    /**
     * Rebuilds DocumentSubtypeList from a reply: the list is cleared, then every child of the root
     * becomes a subtype whose Id, Name and five flags come from matching child elements, with
     * StrToBool converting the flags. A child with none of these names still adds a subtype with
     * default fields.
     */
    private static boolean FillDocumentSubTypes(String xmlString) {
         if (xmlString == null || xmlString.equals("")) {
            return false;
        }
         
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try
            {
                DocumentSubtypeList.Clear();
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                
                NodeList nl;
                if (doc != null) {
                    for (int i = 0; i < doc.getLength(); i++) {
                        nl = doc.item(i).getChildNodes();
                        DocumentSubtypeList.DocumentSubtype documentSubtype = new DocumentSubtypeList.DocumentSubtype();
                        for (int j = 0; j < nl.getLength(); j++) {
                            switch (nl.item(j).getNodeName()) {
                                case "Id":
                                    documentSubtype.Id = nl.item(j).getTextContent();
                                    break;
                                case "Name":
                                    documentSubtype.Name = nl.item(j).getTextContent();
                                    break;
                                case "IsService":
                                    documentSubtype.IsService = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                                    break;
                                case "IsMaintenance":
                                    documentSubtype.IsMaintenance = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                                    break;
                                case "IsInstallation":
                                    documentSubtype.IsInstallation = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                                    break;
                                case "IsModernization":
                                    documentSubtype.IsModernization = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                                    break;
                                case "IsUninstallation":
                                    documentSubtype.IsUninstallation = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                                    break;
                            }
                        }
                        DocumentSubtypeList.documentSubtypeList.add(documentSubtype);
                    }
                }
            } catch (Exception ex) {
                return false;
            }
            
        } else {
            return false;
        }
         
        return false;
    }
    
    /**
     * Returns the integer in SaveStatus when that element is the first child of the root; every
     * other outcome, including empty input, an exception or a different first child, returns 3,
     * which AnaliseFrames sends on as text.
     */
    private static int FillDocumentBodySaveAnswer(String xmlString) {
        if (xmlString == null || xmlString.equals("")) {
            return 3;
        }
        
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                
                if(doc.item(0).getNodeName().equals("SaveStatus")) {
                   return   CommonFunctions.StrToInt(doc.item(0).getTextContent());
                }
                
            } catch (Exception ex) {
                return 3;
            }          
   
        } else {
            return 3;
        }
         
        return 3;
    }

    /**
     * Replaces PersonsList with the Person elements of one reply: each gets its Name, and every
     * Contact child is appended to ContactList in order, so a person may have any number of
     * contacts. Empty or null input returns false before clearing; unreadable XML returns false
     * after the list was cleared; a parsed reply returns true.
     */
    private static boolean FillObjectPersonList(String xmlString) {
        if (xmlString == null || xmlString.equals("")) {
            return false;
        }
        
        PersonsList.getPersonList().clear();
        NodeList nodeList;
        XmlDomParser XmlDoc = new XmlDomParser("");
        try {
            if (XmlDoc.ReadFromString(xmlString)) {
                nodeList = XmlDoc.getXmlDoc().getDocumentElement().getChildNodes();

                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        if (nodeList.item(i).getNodeName().equals("Person")) {
                            NodeList listNodes = nodeList.item(i).getChildNodes();
                            PersonsList.Person person = new PersonsList.Person();

                            for (int j = 0; j < listNodes.getLength(); j++) {
                                if (listNodes.item(j).getNodeName().equals("Name"))
                                    person.Name = listNodes.item(j).getTextContent();
                                else if (listNodes.item(j).getNodeName().equals("Contact"))
                                    person.ContactList.add(listNodes.item(j).getTextContent());
                            }
                            PersonsList.getPersonList().add(person);
                        }
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }


    /**
     * Appends every ObjectEvent under EventsList and every Signal under SignalsList to
     * SignalAndEventList without clearing it, so parts accumulate and sorting is left to
     * AnaliseFrames. The field variables live outside the loops, so an entry lacking a child keeps
     * the value read for the one before. Empty input returns true with nothing added.
     */
    private static boolean FillSignalAndEventList(String xmlString) {
        if (xmlString.length() > 0) {
            NodeList nodeList;
            XmlDomParser XmlDoc = new XmlDomParser("");
            try {
                if (XmlDoc.ReadFromString(xmlString)) {
                    nodeList = XmlDoc.getXmlDoc().getDocumentElement().getChildNodes();
                    if (nodeList != null) {
                        String hardwareNumber = "";
                        String deviceName = "";
                        String alarmName = "";
                        short eventType = 0;
                        boolean alarm = false;
                        long timeIn = 0, timeSource = 0, timeObject = 0;

                        long timeEvent = 0;
                        long timeEventObject = 0;
                        String description = "";
                        String personEvent = "";
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            if (nodeList.item(i).getNodeName().equals("EventsList")) {
                                NodeList listNodes = nodeList.item(i).getChildNodes();
                                if (listNodes != null) {

                                    for (int j = 0; j < listNodes.getLength(); j++) {
                                        if (listNodes.item(j).getNodeName().equalsIgnoreCase("ObjectEvent")) {
                                            NodeList eventNodes = listNodes.item(j).getChildNodes();
                                            for (int k = 0; k < eventNodes.getLength(); k++) {
                                                if (eventNodes.item(k).getNodeName().equalsIgnoreCase("Author"))
                                                    personEvent = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("Description"))
                                                    description = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("EventTime"))
                                                    try {
                                                        timeEvent = CommonFunctions.StrToLong(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                        timeEvent = 0;
                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("EventObjectTime"))
                                                    try {
                                                        // EventObjectTime uses Long.parseLong, so text such
                                                        // as "12a" throws NumberFormatException, caught here
                                                        // to give 0, while EventTime just above goes through
                                                        // StrToLong instead.
                                                        timeEventObject = Long.parseLong(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                        timeEventObject = 0;
                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("EventType"))
                                                    try {
                                                        // Short.parseShort also rejects values outside
                                                        // -32768 to 32767, so an EventType of 40000 becomes
                                                        // 0.
                                                        eventType = Short.parseShort(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                        eventType = 0;
                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("Alarm"))
                                                    alarm = eventNodes.item(k).getTextContent().equalsIgnoreCase("True");
                                            }
                                            // The event is added once all its children are read;
                                            // Alarm counts as true only for "True" in any letter
                                            // case, so "TRUE" gives true and "1" gives false.
                                            SignalAndEventList.addEvent(personEvent, description, timeEvent, timeEventObject, eventType, alarm);
                                        }

                                    }
                                }
                            } else if (nodeList.item(i).getNodeName().equals("SignalsList")) {
                                NodeList listNodes = nodeList.item(i).getChildNodes();

                                if (listNodes != null) {
                                    for (int j = 0; j < listNodes.getLength(); j++) {
                                        if (listNodes.item(j).getNodeName().equalsIgnoreCase("Signal")) {
                                            NodeList eventNodes = listNodes.item(j).getChildNodes();
                                            for (int k = 0; k < eventNodes.getLength(); k++) {
                                                if (eventNodes.item(k).getNodeName().equalsIgnoreCase("HardwareNumber"))
                                                    hardwareNumber = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("DeviceName"))
                                                    deviceName = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("Description"))
                                                    description = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("AlarmName"))
                                                    alarmName = eventNodes.item(k).getTextContent();
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("TimeIn"))
                                                    try {
                                                        // TimeIn, TimeSource and TimeObject each fall back
                                                        // to 0 when Long.parseLong rejects the text.
                                                        timeIn = Long.parseLong(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                        timeIn = 0;
                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("TimeSource"))
                                                    try {
                                                        timeSource = Long.parseLong(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                        timeSource = 0;
                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("TimeObject"))
                                                   try {
                                                        timeObject = Long.parseLong(new String(eventNodes.item(k).getTextContent()));
                                                    } catch (Exception ex) {
                                                       timeObject = 0;

                                                    }
                                                else if (eventNodes.item(k).getNodeName().equalsIgnoreCase("Alarm"))
                                                    alarm = eventNodes.item(k).getTextContent().equalsIgnoreCase("True");
                                            }
                                            // Signals reuse the variables shared with events, so a
                                            // signal without Description or Alarm takes the value
                                            // from the event or signal read before it.
                                            SignalAndEventList.addSignal(timeIn, timeSource, timeObject, hardwareNumber, deviceName, description, alarm, alarmName);
                                        }
                                    }
                                }
                            }
                        }

                    }                   
                }

            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Updates status on objects in ObjectData rather than rebuilding the list: each child of the
     * root yields an id, alarm and service flags, a service time and the Document entries that
     * parse, all passed to ObjectData.updateObject. Returns false for empty input or an exception,
     * true otherwise.
     */
    private static boolean FillObjectStatusList(String xmlString, int part) {
          if (xmlString == null || xmlString.equals("")) {
            return false;
        }
      
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try
            {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                
                NodeList nl;
                ArrayList<AccountDocument> documents = new ArrayList<>();
                if (doc != null) {
                    // serviceModeTime, idObject, isAlarm and isServiceMode start over for each
                    // object; an object without ServiceTime gets 0.
                    long serviceModeTime = 0;
                    for (int i = 0; i < doc.getLength(); i++) {
                        nl = doc.item(i).getChildNodes();
                        serviceModeTime = 0;
                        String idObject = "";
                        boolean isServiceMode = false, isAlarm = false;
                        for (int j = 0; j < nl.getLength(); j++) {
                            if (nl.item(j).getNodeName().equals("Id")) {
                                idObject = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("IsAlarm")) {
                                // Here only the integer 1 counts as true through StrToInt, whereas
                                // FillObjectList reads the same element names through StrToBool.
                                isAlarm = CommonFunctions.StrToInt(nl.item(j).getTextContent()) == 1;
                            } else if (nl.item(j).getNodeName().equals("IsServiceMode")) {
                                isServiceMode = CommonFunctions.StrToInt(nl.item(j).getTextContent()) == 1;
                            } else if (nl.item(j).getNodeName().equals("ServiceTime")) {
                                serviceModeTime = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Documents")) {
                                if (nl.item(j).hasChildNodes()) {
                                    NodeList documentsNodes = nl.item(j).getChildNodes();
                                    for (int k = 0; k < documentsNodes.getLength(); k++) {
                                        if (documentsNodes.item(k).getNodeName().equalsIgnoreCase("Document")) {
                                            NodeList docNodes = documentsNodes.item(k).getChildNodes();
                                            AccountDocument accountDocument = new AccountDocument();
                                            // Only documents whose fromNode returns true are kept;
                                            // the others are dropped without a log.
                                            if (accountDocument.fromNode(docNodes))
                                                documents.add(accountDocument);
                                        }
                                    }

                                }
                            }
                        }
                        // One documents list serves all objects and is cleared right after each
                        // updateObject call, so anything keeping this list reference rather than
                        // its own copy would see it emptied.
                        ObjectData.updateObject(idObject, isAlarm, isServiceMode, serviceModeTime, documents);
                        documents.clear();
                    }
                }

            } catch (Exception ex) {
                Log.v("FillObjectStatusList", ex.getMessage());
                ex.printStackTrace();
                return false;
            }
              
        } else {
              return false;
        }
         
        return true;
    }
    
    /**
     * Builds ObjectData from an object list part: part 0 clears it, then every child of the root
     * becomes an Account filled from matching child elements, with nested Device and Document
     * entries kept only when their fromNode returns true. Returns true once the part is read;
     * empty input or an exception returns false after logging.
     */
    private static boolean FillObjectList(String xmlString, int part) {
        if (xmlString == null || xmlString.equals("")) {
            return false;
        }
      
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                if (part == 0)
                    ObjectData.clear();

                NodeList nl;
                ObjectData.Account account;
                if (doc != null) {
                    for (int i = 0; i < doc.getLength(); i++) {
                        account = new ObjectData.Account();
                        nl = doc.item(i).getChildNodes();
                        // Coordinates are read as integers and stay 0 when absent, so an object
                        // without them is placed at 0,0.
                        long lt = 0, ln = 0;
                        for (int j = 0; j < nl.getLength(); j++) {
                            if (nl.item(j).getNodeName().equals("Id")) {
                                account.idObject = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("IdClient")) {
                                account.idClient = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Synonym")) {
                                account.synonym = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Name")) {
                                account.name = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("IsAlarm")) {
                                account.isAlarm = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("IsServiceMode")) {
                                account.isServiceMode = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("ClientName")) {
                                account.clientName = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientCity")) {
                                account.clientCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientStreet")) {
                                account.clientStreet = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientNumber")) {
                                account.clientNumber = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectType")) {
                                account.objectType = CommonFunctions.StrToInt(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("IdObjectListCity")) {
                                account.idObjectListCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectCity")) {
                                account.objectCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectStreet")) {
                                account.objectStreet = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectNumber")) {
                                account.objectNumber = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Info1")) {
                                account.info1 = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Info2")) {
                                account.info2 = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ServiceTime")) {
                                account.serviceTime = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Latitude")) {
                                lt = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Longitude")) {
                                ln = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("DigitalId")) {
                                account.digitalId = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ArmState")) {
                                // Only an ArmState of exactly 3 marks the object armed; every
                                // other value leaves isArmedObject false.
                                account.isArmedObject = CommonFunctions.StrToInt(nl.item(j).getTextContent()) == 3;
                            } else if (nl.item(j).getNodeName().equals("RightsServiceman")) {
                                account.rights = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Devices")) {
                                if (nl.item(j).hasChildNodes()) {
                                    NodeList devicesNodes = nl.item(j).getChildNodes();
                                    for (int k = 0; k < devicesNodes.getLength(); k++) {
                                        if (devicesNodes.item(k).getNodeName().equalsIgnoreCase("Device")) {
                                            NodeList devNodes = devicesNodes.item(k).getChildNodes();
                                            AccountDevice accountDevice = new AccountDevice();
                                            if (accountDevice.fromNode(devNodes))
                                                account.devices.add(accountDevice);
                                        }
                                    }
                                }
                            } else if (nl.item(j).getNodeName().equals("Documents")) {
                                if (nl.item(j).hasChildNodes()) {
                                    NodeList documentsNodes = nl.item(j).getChildNodes();
                                    for (int k = 0; k < documentsNodes.getLength(); k++) {
                                        if (documentsNodes.item(k).getNodeName().equalsIgnoreCase("Document")) {
                                            NodeList docNodes = documentsNodes.item(k).getChildNodes();
                                            AccountDocument accountDocument = new AccountDocument();
                                            if (accountDocument.fromNode(docNodes))
                                                account.documents.add(accountDocument);
                                        }
                                    }

                                }
                            }
                        }
                        // Latitude and longitude arrive scaled by 10^8: 5212345678 becomes
                        // 52.12345678 degrees, and the double literal keeps the division from
                        // truncating to a whole number.
                        account.position = new LatLng(lt / 100000000., ln / 100000000.);
                        ObjectData.addObject(account);
                    }
                }

                // The account count check runs after every part, and only when
                // DriverCommunicationProtocol is above 1.
                if (CommunicationData.DriverCommunicationProtocol > 1)
                    ObjectData.checkMoreThan100Accounts();

                return true;
            } catch (Exception ex) {
                Log.v("FillObjectList", ex.getMessage());
                ex.printStackTrace();
            }
        }
        Log.v("FillObjectList", "ERROR");
        return false;
    }
      
    /**
     * Parses the same Account fields as FillObjectList but hands each to ObjectData.UpdateObject
     * instead of adding it, and never clears ObjectData first.
     */
    private static boolean FillObject(String xmlString, int part) {
       if (xmlString == null || xmlString.equals("")) {
            return false;
        }
         
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        if (xmlDom != null) {
            try
            {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                NodeList nl;
                ObjectData.Account account;
                if (doc != null) {
                    for (int i = 0; i < doc.getLength(); i++) {
                        account = new ObjectData.Account();
                        nl = doc.item(i).getChildNodes();
                        long lt = 0, ln = 0;
                        for (int j = 0; j < nl.getLength(); j++) {
                            if (nl.item(j).getNodeName().equals("Id")) {
                                account.idObject = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("IdClient")) {
                                account.idClient = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Synonym")) {
                                account.synonym = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Name")) {
                                account.name = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("IsAlarm")) {
                                account.isAlarm = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("IsServiceMode")) {
                                account.isServiceMode = CommonFunctions.StrToBool(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("ClientName")) {
                                account.clientName = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientCity")) {
                                account.clientCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientStreet")) {
                                account.clientStreet = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ClientNumber")) {
                                account.clientNumber = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectType")) {
                                account.objectType = CommonFunctions.StrToInt(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("IdObjectListCity")) {
                                account.idObjectListCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectCity")) {
                                account.objectCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectStreet")) {
                                account.objectStreet = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ObjectNumber")) {
                                account.objectNumber = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Info1")) {
                                account.info1 = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Info2")) {
                                account.info2 = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ServiceTime")) {
                                account.serviceTime = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Latitude")) {
                                lt = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Longitude")) {
                                ln = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("DigitalId")) {
                                account.digitalId = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("ArmState")) {
                                account.isArmedObject =  CommonFunctions.StrToInt(nl.item(j).getTextContent()) == 3;
                            } else if (nl.item(j).getNodeName().equals("RightsServiceman")) {
                                account.rights = CommonFunctions.StrToLong(nl.item(j).getTextContent());
                            } else if (nl.item(j).getNodeName().equals("Devices")) {
                                if (nl.item(j).hasChildNodes()) {
                                    NodeList devicesNodes = nl.item(j).getChildNodes();
                                    for (int k = 0; k < devicesNodes.getLength(); k++) {
                                        if (devicesNodes.item(k).getNodeName().equalsIgnoreCase("Device")) {
                                            NodeList devNodes = devicesNodes.item(k).getChildNodes();
                                            AccountDevice accountDevice = new AccountDevice();
                                            if(accountDevice.fromNode(devNodes))
                                                account.devices.add(accountDevice);
                                        }
                                    }

                                }
                            } else if (nl.item(j).getNodeName().equals("Documents")) {
                                if (nl.item(j).hasChildNodes()) {
                                    NodeList documentsNodes = nl.item(j).getChildNodes();
                                    for (int k = 0; k < documentsNodes.getLength(); k++) {
                                        if (documentsNodes.item(k).getNodeName().equalsIgnoreCase("Document")) {
                                            NodeList docNodes = documentsNodes.item(k).getChildNodes();
                                            AccountDocument accountDocument = new AccountDocument();
                                            if(accountDocument.fromNode(docNodes))
                                                account.documents.add(accountDocument);
                                        }
                                    }

                                }
                            }
                        }
                        // Same scaling as in FillObjectList: stored integers are divided by 10^8
                        // to give degrees.
                        account.position = new LatLng(lt/100000000., ln/100000000.);
                        ObjectData.UpdateObject(account);
                    }
                }
                return true;
            } catch (Exception ex) {
    
                Log.v("FillObject", ex.getMessage());
                ex.printStackTrace();
            }
        } 
        Log.v("FillObject","ERROR");
        return false;
    }
   
    /**
     * Builds CitiesList from a city list part: index 0 clears it, then each part adds one blank
     * City followed by one City per child of the root. A first part with two cities leaves three
     * entries, the blank one first.
     */
    private static boolean FillCityList(String xmlString, int index) {
        if (xmlString == null || xmlString.equals("")) {
            return false;
        }
      
        if (index == 0)
            CitiesList.clear();

        // Declared outside the loop, so a city with no Id or Name child takes the value read for
        // the city before it.
        String idCity = "";
        String cityName = "";
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
       if (xmlDom != null) {
            try
            {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                // City is an inner class, so each one needs an enclosing CitiesList instance; a
                // new one is made for every city.
                CitiesList.City cit = (new CitiesList()).new City("","");
               CitiesList.getCitiesList().add(cit);
                NodeList nl;
                if (doc != null) {
                    for (int i = 0; i < doc.getLength(); i++) {
                        nl = doc.item(i).getChildNodes();
                        for (int j = 0; j < nl.getLength(); j++) {
                            if (nl.item(j).getNodeName().equals("Id")) {
                                idCity = nl.item(j).getTextContent();
                            } else if (nl.item(j).getNodeName().equals("Name")) {
                                cityName = nl.item(j).getTextContent();
                            }
                        }
                        cit = (new CitiesList()).new City(idCity, cityName);
                        CitiesList.getCitiesList().add(cit);
                    }
                }              
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
              
        } else
              return false;
        
        return true;
    }

    /**
     * Applies an alarm or service-mode answer to ObjectData: reads IdObject, IsAlarm and
     * IsServiceMode (true only for 1) and ServiceTime, and updates only when an id was found. A
     * non-numeric flag or time makes parseInt or parseLong throw, which is caught and skips the
     * update for the whole answer.
     */
    private static void ObjectSetAlarmAndServiceResult(String xmlString) {
        if (xmlString == null || xmlString.equals(""))
            return;

        String idObject = "";
        long serviceModeTime = 0;
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        boolean isAlarm = false, isService = false;
        try {
            if (xmlDom != null) {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                for (int j = 0; j < doc.getLength(); j++) {
                    if (doc.item(j).getNodeName().equals("IdObject")) {
                        idObject = doc.item(j).getTextContent();
                    } else if (doc.item(j).getNodeName().equals("IsAlarm")) {
                        isAlarm = Integer.parseInt(doc.item(j).getTextContent()) == 1;
                    } else if (doc.item(j).getNodeName().equals("IsServiceMode")) {
                        isService = Integer.parseInt(doc.item(j).getTextContent()) == 1;
                    }  else if (doc.item(j).getNodeName().equals("ServiceTime")) {
                        serviceModeTime = Long.parseLong(doc.item(j).getTextContent());
                    }
                }
            }
            if (!idObject.equals(""))
                UpdateObjectSetServiceAndAlarm(idObject, isAlarm, isService, serviceModeTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
   
       
    /**
     * Reads IdDocument and Result from a delete answer and, when Result is 1, removes the first
     * header in DocumentList whose Id matches ignoring case. Returns the server's result even when
     * no header matched, and false for empty input or an exception.
     */
    private static boolean DocumentRemoveResult(String xmlString) {
        if (xmlString == null || xmlString.equals("")) {
            return false;
        }
      
        String idDocument = "";
        boolean result = false;

        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        try
        {
            if (xmlDom != null) {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                for (int j = 0; j < doc.getLength(); j++) {
                    if (doc.item(j).getNodeName().equals("IdDocument")) {
                        idDocument = doc.item(j).getTextContent();
                    } else if (doc.item(j).getNodeName().equals("Result")) {
                        result = CommonFunctions.StrToInt(doc.item(j).getTextContent()) == 1;
                    }
                }
            }
            if (result) {
                for (DocumentHeaderData documentHeaderData : DocumentList.getDocumentsList()) {
                    if(documentHeaderData.Id.equalsIgnoreCase(idDocument)) {
                        DocumentList.getDocumentsList().remove(documentHeaderData);
                        // Stopping right after remove keeps the for-each from going on over a list
                        // changed inside the loop, which may throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
            result = false;
        }
          
        return result;
    }
    
    /**
     * Returns the success flag (Result equal to 1) paired with the reply's IdObject; empty input
     * gives false and an empty id, and a parse exception gives false with whatever id was read so
     * far.
     */
    private static Pair<Boolean, String> EditAddResult(String xmlString) {
         if (xmlString == null || xmlString.equals(""))
            return new Pair<>(false, "");
        
        String idObject = "";
        boolean result = false;
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
        try
        {
            if (xmlDom != null) {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                for (int j = 0; j < doc.getLength(); j++) {
                    if (doc.item(j).getNodeName().equals("IdObject")) {
                        idObject = doc.item(j).getTextContent();
                    } else if (doc.item(j).getNodeName().equals("Result")) {
                        result = CommonFunctions.StrToInt(doc.item(j).getTextContent()) == 1;
                    }
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
            result = false;
        }
          
        return new Pair<>(result, idObject);        
    }
    
    /**
     * Reads an object edit answer in which only the exact text "1" in Result means success, so "
     * 1" or "true" fail. On success the id, Info1, address parts, coordinates and parsed devices
     * and documents go to UpdateObject. Returns the result, or false on an exception or empty
     * input.
     */
    private static boolean ObjectEditResult(String xmlString) {
        if (xmlString == null || xmlString.equals(""))
            return false;
       
        String idObject = "";
        boolean result = false;
        String info1 = "";
        // Latitude and longitude stay the parsed integers and are passed on unscaled, whereas the
        // list parsers divide by 10^8 before building a LatLng.
        long lt = 0;
        long ln = 0;
               
        String street = "";
        String number = "";
        String idListCity = "";
        ArrayList<AccountDevice> accountDevices = new ArrayList<>();
        ArrayList<AccountDocument> accountDocuments = new ArrayList<>();
        XmlDomParser xmlDom = new XmlDomParser(xmlString);
      
        try {
             if (xmlDom != null) {
                NodeList doc = xmlDom.getXmlDoc().getChildNodes().item(0).getChildNodes();
                for (int j = 0; j < doc.getLength(); j++) {
                    if (doc.item(j).getNodeName().equals("Result"))
                        result = doc.item(j).getTextContent().equals("1");
                    else if (doc.item(j).getNodeName().equals("IdObject"))
                        idObject = doc.item(j).getTextContent();
                    else if (doc.item(j).getNodeName().equals("Info1"))
                        info1 = doc.item(j).getTextContent();
                    else if (doc.item(j).getNodeName().equals("Street"))
                        street = doc.item(j).getTextContent();
                    else if (doc.item(j).getNodeName().equals("Number"))
                        number = doc.item(j).getTextContent();
                    else if (doc.item(j).getNodeName().equals("IdListCity"))
                        idListCity = doc.item(j).getTextContent();
                    else if (doc.item(j).getNodeName().equals("Latitude")) {
                        try {
                            lt = CommonFunctions.StrToLong(new String(doc.item(j).getTextContent()));
                        } catch (Exception ex) {
                            lt = 0;
                        }
                    }
                    else if (doc.item(j).getNodeName().equals("Longitude")) {
                        try {
                            ln = CommonFunctions.StrToLong(new String(doc.item(j).getTextContent()));
                        } catch (Exception ex) {
                            ln = 0;
                        }
                    }
                    else if (doc.item(j).getNodeName().equals("Devices")) {
                        if (doc.item(j).hasChildNodes()) {
                            NodeList devicesNodes = doc.item(j).getChildNodes();
                            for (int k = 0; k < devicesNodes.getLength(); k++) {
                                if (devicesNodes.item(k).getNodeName().equalsIgnoreCase("Device")) {
                                    NodeList devNodes = devicesNodes.item(k).getChildNodes();
                                    AccountDevice accountDevice = new AccountDevice();
                                    if(accountDevice.fromNode(devNodes))
                                        accountDevices.add(accountDevice);
                                }
                            }
                        }
                    } else if (doc.item(j).getNodeName().equals("Documents")) {
                        if (doc.item(j).hasChildNodes()) {
                            NodeList documentsNodes = doc.item(j).getChildNodes();
                            for (int k = 0; k < documentsNodes.getLength(); k++) {
                                if (documentsNodes.item(k).getNodeName().equalsIgnoreCase("Document")) {
                                    NodeList docNodes = documentsNodes.item(k).getChildNodes();
                                    AccountDocument accountDocument = new AccountDocument();
                                    if(accountDocument.fromNode(docNodes))
                                        accountDocuments.add(accountDocument);
                                }
                            }

                        }
                    }
                }
            }      
           // Nothing is stored or broadcast for a failed edit; the parsed fields are dropped.
           if (result)
                UpdateObject(idObject, info1, street, number, idListCity, lt, ln, accountDevices, accountDocuments);
          
        } catch (Exception ex) {
           return false;
        }          
       
        
        return result;
    }
        
    /**
     * Broadcasts FILL_OBJECT_STATUS_LIST to the three object screens only when
     * ObjectData.UpdateObjectSetServiceAndAlarm returns true; index 0 with isEnd true makes it
     * look like a complete one-part status answer.
     */
    private static void UpdateObjectSetServiceAndAlarm(String idObject, boolean alarm, boolean isService, long serviceModeTime) {
      if (ObjectData.UpdateObjectSetServiceAndAlarm(idObject, alarm, isService, serviceModeTime)) {
              BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.ObjectList");
              BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.ObjectList.ObjectMenu");
              BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.Document.ObjectMenu");
        }
    }
    
    /**
     * Sends the same three broadcasts as UpdateObjectSetServiceAndAlarm, only when
     * ObjectData.UpdateObject returns true.
     */
    private static void UpdateObject(String idObject, String info1, String street, String number, String idListCity, long lt, long ln, ArrayList<AccountDevice> accountDevices, ArrayList<AccountDocument> accountDocuments) {
        if(ObjectData.UpdateObject(idObject, info1, street, number, idListCity, lt, ln, accountDevices, accountDocuments)) {
           BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.ObjectList");
           BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.ObjectList.ObjectMenu") ;
           BroadcastMessage(0 , true, "", ObjectConst.FILL_OBJECT_STATUS_LIST, "pl.norvevia.next.mservice.Document.ObjectMenu");
        }    
    }
    
    private static boolean FillDevices(String xmlString) {
        return false;
    }
}
