// Stand-in for the Kronos server, which can't be had: the data it serves. kronos-data.xml is loaded
// into one DOM tree, the questions read it and the app's writes change it in memory.
package kronos.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KronosData
{
    /** A time written as now, now-10m, now+2d (s, m, h, d) in the data file is taken from the load time. */
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");

    final Document doc;
    final Element root;
    private final List<Record> records = new ArrayList<>();

    /** One write of the app, as it came: its frame type and the text of the question's fields. */
    public static final class Record
    {
        public final int frameType;
        public final long time;
        public final String login;
        public final Map<String, String> fields;

        Record(int frameType, String login, Map<String, String> fields)
        {
            this.frameType = frameType;
            this.time = System.currentTimeMillis() / 1000;
            this.login = login;
            this.fields = Collections.unmodifiableMap(fields);
        }

        @Override
        public String toString()
        {
            return frameType + " " + login + " " + fields;
        }
    }

    KronosData(String file) throws Exception
    {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
        root = doc.getDocumentElement();
        prepare(root, System.currentTimeMillis() / 1000);
        for (Element object : objects())
            for (Element document : children(object, "Document"))
                completeDocument(document, object);
    }

    /** Drops the layout whitespace and comments (the app reads every child node) and resolves relative times. */
    private static void prepare(Node node, long now)
    {
        if (node.getAttributes() != null)
        {
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
                ((Attr) attributes.item(i)).setValue(resolveTime(attributes.item(i).getNodeValue(), now));
        }
        Node child = node.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE
                    || (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()))
                node.removeChild(child);
            else if (child.getNodeType() == Node.TEXT_NODE)
                child.setNodeValue(resolveTime(child.getNodeValue(), now));
            else
                prepare(child, now);
            child = next;
        }
    }

    private static String resolveTime(String value, long now)
    {
        Matcher m = RELATIVE_TIME.matcher(value.trim());
        if (!m.matches())
            return value;
        if (m.group(1) == null)
            return String.valueOf(now);
        long unit = "s".equals(m.group(2)) ? 1 : "m".equals(m.group(2)) ? 60 : "h".equals(m.group(2)) ? 3600 : 86400;
        return String.valueOf(now + Long.parseLong(m.group(1)) * unit);
    }

    /** Gives a document the object and client fields the app shows, where the data file leaves them out. */
    void completeDocument(Element document, Element object)
    {
        setIfEmpty(document, "OId", object.getAttribute("Id"));
        setIfEmpty(document, "OName", object.getAttribute("Name"));
        setIfEmpty(document, "OSynonym", object.getAttribute("Synonym"));
        setIfEmpty(document, "OAddress", cityName(object.getAttribute("IdObjectListCity")) + " " + object.getAttribute("ObjectStreet") + " " + object.getAttribute("ObjectNumber"));
        setIfEmpty(document, "CId", object.getAttribute("IdClient"));
        setIfEmpty(document, "CName", object.getAttribute("ClientName"));
        setIfEmpty(document, "CAddress", object.getAttribute("ClientCity") + " " + object.getAttribute("ClientStreet") + " " + object.getAttribute("ClientNumber"));
        Element defaults = child(root, "NewDocument");
        if (defaults != null)
            setIfEmpty(document, "CCurrency", defaults.getAttribute("CCurrency"));
    }

    // ---- reading ------------------------------------------------------------------------------

    static List<Element> children(Element parent, String name)
    {
        List<Element> list = new ArrayList<>();
        if (parent == null)
            return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || n.getNodeName().equals(name)))
                list.add((Element) n);
        return list;
    }

    static Element child(Element parent, String name)
    {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Text of a child element, "" when there is none. */
    static String text(Element parent, String name)
    {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent();
    }

    static void setText(Element parent, String name, String value)
    {
        Element e = child(parent, name);
        if (e == null)
        {
            e = parent.getOwnerDocument().createElement(name);
            parent.appendChild(e);
        }
        e.setTextContent(value);
    }

    private static void setIfEmpty(Element parent, String name, String value)
    {
        if (text(parent, name).trim().isEmpty())
            setText(parent, name, value.trim());
    }

    /** The direct children of a question as name and text, as they are recorded. */
    static Map<String, String> fields(Element question)
    {
        Map<String, String> map = new LinkedHashMap<>();
        for (Element e : children(question, null))
            map.put(e.getNodeName(), e.getTextContent());
        return map;
    }

    static boolean sameId(String a, String b)
    {
        return a.trim().equalsIgnoreCase(b.trim());
    }

    static String newId()
    {
        return "{" + UUID.randomUUID() + "}";
    }

    Element section(String name)
    {
        return child(root, name);
    }

    public List<Element> objects()
    {
        return children(section("Objects"), "Object");
    }

    public Element object(String id)
    {
        for (Element o : objects())
            if (sameId(o.getAttribute("Id"), id))
                return o;
        return null;
    }

    Element user(String login)
    {
        for (Element u : children(section("Users"), "User"))
            if (u.getAttribute("Login").equalsIgnoreCase(login))
                return u;
        return null;
    }

    Element serviceman(String id)
    {
        for (Element s : children(section("Servicemen"), "Serviceman"))
            if (sameId(s.getAttribute("Id"), id))
                return s;
        return null;
    }

    String cityName(String id)
    {
        for (Element c : children(section("Cities"), "City"))
            if (sameId(c.getAttribute("Id"), id))
                return c.getAttribute("Name");
        return "";
    }

    public Element document(String id)
    {
        for (Element o : objects())
            for (Element d : children(o, "Document"))
                if (sameId(text(d, "Id"), id))
                    return d;
        return null;
    }

    // ---- records ------------------------------------------------------------------------------

    synchronized void record(int frameType, String login, Element question)
    {
        records.add(new Record(frameType, login, fields(question)));
    }

    public synchronized List<Record> records()
    {
        return new ArrayList<>(records);
    }
}
