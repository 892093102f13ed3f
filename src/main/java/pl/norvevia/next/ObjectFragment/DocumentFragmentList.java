/*
 * Shows a two-column grid of documents with a floating button that opens a dialog for adding a
 * document. onCreateView inflates the layout and finds the views. onStart sets up the grid, the
 * spacing decoration and the button, then builds the list. Stored rights decide two things:
 * whether the add button is visible, and whether the adapter gets delete permission. setRights and
 * setIdObject may be called before the view exists, and their values are applied later.
 */
package pl.norvevia.next.ObjectFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;

import pl.norvevia.next.Adapter.DocumentListCardViewAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.DocumentList;
import pl.norvevia.next.Dialog.AddDocumentDialog;
import pl.norvevia.next.mservice.R;

public class DocumentFragmentList extends Fragment {
    private View fragmentView;
    private RecyclerView documentsListRecyclerView;
    private FloatingActionButton floatingActionButtonAddDocument;
    private DocumentListCardViewAdapter listAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Rights value tested with CommonFunction.CheckRights; it stays 0 until setRights is called.
     */
    private long accountRights = 0;
    private String idObject;

    private AddDocumentDialog addDocumentDialog;

    //region OVERRIDES
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.documents_list_layout, container, false);
        documentsListRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.documentsListRecyclerView);
        floatingActionButtonAddDocument = (FloatingActionButton) fragmentView.findViewById(R.id.floatingActionButtonAddDocument);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        documentsListRecyclerView.setLayoutManager(layoutManager);
        // Kept in a field so that onStop can remove this exact decoration, because each onStart
        // adds a new one.
        itemDecoration = new CommonFunction.GridSpacingItemDecoration(2, CommonFunction.dpToPx(5, getContext()), true);
        documentsListRecyclerView.addItemDecoration(itemDecoration);
        documentsListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        floatingActionButtonAddDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDocument();
            }
        });

        // Applies rights that were stored by setRights before the view existed.
        if (CommonFunction.CheckRights(accountRights, Consts.Rights.ServiceDocumentAdd))
            floatingActionButtonAddDocument.setVisibility(View.VISIBLE);
        else
            floatingActionButtonAddDocument.setVisibility(View.GONE);

        fillDocumentsList();
    }

    @Override
    public void onStop() {
        // Removing the decoration here stops the spacing from stacking each time the fragment
        // restarts.
        documentsListRecyclerView.removeItemDecoration(itemDecoration);
        super.onStop();
    }

    //endregion

    //region SETTERS

    public void setRights(long Rights) {
        accountRights = Rights;
        // The button is null before onCreateView runs; in that case the stored rights are applied
        // in onStart instead.
        if (floatingActionButtonAddDocument != null) {
            if (CommonFunction.CheckRights(accountRights, Consts.Rights.ServiceDocumentAdd))
                floatingActionButtonAddDocument.setVisibility(View.VISIBLE);
            else
                floatingActionButtonAddDocument.setVisibility(View.GONE);
        }
    }

    public void fillDocumentsList() {
        // A new adapter is built on each call from the current DocumentList contents. The delete
        // right is read at this moment, so a later setRights reaches the adapter only after
        // another call here.
        listAdapter = new DocumentListCardViewAdapter(getContext(), DocumentList.getDocumentsList(), CommonFunction.CheckRights(accountRights, Consts.Rights.ServiceDocumentDelete));
        documentsListRecyclerView.setAdapter(listAdapter);
    }

    public void setIdObject(String idObject) {
        this.idObject = idObject;
    }

    //endregion

    //region PRIVATE METHODS

    private void addDocument() {
        // Passes idObject as stored by setIdObject; it is null if that setter was never called.
        addDocumentDialog = new AddDocumentDialog(getActivity(), idObject);
        addDocumentDialog.show();
    }

    //endregion
}
