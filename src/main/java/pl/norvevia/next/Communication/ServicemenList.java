/*
 * Keeps a static list of servicemen rebuilt from an XML answer. RefreshData empties the list, puts
 * a blank entry first and then appends one entry for each ListTechnical element directly under the
 * document root. Each entry is built from that element's Id, Name and IsCompany children.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.XmlDomParser;
import pl.norvevia.next.mservice.R;

public class ServicemenList {
    private static ArrayList<Serviceman> list = new ArrayList<>();

    public static void add(Serviceman serviceman) {
        list.add(serviceman);
    }

    public static ArrayList<Serviceman> getList() {
        return list;
    }

    public static void clear() {
        list.clear();
    }

    /**
     * The blank entry at index 0 stays even when parsing fails, so the list is never empty after a
     * refresh.
     */
    public static boolean RefreshData(String xmlSource) {
        list.clear();
        list.add(new Serviceman());
        return FromXML(xmlSource);
    }

    /**
     * Returns true for an empty source and whenever no exception is thrown. An exception stops
     * parsing and leaves in the list the entries read before it.
     */
    private static boolean FromXML(String xmlSource) {
        boolean result = true;
        if (xmlSource.length() > 0) {
            XmlDomParser xmlDom = new XmlDomParser();
            try {
                if (xmlDom.ReadFromString(xmlSource)) {
                    NodeList listElements = xmlDom.getXmlDoc().getDocumentElement().getChildNodes();
                    if (listElements != null) {
                        for (int i = 0; i < listElements.getLength(); i++) {
                            if (listElements.item(i).getNodeName().equals("ListTechnical")) {
                                String id = new String("");
                                String name = new String("");
                                Boolean isCompany = false;

                                NodeList items = listElements.item(i).getChildNodes();
                                if (items != null) {
                                    for (int j = 0; j < items.getLength(); j++) {
                                        // Child names are matched ignoring case; if a child
                                        // repeats, the last one wins.
                                        if (items.item(j).getNodeName().equalsIgnoreCase("Id")) {
                                            id = items.item(j).getTextContent();
                                        } else if (items.item(j).getNodeName().equalsIgnoreCase("Name")) {
                                            name = items.item(j).getTextContent();
                                        } else if (items.item(j).getNodeName().equalsIgnoreCase("IsCompany")) {
                                            // Only the exact text "1" marks a company.
                                            isCompany = (items.item(j).getTextContent().equals("1"));
                                        }
                                    }

                                    // Elements without Id text are skipped.
                                    if (id.length() > 0) {
                                        Serviceman serviceman = new Serviceman(id,name,isCompany);
                                        add(serviceman);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                result = false;
            }
        }
        return result;
    }

    public static class Serviceman {
        public String Id;
        public String Name;
        public boolean IsCompany;

        /**
         * For a company the name is prefixed with a localized string resource and a space, which
         * needs CommunicationData.appContext to be set before any company entry is built.
         */
        public Serviceman(String id, String name, boolean isCompany) {
            Id = id;
            IsCompany = isCompany;
            if (IsCompany) {
                Name = CommunicationData.appContext.getResources().getString(R.string.CompanyColon) + " " + name;
            } else {
                Name = name;
            }
        }

        public Serviceman() {
            Id = "";
            Name = "";
            IsCompany = false;
        }

    }
}
