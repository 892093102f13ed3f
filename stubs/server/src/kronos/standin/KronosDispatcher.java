// Stand-in for the Kronos server, which can't be had: answers every question the app sends from
// KronosData, and applies the app's writes to it. The tag names and values are the ones the app's
// QuestionFactory writes and its CommunicationQuestions and list classes read.
package kronos.standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommonFunctions;

import static kronos.standin.KronosData.child;
import static kronos.standin.KronosData.children;
import static kronos.standin.KronosData.sameId;
import static kronos.standin.KronosData.setText;
import static kronos.standin.KronosData.text;

final class KronosDispatcher
{
    static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /** The id the app uses for "without service vehicle". */
    static final String NO_OBJECT = "{00000000-0000-0000-0000-000000000000}";
    /** NACK error code for a question the server does not know; the app reads it as no special case. */
    static final int UNKNOWN_ERROR = 255;

    /** A question the server refuses: it gets a NACK with this error code instead of an answer. */
    static final class Refusal extends Exception
    {
        private static final long serialVersionUID = 7016541260193412765L;
        final int errorCode;

        Refusal(int errorCode)
        {
            super("error code " + errorCode);
            this.errorCode = errorCode;
        }
    }

    private final KronosData data;
    private final int partSize;
    private final long commandDelay;

    KronosDispatcher(KronosData data)
    {
        this.data = data;
        this.partSize = Integer.parseInt(attr(data.root, "PartSize", "8000"));
        this.commandDelay = Long.parseLong(attr(data.root, "CommandDelay", "2000"));
    }

    /**
     * The answer to one question, as its parts (each one whole XML document, as the app parses every
     * part on its own). An empty list means the question gets its ACK only.
     */
    List<String> answer(KronosServer.Session session, int type, Element q) throws Refusal
    {
        synchronized (data)
        {
            Element registration = data.section("Registration");
            if (type != Consts.FrameType.ftConsoleRegistration && !session.registered)
                throw new Refusal(Consts.NackErrorCode.ConsoleUnregistered);
            if (session.user == null && "1".equals(registration.getAttribute("LoginRequired"))
                    && type != Consts.FrameType.ftConsoleRegistration && type != Consts.FrameType.ftConsoleUnregistration && type != Consts.FrameType.ftUserLogin
                    && type != Consts.FrameType.ftUserLogout && type != Consts.FrameType.ftNewObjectPosition)
                throw new Refusal(Consts.NackErrorCode.UserUnregistered);

            switch (type)
            {
                case Consts.FrameType.ftConsoleRegistration:
                    return consoleRegistration(session, q, registration);
                case Consts.FrameType.ftConsoleUnregistration:
                    session.registered = false;
                    session.user = null;
                    return single(tag("Result", "1"));
                case Consts.FrameType.ftUserLogin:
                    return login(session, q);
                case Consts.FrameType.ftUserLogout:
                    data.record(type, login(session), q);
                    session.user = null;
                    session.vehicle = "";
                    return single(tag("Result", "1"));
                case Consts.FrameType.ftUserSelectObject:
                    return selectObject(session, q);
                case Consts.FrameType.ftDocumentsList:
                    return documentsList(q);
                case Consts.FrameType.ftDocumentBody:
                    return documentBody(q);
                case Consts.FrameType.ftObjectPersonList:
                    return personList(q);
                case Consts.FrameType.ftDocumentSubTypeList:
                    return listOf("Subtype", children(data.section("DocumentSubtypes"), "Subtype"));
                case Consts.FrameType.ftDevicesList:
                    return storeDevices("Device", null);
                case Consts.FrameType.ftSignalAndEventList:
                    return signalsAndEvents(q);
                case Consts.FrameType.ftCurrenciesList:
                    return currencies();
                case Consts.FrameType.ftObjectList:
                    return objectList(q);
                case Consts.FrameType.ftCityList:
                    return cities();
                case Consts.FrameType.ftObjectStatusList:
                    return objectStatusList(q);
                case Consts.FrameType.ftObject:
                    return object(q);
                case Consts.FrameType.ftObjectDeviceList:
                    return objectDevices(q);
                case Consts.FrameType.ftObjectEdit:
                    return objectEdit(session, q);
                case Consts.FrameType.ftDocumentBodySave:
                    return documentSave(session, q);
                case Consts.FrameType.ftAddObjectEvent:
                    return objectEvent(session, q);
                case Consts.FrameType.ftSetServiceOnObject:
                case Consts.FrameType.ftSetAlarmOnObject:
                    return alarmOrService(session, type, q);
                case Consts.FrameType.ftDeleteDocument:
                    return documentDelete(session, q);
                case Consts.FrameType.ftNewObjectPosition:
                    return position(session, q);
                case Consts.FrameType.ftObjectSignalGroups:
                    return signalGroups(q);
                case Consts.FrameType.ftObjectNotices:
                    return notices(q);
                case Consts.FrameType.ftObjectDeviceControlSet:
                    return command(session, q);
                case Consts.FrameType.ftObjectNoticeEdit:
                    return noticeEdit(session, q);
                case Consts.FrameType.ftObjectServicemenList:
                    return servicemen(q);
                case Consts.FrameType.ftStoreDevicesList:
                    return storeDevices("StoreDevice", q);
                case Consts.FrameType.ftObjectPersonListAndServicemen:
                    return personsAndServicemen(q);
                default:
                    throw new Refusal(UNKNOWN_ERROR);
            }
        }
    }

    // ---- session ------------------------------------------------------------------------------

    private List<String> consoleRegistration(KronosServer.Session session, Element q, Element registration)
    {
        session.consoleId = text(q, "IdConsole");
        session.registered = true;
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {"DocumentStatusFilter", "LoginRequired", "OnlyObjectsInService",
                "IncludeDocumentsFilter", "LogoAgencyDate", "CommunicationVersion"})
            sb.append(tag(name, registration.getAttribute(name)));
        // The logo travels only to a console that holds an older one than the server.
        if (!text(q, "LogoAgencyDate").equals(registration.getAttribute("LogoAgencyDate")))
            sb.append(tag("LogoAgency", registration.getAttribute("LogoAgency")));
        return single(sb.toString());
    }

    /** Checks the MD5 of the password that the app sends; on success lists the vehicles the user may choose. */
    private List<String> login(KronosServer.Session session, Element q)
    {
        Element user = data.user(text(q, "Login"));
        session.vehicle = "";
        if (user == null || !CommonFunctions.MD5(user.getAttribute("Password")).equalsIgnoreCase(text(q, "Password")))
        {
            session.user = null;
            return single(tag("Result", "0"));
        }
        session.user = user;
        StringBuilder sb = new StringBuilder();
        for (Element vehicle : children(user, "Vehicle"))
        {
            String id = vehicle.getAttribute("IdObject");
            Element o = data.object(id);
            sb.append("<Object>").append(tag("IdObject", id))
                    .append(tag("Name", o == null ? "" : o.getAttribute("Name")))
                    .append(tag("Synonym", o == null ? "-" : o.getAttribute("Synonym")))
                    .append(tag("IdPerson", user.getAttribute("IdPerson")))
                    .append(tag("PersonName", user.getAttribute("PersonName")))
                    .append("</Object>");
        }
        return single(sb.toString());
    }

    private List<String> selectObject(KronosServer.Session session, Element q)
    {
        String id = text(q, "IdObject");
        if (session.user == null)
            return single(tag("Result", "0"));
        boolean granted = false;
        for (Element vehicle : children(session.user, "Vehicle"))
            granted |= sameId(vehicle.getAttribute("IdObject"), id);
        granted &= sameId(text(q, "IdPerson"), session.user.getAttribute("IdPerson"));
        if (granted)
            session.vehicle = id;
        return single(tag("Result", granted ? "1" : "0"));
    }

    // ---- objects ------------------------------------------------------------------------------

    /** Objects whose name, synonym or info1 hold the filter text, and with the scanned code on them or their devices. */
    private List<String> objectList(Element q)
    {
        String filter = text(q, "Filter").toUpperCase();
        String code = text(q, "QrCode");
        List<String[]> items = new ArrayList<>();
        for (Element o : data.objects())
        {
            boolean textMatch = filter.isEmpty() || o.getAttribute("Name").toUpperCase().contains(filter)
                    || o.getAttribute("Synonym").toUpperCase().contains(filter) || o.getAttribute("Info1").toUpperCase().contains(filter);
            boolean codeMatch = code.isEmpty() || o.getAttribute("DigitalId").equals(code);
            for (Element device : children(o, "Device"))
                codeMatch |= device.getAttribute("DigitalId").equals(code);
            if (textMatch && codeMatch)
                items.add(new String[] {null, "<Object>" + objectFields(o) + "</Object>"});
        }
        return pack(items, true);
    }

    private List<String> object(Element q)
    {
        Element o = data.object(text(q, "IdObject"));
        return single(o == null ? "" : "<Object>" + objectFields(o) + "</Object>");
    }

    private List<String> objectStatusList(Element q)
    {
        List<String> asked = new ArrayList<>();
        for (String id : text(q, "IdObjects").split(","))
            if (!id.trim().isEmpty())
                asked.add(id.trim());
        List<String[]> items = new ArrayList<>();
        for (Element o : data.objects())
        {
            boolean wanted = asked.isEmpty();
            for (String id : asked)
                wanted |= sameId(id, o.getAttribute("Id"));
            if (wanted)
                items.add(new String[] {null, "<Object>" + tag("Id", o.getAttribute("Id")) + alarmAndService(o) + documentsOf(o) + "</Object>"});
        }
        return pack(items, true);
    }

    private String objectFields(Element o)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {"Id", "IdClient", "Synonym", "Name", "ClientName", "ClientCity", "ClientStreet",
                "ClientNumber", "IdObjectListCity", "ObjectStreet", "ObjectNumber", "Info1", "Info2", "DigitalId"})
            sb.append(tag(name, o.getAttribute(name)));
        sb.append(tag("ObjectCity", data.cityName(o.getAttribute("IdObjectListCity"))));
        sb.append(tag("ObjectType", attr(o, "ObjectType", "0")));
        sb.append(tag("ArmState", attr(o, "ArmState", "0")));
        sb.append(tag("RightsServiceman", attr(o, "RightsServiceman", "255")));
        sb.append(alarmAndService(o));
        sb.append(tag("Latitude", scaled(o.getAttribute("Latitude"))));
        sb.append(tag("Longitude", scaled(o.getAttribute("Longitude"))));
        sb.append(accountDevices(o));
        sb.append(documentsOf(o));
        return sb.toString();
    }

    private static String alarmAndService(Element o)
    {
        return tag("IsAlarm", flag(o.getAttribute("IsAlarm"))) + tag("IsServiceMode", flag(o.getAttribute("IsServiceMode")))
                + tag("ServiceTime", attr(o, "ServiceTime", "0"));
    }

    private static String accountDevices(Element o)
    {
        StringBuilder sb = new StringBuilder("<Devices>");
        for (Element d : children(o, "Device"))
            sb.append("<Device>").append(tag("Id", d.getAttribute("Id"))).append(tag("Name", d.getAttribute("Name")))
                    .append(tag("SerialNumber", d.getAttribute("SerialNumber"))).append(tag("DigitalId", d.getAttribute("DigitalId")))
                    .append("</Device>");
        return sb.append("</Devices>").toString();
    }

    private static String documentsOf(Element o)
    {
        StringBuilder sb = new StringBuilder("<Documents>");
        for (Element d : children(o, "Document"))
            sb.append("<Document>").append(tag("Status", text(d, "Status"))).append(tag("DocumentType", text(d, "DocumentType")))
                    .append(tag("CarriedOutBy", text(d, "CarriedOutBy"))).append("</Document>");
        return sb.append("</Documents>").toString();
    }

    /** Applies the edited address, position, digital id and device digital ids, and answers with the object as it now is. */
    private List<String> objectEdit(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftObjectEdit, login(session), q);
        Element o = data.object(text(q, "Id"));
        if (o == null)
            return single(tag("Result", "0") + tag("IdObject", text(q, "Id")));
        if ("true".equalsIgnoreCase(text(q, "IsPositionChange")))
        {
            o.setAttribute("Latitude", degrees(text(q, "Latitude")));
            o.setAttribute("Longitude", degrees(text(q, "Longitude")));
        }
        if ("true".equalsIgnoreCase(text(q, "IsAddressChange")))
        {
            o.setAttribute("ObjectStreet", text(q, "Street"));
            o.setAttribute("ObjectNumber", text(q, "Number"));
            o.setAttribute("IdObjectListCity", text(q, "IdListCity"));
        }
        o.setAttribute("DigitalId", text(q, "DigitalId"));
        for (Element edited : children(child(q, "Devices"), "Device"))
            for (Element device : children(o, "Device"))
                if (sameId(device.getAttribute("Id"), text(edited, "Id")))
                    device.setAttribute("DigitalId", text(edited, "DigitalId"));
        return single(tag("Result", "1") + tag("IdObject", o.getAttribute("Id")) + tag("Info1", o.getAttribute("Info1"))
                + tag("Street", o.getAttribute("ObjectStreet")) + tag("Number", o.getAttribute("ObjectNumber"))
                + tag("IdListCity", o.getAttribute("IdObjectListCity")) + tag("Latitude", scaled(o.getAttribute("Latitude")))
                + tag("Longitude", scaled(o.getAttribute("Longitude"))) + accountDevices(o) + documentsOf(o));
    }

    private List<String> alarmOrService(KronosServer.Session session, int type, Element q)
    {
        data.record(type, login(session), q);
        Element o = data.object(text(q, "IdObject"));
        if (o == null)
            return single("");
        if (type == Consts.FrameType.ftSetAlarmOnObject)
            o.setAttribute("IsAlarm", "true".equalsIgnoreCase(text(q, "SetAlarm")) ? "1" : "0");
        else
        {
            boolean on = "true".equalsIgnoreCase(text(q, "SetService"));
            o.setAttribute("IsServiceMode", on ? "1" : "0");
            o.setAttribute("ServiceTime", on ? text(q, "Time") : "0");
            o.setAttribute("ServiceReportedBy", on ? text(q, "ReportedBy") : "");
        }
        return single(tag("IdObject", o.getAttribute("Id")) + alarmAndService(o));
    }

    /** Object events come without an answer (the app asks for the ACK only); they join the object's event list. */
    private List<String> objectEvent(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftAddObjectEvent, login(session), q);
        Element o = data.object(text(q, "IdObject"));
        if (o != null)
        {
            Element event = data.doc.createElement("Event");
            event.setAttribute("EventTime", text(q, "EventTime"));
            event.setAttribute("EventObjectTime", text(q, "EventTime"));
            event.setAttribute("EventType", text(q, "EventType"));
            event.setAttribute("Author", text(q, "Author"));
            event.setAttribute("AuthorId", text(q, "AuthorId"));
            event.setAttribute("Description", text(q, "Description"));
            event.setAttribute("Alarm", "0");
            o.appendChild(event);
        }
        return Collections.emptyList();
    }

    /** A ping with a position is recorded and moves the chosen vehicle; a plain ping only gets its ACK. */
    private List<String> position(KronosServer.Session session, Element q)
    {
        if (q != null)
        {
            data.record(Consts.FrameType.ftNewObjectPosition, login(session), q);
            Element vehicle = data.object(session.vehicle);
            if (vehicle != null)
            {
                vehicle.setAttribute("Latitude", degrees(text(q, "Latitude")));
                vehicle.setAttribute("Longitude", degrees(text(q, "Longitude")));
            }
        }
        return Collections.emptyList();
    }

    // ---- object detail ------------------------------------------------------------------------

    private List<String> personList(Element q)
    {
        StringBuilder sb = new StringBuilder();
        for (Element p : children(data.object(text(q, "IdObject")), "Person"))
        {
            sb.append("<Person>").append(tag("Name", p.getAttribute("Name")));
            for (Element contact : children(p, "Contact"))
                sb.append(tag("Contact", contact.getTextContent()));
            sb.append("</Person>");
        }
        return single(sb.toString());
    }

    /** Signals and events of the object whose time lies in the asked period. */
    private List<String> signalsAndEvents(Element q)
    {
        Element o = data.object(text(q, "IdObject"));
        long begin = number(text(q, "BeginTime"));
        long end = number(text(q, "EndTime"));
        List<String[]> items = new ArrayList<>();
        for (Element e : children(o, "Event"))
            if (number(e.getAttribute("EventTime")) >= begin && number(e.getAttribute("EventTime")) <= end)
                items.add(new String[] {"EventsList", "<ObjectEvent>" + tag("Author", e.getAttribute("Author"))
                        + tag("Description", e.getAttribute("Description")) + tag("EventTime", e.getAttribute("EventTime"))
                        + tag("EventObjectTime", attr(e, "EventObjectTime", e.getAttribute("EventTime")))
                        + tag("EventType", attr(e, "EventType", "0")) + tag("Alarm", trueFalse(e.getAttribute("Alarm"))) + "</ObjectEvent>"});
        for (Element s : children(o, "Signal"))
            if (number(s.getAttribute("TimeSource")) >= begin && number(s.getAttribute("TimeSource")) <= end)
                items.add(new String[] {"SignalsList", "<Signal>" + tag("HardwareNumber", s.getAttribute("HardwareNumber"))
                        + tag("DeviceName", s.getAttribute("DeviceName")) + tag("Description", s.getAttribute("Description"))
                        + tag("AlarmName", s.getAttribute("AlarmName")) + tag("TimeIn", attr(s, "TimeIn", s.getAttribute("TimeSource")))
                        + tag("TimeSource", s.getAttribute("TimeSource")) + tag("TimeObject", attr(s, "TimeObject", s.getAttribute("TimeSource")))
                        + tag("Alarm", trueFalse(s.getAttribute("Alarm"))) + "</Signal>"});
        return pack(items, true);
    }

    private List<String> signalGroups(Element q)
    {
        List<String[]> items = new ArrayList<>();
        for (Element g : children(data.object(text(q, "IdObject")), "SignalGroup"))
            items.add(new String[] {null, "<SignalGroup>" + attributesAsTags(g, "CommandResult") + "</SignalGroup>"});
        return pack(items, true);
    }

    /**
     * Answers with the id of the running command at once; its result follows later as a pushed
     * ftCommandConfirmation frame, when the command has moved the group's state.
     */
    private List<String> command(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftObjectDeviceControlSet, login(session), q);
        final String idCommand = text(q, "IdCommand");
        Element found = null;
        for (Element o : data.objects())
            for (Element g : children(o, "SignalGroup"))
                if (!idCommand.isEmpty() && (sameId(g.getAttribute("IdHighStateCommand"), idCommand) || sameId(g.getAttribute("IdLowStateCommand"), idCommand)))
                    found = g;
        if (found == null)
            return single(tag("IdCommand", idCommand));
        final Element group = found;
        final String instance = KronosData.newId();
        session.push(Consts.FrameType.ftCommandConfirmation, commandDelay, new Supplier<String>()
        {
            @Override
            public String get()
            {
                synchronized (data)
                {
                    String result = attr(group, "CommandResult", String.valueOf(Consts.CommandResult.Executed));
                    // The low-state command is the one offered in the low state, so it raises the group, and the
                    // high-state one lowers it; a button keeps its state.
                    if (result.equals(String.valueOf(Consts.CommandResult.Executed)) && !"11".equals(group.getAttribute("GroupType")))
                        group.setAttribute("State", sameId(group.getAttribute("IdLowStateCommand"), idCommand) ? "1" : "2");
                    group.setAttribute("LastSignalReceiveTime", String.valueOf(System.currentTimeMillis() / 1000));
                    return data(tag("IdExecutingCommand", instance) + tag("Status", result));
                }
            }
        });
        return single(tag("IdCommand", idCommand) + tag("IdExecutingCommand", instance));
    }

    private List<String> notices(Element q)
    {
        List<String[]> items = new ArrayList<>();
        for (Element n : children(data.object(text(q, "IdObject")), "Notice"))
            items.add(new String[] {null, "<Notice>" + tag("Id", n.getAttribute("Id")) + tag("CreationTime", attr(n, "CreationTime", "0"))
                    + tag("TimeValid", flag(n.getAttribute("TimeValid"))) + tag("BeginValidTime", attr(n, "BeginValidTime", "0"))
                    + tag("EndValidTime", attr(n, "EndValidTime", "0")) + tag("Author", n.getAttribute("Author"))
                    + tag("Description", base64(n.getAttribute("Description"))) + tag("LastEditedBy", n.getAttribute("LastEditedBy")) + "</Notice>"});
        return pack(items, true);
    }

    /** Adds (empty Id), edits or removes (Remove 1) a notice of the object. */
    private List<String> noticeEdit(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftObjectNoticeEdit, login(session), q);
        Element o = data.object(text(q, "IdObject"));
        String id = text(q, "Id");
        Element notice = null;
        for (Element n : children(o, "Notice"))
            if (!id.isEmpty() && sameId(n.getAttribute("Id"), id))
                notice = n;
        boolean result = o != null && (notice != null || id.isEmpty());
        if (result && "1".equals(text(q, "Remove")))
            result = notice != null && o.removeChild(notice) != null;
        else if (result)
        {
            if (notice == null)
            {
                notice = data.doc.createElement("Notice");
                notice.setAttribute("Id", KronosData.newId());
                o.appendChild(notice);
            }
            for (String name : new String[] {"CreationTime", "TimeValid", "BeginValidTime", "EndValidTime", "Author", "LastEditedBy"})
                notice.setAttribute(name, text(q, name));
            notice.setAttribute("Description", new String(Base64.getMimeDecoder().decode(text(q, "Description"))));
        }
        return single(tag("Result", result ? "1" : "0") + tag("IdObject", text(q, "IdObject")));
    }

    // ---- documents ----------------------------------------------------------------------------

    /**
     * The object's documents; a non-empty Filter keeps those carried out by that person. Their
     * TimeRealization is the time the work must be done by (FinishBefore), while it is still to be
     * done: 0 once carried out (4) or discarded (2).
     */
    private List<String> documentsList(Element q)
    {
        Element o = data.object(text(q, "IdObject"));
        String filter = text(q, "Filter");
        List<String[]> items = new ArrayList<>();
        for (Element d : children(o, "Document"))
            if (filter.isEmpty() || sameId(text(d, "CarriedOutById"), filter))
                items.add(new String[] {"DocumentList", "<Document>" + tag("Id", text(d, "Id")) + tag("IdObject", o.getAttribute("Id"))
                        + tag("ObjectSynonym", o.getAttribute("Synonym")) + tag("ObjectName", o.getAttribute("Name"))
                        + tag("DocumentName", text(d, "Name")) + tag("DocumentType", text(d, "DocumentType"))
                        + tag("DocumentVersion", "1") + tag("DocumentStatus", text(d, "Status"))
                        + tag("EstimatedDateOfRealization", text(d, "EstimatedDateOfRealization")) + tag("OpenTime", text(d, "OpeningTime"))
                        + tag("TimeRealization", text(d, "Status").matches("[24]") ? "0" : text(d, "FinishBefore")) + "</Document>"});
        return pack(items, true);
    }

    /** The stored document, with the object's current persons; an unknown id gets an empty answer. */
    private List<String> documentBody(Element q)
    {
        Element d = data.document(text(q, "Id"));
        if (d == null)
            return Collections.singletonList("");
        StringBuilder sb = new StringBuilder("<Document>");
        for (Element field : children(d, null))
            if (!field.getNodeName().equals("ObjectPersons"))
                serialize(field, sb);
        sb.append("<ObjectPersons>");
        for (Element p : children((Element) d.getParentNode(), "Person"))
        {
            List<String> contacts = new ArrayList<>();
            for (Element contact : children(p, "Contact"))
                contacts.add(contact.getTextContent());
            sb.append("<Person>").append(tag("Priority", attr(p, "Priority", "0"))).append(tag("Name", p.getAttribute("Name")))
                    .append(tag("PersonType", p.getAttribute("PersonType"))).append(tag("Contacts", String.join(",", contacts)))
                    .append(tag("IsMaintenanceTechnician", "1".equals(p.getAttribute("IsMaintenanceTechnician")) ? "true" : "false"))
                    .append("</Person>");
        }
        sb.append("</ObjectPersons></Document>");
        return single(sb.toString());
    }

    /**
     * Stores the document as the app wrote it, keeping the stored tags that the save doesn't carry (BeginAfter,
     * FinishBefore); a new one gets its id, number and the default rates. SaveStatus 0 is success.
     */
    private List<String> documentSave(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftDocumentBodySave, login(session), q);
        Element sent = child(q, "Document");
        if (sent == null)
            return single(tag("SaveStatus", "1"));
        Element document = (Element) data.doc.importNode(sent, true);
        if ("true".equalsIgnoreCase(text(q, "NewDocument")))
        {
            Element o = data.object(text(sent, "OId"));
            if (o == null)
                return single(tag("SaveStatus", "1"));
            int count = 1;
            for (Element each : data.objects())
                count += children(each, "Document").size();
            setText(document, "Id", KronosData.newId());
            if (text(document, "Name").isEmpty())
                setText(document, "Name", prefix(text(document, "DocumentType")) + "/" + String.format("%04d", count));
            if (text(document, "OpenedBy").isEmpty() && session.user != null)
                setText(document, "OpenedBy", session.user.getAttribute("PersonName"));
            NamedNodeMap defaults = data.section("NewDocument").getAttributes();
            for (int i = 0; i < defaults.getLength(); i++)
                if (isZero(text(document, defaults.item(i).getNodeName())))
                    setText(document, defaults.item(i).getNodeName(), defaults.item(i).getNodeValue());
            o.appendChild(document);
            data.completeDocument(document, o);
        }
        else
        {
            Element stored = data.document(text(sent, "Id"));
            if (stored == null)
                return single(tag("SaveStatus", "1"));
            for (Element kept : children(stored, null))
                if (child(document, kept.getNodeName()) == null)
                    document.appendChild(kept.cloneNode(true));
            stored.getParentNode().replaceChild(document, stored);
            data.completeDocument(document, (Element) document.getParentNode());
        }
        return single(tag("SaveStatus", "0"));
    }

    private List<String> documentDelete(KronosServer.Session session, Element q)
    {
        data.record(Consts.FrameType.ftDeleteDocument, login(session), q);
        String id = text(child(q, "Document"), "Id");
        Element d = data.document(id);
        if (d != null)
            d.getParentNode().removeChild(d);
        return single(tag("IdDocument", id) + tag("Result", d != null ? "1" : "0"));
    }

    private static String prefix(String documentType)
    {
        switch (documentType)
        {
            case "2": return "MNT";
            case "4": return "INS";
            case "8": return "MOD";
            case "16": return "UNI";
            default: return "SRV";
        }
    }

    // ---- devices ------------------------------------------------------------------------------

    /** The object's devices; they have no operation on a document (kind of work 0, none). */
    private List<String> objectDevices(Element q)
    {
        Element o = data.object(text(q, "IdObject"));
        StringBuilder sb = new StringBuilder("<Devices>");
        for (Element d : children(o, "Device"))
            sb.append("<Device>").append(deviceFields(d, o.getAttribute("Id"), "60")).append(tag("Operation", "0"))
                    .append(tag("SubOperation", "0")).append("</Device>");
        return single(sb.append("</Devices>").toString());
    }

    /**
     * Devices in the store. For the store search (q given): the one with the scanned code, or those whose
     * name, serial or hardware number hold the filter text, without the ones already on the document.
     */
    private List<String> storeDevices(String tagName, Element q)
    {
        String code = q == null ? "" : text(q, "QrCode");
        String filter = q == null ? "" : text(q, "Filter").toUpperCase();
        List<String> onDocument = new ArrayList<>();
        for (Element id : children(q == null ? null : child(q, "DevIdList"), "Id"))
            onDocument.add(id.getTextContent().trim().toUpperCase());
        StringBuilder sb = new StringBuilder();
        for (Element d : children(data.section("Store"), "Device"))
        {
            boolean match = code.isEmpty()
                    ? d.getAttribute("Name").toUpperCase().contains(filter) || d.getAttribute("SerialNumber").toUpperCase().contains(filter)
                            || d.getAttribute("HardwareNumber").toUpperCase().contains(filter)
                    : code.equals(d.getAttribute("DigitalId")) || code.equals(d.getAttribute("SerialNumber"));
            if (match && !onDocument.contains(d.getAttribute("Id").trim().toUpperCase()))
                sb.append("<").append(tagName).append(">").append(deviceFields(d, "", "20")).append("</").append(tagName).append(">");
        }
        return single(sb.toString());
    }

    private static String deviceFields(Element d, String idObject, String stockState)
    {
        return tag("ID", d.getAttribute("Id")) + tag("IdListStoreDevices", d.getAttribute("Id")) + tag("Name", d.getAttribute("Name"))
                + tag("HardwareNumber", d.getAttribute("HardwareNumber")) + tag("SerialNumber", d.getAttribute("SerialNumber"))
                + tag("Description", base64(d.getAttribute("Description"))) + tag("SaleValue", attr(d, "SaleValue", "0"))
                + tag("SaleTax", attr(d, "SaleTax", "0")) + tag("SaleCurrency", d.getAttribute("SaleCurrency"))
                + tag("StockState", attr(d, "StockState", stockState)) + tag("IdObject", idObject);
    }

    // ---- dictionaries -------------------------------------------------------------------------

    private List<String> cities()
    {
        StringBuilder sb = new StringBuilder();
        for (Element c : children(data.section("Cities"), "City"))
            sb.append("<City>").append(tag("Id", c.getAttribute("Id"))).append(tag("Name", c.getAttribute("Name"))).append("</City>");
        return single(sb.toString());
    }

    private List<String> currencies()
    {
        StringBuilder sb = new StringBuilder();
        for (Element c : children(data.section("Currencies"), "Currency"))
            sb.append("<ListCurrency>").append(tag("Currency", c.getAttribute("Currency")))
                    .append(tag("Description", c.getAttribute("Description"))).append("</ListCurrency>");
        return single(sb.toString());
    }

    private List<String> listOf(String tagName, List<Element> elements)
    {
        StringBuilder sb = new StringBuilder();
        for (Element e : elements)
            sb.append("<").append(tagName).append(">").append(attributesAsTags(e)).append("</").append(tagName).append(">");
        return single(sb.toString());
    }

    /** The object's servicemen and companies (its Servicemen attribute; all when it has none), a company followed by its men. */
    private List<Element> servicemenOf(Element o)
    {
        List<Element> all = children(data.section("Servicemen"), "Serviceman");
        String listed = o == null ? "" : o.getAttribute("Servicemen").trim();
        if (listed.isEmpty())
            return all;
        List<Element> result = new ArrayList<>();
        for (String id : listed.split("\\s+"))
        {
            Element s = data.serviceman(id);
            if (s != null && !result.contains(s))
                result.add(s);
            for (Element member : all)
                if (s != null && "1".equals(s.getAttribute("IsCompany")) && sameId(member.getAttribute("Company"), id) && !result.contains(member))
                    result.add(member);
        }
        return result;
    }

    private List<String> servicemen(Element q)
    {
        StringBuilder sb = new StringBuilder();
        for (Element s : servicemenOf(data.object(text(q, "IdObject"))))
            sb.append("<ListTechnical>").append(tag("Id", s.getAttribute("Id"))).append(tag("Name", s.getAttribute("Name")))
                    .append(tag("IsCompany", flag(s.getAttribute("IsCompany")))).append("</ListTechnical>");
        return single(sb.toString());
    }

    /** The "reported by" choices: the object's persons, then each servicing company followed by its servicemen. */
    private List<String> personsAndServicemen(Element q)
    {
        Element o = data.object(text(q, "IdObject"));
        StringBuilder sb = new StringBuilder();
        for (Element p : children(o, "Person"))
            sb.append("<ListPerson>").append(tag("Name", p.getAttribute("Name"))).append("</ListPerson>");
        List<Element> men = servicemenOf(o);
        for (Element s : men)
            if (!"1".equals(s.getAttribute("IsCompany")) && data.serviceman(s.getAttribute("Company")) == null)
                sb.append("<Servicemen>").append(tag("Name", s.getAttribute("Name"))).append("</Servicemen>");
        for (Element company : men)
            if ("1".equals(company.getAttribute("IsCompany")))
            {
                sb.append("<ServicingCompany>").append(tag("Name", company.getAttribute("Name"))).append("</ServicingCompany>");
                for (Element s : men)
                    if (sameId(s.getAttribute("Company"), company.getAttribute("Id")))
                        sb.append("<Servicemen>").append(tag("Name", s.getAttribute("Name"))).append("</Servicemen>");
            }
        return single(sb.toString());
    }

    // ---- XML ----------------------------------------------------------------------------------

    static String data(String inner)
    {
        return XML_HEADER + "<Data>" + inner + "</Data>";
    }

    private static List<String> single(String inner)
    {
        return Collections.singletonList(data(inner));
    }

    /**
     * Puts the items, each {container or null, xml}, into answer parts of about PartSize characters
     * when split is set: every part is a whole document holding its share of each list.
     */
    private List<String> pack(List<String[]> items, boolean split)
    {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        String open = null;
        for (String[] item : items)
        {
            if (split && part.length() > 0 && part.length() + item[1].length() > partSize)
            {
                if (open != null)
                    part.append("</").append(open).append(">");
                parts.add(data(part.toString()));
                part.setLength(0);
                open = null;
            }
            if (open == null ? item[0] != null : !open.equals(item[0]))
            {
                if (open != null)
                    part.append("</").append(open).append(">");
                if (item[0] != null)
                    part.append("<").append(item[0]).append(">");
                open = item[0];
            }
            part.append(item[1]);
        }
        if (open != null)
            part.append("</").append(open).append(">");
        parts.add(data(part.toString()));
        return parts;
    }

    static String tag(String name, String value)
    {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attributesAsTags(Element e, String... skip)
    {
        StringBuilder sb = new StringBuilder();
        NamedNodeMap attributes = e.getAttributes();
        outer:
        for (int i = 0; i < attributes.getLength(); i++)
        {
            for (String name : skip)
                if (name.equals(attributes.item(i).getNodeName()))
                    continue outer;
            sb.append(tag(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
        }
        return sb.toString();
    }

    /** Writes a stored element back as compact XML: elements and text only, as the app writes them. */
    private static void serialize(Element e, StringBuilder sb)
    {
        sb.append("<").append(e.getNodeName()).append(">");
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                serialize((Element) n, sb);
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                sb.append(escape(n.getNodeValue()));
        sb.append("</").append(e.getNodeName()).append(">");
    }

    private static String attr(Element e, String name, String otherwise)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : otherwise;
    }

    private static String flag(String value)
    {
        return "1".equals(value) || "true".equalsIgnoreCase(value) ? "1" : "0";
    }

    private static String trueFalse(String value)
    {
        return flag(value).equals("1") ? "True" : "False";
    }

    /** Empty text, text that is no number, and 0 count as not set. */
    private static boolean isZero(String value)
    {
        try
        {
            return Double.parseDouble(value) == 0;
        }
        catch (NumberFormatException e)
        {
            return true;
        }
    }

    private static long number(String value)
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** Positions travel as degrees times 10^8; the data file holds degrees. */
    private static String scaled(String degrees)
    {
        return degrees.isEmpty() ? "0" : String.valueOf(Math.round(Double.parseDouble(degrees) * 100000000.0));
    }

    private static String degrees(String scaled)
    {
        return String.valueOf(number(scaled) / 100000000.0);
    }

    private static String base64(String plain)
    {
        return Base64.getEncoder().encodeToString(plain.getBytes());
    }

    private static String login(KronosServer.Session session)
    {
        return session.user == null ? "" : session.user.getAttribute("Login");
    }
}
