/*
 * Keeps one static list of currencies rebuilt from XML. RefreshData empties the list and then
 * parses the text, adding one entry for each ListCurrency element that has a code. getPosition and
 * toArrayList walk the same list, so an index from one matches the order of the other.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.XmlDomParser;

public class CurrencyData {
    /**
     * A currency code paired with its description text.
     */
    public static class Currency {
        public String Currency = "";
        public String Description = "";

        public Currency(String currency, String description) {
            Currency = currency;
            Description = description;
        }
    }

    private static ArrayList<Currency> currencies = new ArrayList<Currency>();

    public static void addCurrency(Currency currency) {
        // Entries are appended with no duplicate check.
        currencies.add(currency);
    }

    public static void clear() {
        currencies.clear();
    }

    /**
     * A linear search with exact, case-sensitive matching that returns -1 when nothing matches.
     * For the list [EUR, PLN], getPosition("PLN") returns 1, the same index PLN has in
     * toArrayList.
     */
    public static int getPosition(String currency) {

        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).Currency.equals(currency)) {
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<String> toArrayList() {
        // A new list of codes only, in stored order, on each call.
        ArrayList<String> currencyString = new ArrayList();

        for (Currency tmpCurrency : currencies) {
            currencyString.add(tmpCurrency.Currency);
        }

        return currencyString;
    }

    public static boolean RefreshData(String XmlData) {
        // The old entries are dropped before parsing. A parse that fails partway keeps the entries
        // added before the failure.
        currencies.clear();

        if (FromXML(XmlData)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty input adds nothing and returns true; text that does not parse returns false. Only
     * direct children named exactly "ListCurrency" are read. Their Currency and Description
     * children match case-insensitively, and a repeated child keeps the last value.
     */
    private static boolean FromXML(String xmlData) {
        boolean retVal = true;
        if (xmlData.length() > 0) {
            XmlDomParser xmlDomParser = new XmlDomParser();
            try {
                if (xmlDomParser.ReadFromString(xmlData)) {

                    NodeList lNodeList = xmlDomParser.getXmlDoc().getDocumentElement().getChildNodes();

                    if (lNodeList != null) {
                        //Reading the list of currencies
                        for (int i = 0; i < lNodeList.getLength(); i++) {
                            // Reset for each child so a ListCurrency without a Currency node
                            // cannot reuse the previous one's code.
                            String currency = new String("");
                            String description = new String("");
                            if (lNodeList.item(i).getNodeName().equals("ListCurrency")) {
                                //We read values
                                NodeList vNodeList = lNodeList.item(i).getChildNodes();
                                if (vNodeList != null) {
                                    for (int j = 0; j < vNodeList.getLength(); j++) {
                                        if (vNodeList.item(j).getNodeName().equalsIgnoreCase("Currency")) {
                                            currency = vNodeList.item(j).getTextContent();
                                        } else if (vNodeList.item(j).getNodeName().equalsIgnoreCase("Description")) {
                                            description = vNodeList.item(j).getTextContent();
                                        }
                                    }

                                    //Adding a currency to the list
                                    if (currency.length() > 0) {

                                        // A ListCurrency with a missing or empty Currency is
                                        // skipped, for example one holding only a Description. A
                                        // description may be empty.
                                        CurrencyData.addCurrency(new Currency(currency, description));
                                    }
                                }
                            }
                        }

                    }
                }
                else
                    retVal = false;


            } catch (Exception ex) {
                // Any exception during reading makes the refresh report false.
                retVal = false;
            }
        }
        return retVal;
    }
}
