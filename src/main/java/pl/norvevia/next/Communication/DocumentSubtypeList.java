/*
 * Keeps a shared list of document subtypes, each flagged for the document types it applies to.
 * getDocumentSubtypes picks the ones for one type, after a leading blank entry.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;

import pl.norvevia.next.Common.Consts;

public class DocumentSubtypeList {
    /**
     * The flags are independent, so one subtype can apply to several document types.
     */
    public static class DocumentSubtype {
        public String Id = "";
        public String Name = "";
        public boolean IsService = false;
        public boolean IsMaintenance = false;
        public boolean IsInstallation = false;
        public boolean IsModernization = false;
        public boolean IsUninstallation = false;
    }
    public static ArrayList<DocumentSubtype> documentSubtypeList = new ArrayList<DocumentSubtype>();
    public static void Clear() {
        documentSubtypeList.clear();
    }
    
    public static ArrayList<DocumentSubtype> getDocumentSubtypes (int documentType) {
        ArrayList<DocumentSubtype> returnList = new ArrayList<DocumentSubtype>();
        // A blank subtype with empty Id and Name always comes first, so the result is never empty.
        // With subtypes A (maintenance) and B (service), a maintenance request gives [blank, A].
        returnList.add(new DocumentSubtype());
        // Stored order is kept. A documentType that matches no case adds nothing, leaving only the
        // blank entry.
        for (DocumentSubtype tmp: documentSubtypeList) {

            // Document type codes: 1 service, 2 maintenance, 4 installation, 8 modernization, 16 uninstallation
            switch (documentType) {
                case Consts.DocumentType.Service:
                    if (tmp.IsService) {
                        returnList.add(tmp);
                    }
                    break;
                case Consts.DocumentType.Maintenance:
                    if (tmp.IsMaintenance) {
                        returnList.add(tmp);
                    }
                    break;
                case Consts.DocumentType.Installation:
                    if (tmp.IsInstallation) {
                        returnList.add(tmp);
                    }
                    break;
                case Consts.DocumentType.Modernization:
                    if (tmp.IsModernization) {
                        returnList.add(tmp);
                    }
                    break;
                case Consts.DocumentType.Unistallation:
                    if (tmp.IsUninstallation) {
                        returnList.add(tmp);
                    }

            }

        }
        return returnList;
    }

}
