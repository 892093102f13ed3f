/*
 * Lists the history events of one document. setDocument supplies the DocumentDetailsData, and each
 * onStart builds a new DocumentHistoryAdapter over its DocEvents and puts it on the list view.
 */
package pl.norvevia.next.DocumentFragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.norvevia.next.Adapter.DocumentHistoryAdapter;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.mservice.R;

public class DocumentHistoryFragmentList extends ListFragment {

    private View fragmentView;
    /**
     * Starts as a default document, so onStart before setDocument still has an object to read.
     */
    private DocumentDetailsData documentDetailsData = new DocumentDetailsData();
    private DocumentHistoryAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.document_history_list, container, false);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fillList();
    }

    public void setDocument(DocumentDetailsData d){
        documentDetailsData = d;
    }

    public void fillList(){
        listAdapter = new DocumentHistoryAdapter(getActivity(), documentDetailsData.DocEvents);
        getListView().setAdapter(listAdapter);
    }
}
