/*
 * Keeps one static list of document headers. Callers can read the live list, filter it by status
 * into a new list, replace it, sort it in place by estimated realization date, clear it, or copy
 * it into an array.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.norvevia.next.DocumentClass.DocumentHeaderData;

public class DocumentList {
    /**
     * List of documents.
     */
    private static volatile ArrayList<DocumentHeaderData> documentsList = new ArrayList<DocumentHeaderData>();

    public static ArrayList<DocumentHeaderData> getDocumentsList() {

        // Returns the shared list itself, not a copy, so a caller's changes are seen by every
        // other user.
        return documentsList;
    }

    /**
     * Builds a new list of the same header objects whose DocumentStatus equals the argument, in
     * their current order.
     */
    public static ArrayList<DocumentHeaderData> getDocumentsList(int documentStatus) {
        ArrayList<DocumentHeaderData> sortedDocumentList = new ArrayList<DocumentHeaderData>();
        for (int i = 0; i < documentsList.size(); i++) {
            if (documentsList.get(i).DocumentStatus == documentStatus) {
                sortedDocumentList.add(documentsList.get(i));
            }
        }

        return sortedDocumentList;
    }

    public static void setDocumentsList(ArrayList<DocumentHeaderData> dataList) {
        // Adopts the caller's list without copying, so a later clear() empties that caller's list
        // too.
        documentsList = dataList;
    }

    public static void Sort() {
        // Sorts in place in ascending order of EstimatedDateOfRealization. Collections.sort is
        // stable, so documents with equal dates keep their relative order.
        Collections.sort(documentsList, new Comparator<DocumentHeaderData>() {
            @Override
            public int compare(DocumentHeaderData document1, DocumentHeaderData document2) {
                if (document1.EstimatedDateOfRealization < document2.EstimatedDateOfRealization)
                    return -1;
                else if (document1.EstimatedDateOfRealization > document2.EstimatedDateOfRealization)
                    return 1;
                else
                    return 0;
            }
        });
    }

    public static void clear() {
        // Clears in place, or creates a new list if the reference was set to null.
        if (documentsList != null) {
            documentsList.clear();
        } else {
            documentsList = new ArrayList<DocumentHeaderData>();
        }
    }


    //Get the list of documents as an array
    public static DocumentHeaderData[] getDocumentDataAsArray() {
        //Sets buffer
        DocumentHeaderData[] ret = null;

        // Returns null only when the list reference is null; an empty list gives an empty array.
        if (documentsList != null) {
            ret = new DocumentHeaderData[documentsList.size()];
            documentsList.toArray(ret);
        }

        return ret;
    }
}
