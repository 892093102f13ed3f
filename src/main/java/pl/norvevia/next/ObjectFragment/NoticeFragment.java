/*
 * Shows notices in a two-column grid with a floating button that creates a new notice. onStart
 * sets up the grid, then wires the button to open a NoticeDialog with an empty NoticeData for the
 * object stored by setIdObject. fillNotices rebuilds the adapter from the shared NoticeList and
 * can be called again after the list changes. Both the dialog and the adapter use the child
 * fragment manager and the same IdObject.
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

import pl.norvevia.next.Adapter.NoticeListCardViewAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.Dialog.NoticeDialog;
import pl.norvevia.next.mservice.R;

public class NoticeFragment extends Fragment {
    private View fragmentView;
    private RecyclerView recyclerViewNotices;
    private FloatingActionButton floatingActionButtonAddNotice;
    private String IdObject;
    private NoticeListCardViewAdapter listAdapter;

    //region OVERRIDES

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.notices_layout, container, false);
        recyclerViewNotices = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewNotices);
        floatingActionButtonAddNotice = (FloatingActionButton) fragmentView.findViewById(R.id.floatingActionButtonAddNotice);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewNotices.setLayoutManager(layoutManager);
        // The count check keeps a restart from stacking another spacing decoration, since none is
        // removed on stop.
        if (recyclerViewNotices.getItemDecorationCount() == 0)
            recyclerViewNotices.addItemDecoration(new CommonFunction.GridSpacingItemDecoration(2, CommonFunction.dpToPx(5, getContext()), true));
        recyclerViewNotices.setItemAnimator(new DefaultItemAnimator());

        floatingActionButtonAddNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh, empty NoticeData means the dialog starts a new notice instead of
                // editing an existing one.
                NoticeList.NoticeData noticeData = new NoticeList.NoticeData();
                NoticeDialog noticeDialog = new NoticeDialog(getChildFragmentManager(), getContext(), noticeData, IdObject);
                noticeDialog.show();
            }
        });
        fillNotices();
    }

    //endregion

    //region PUBLIC METHODS

    public void fillNotices() {
        // Needs the view created in onCreateView; each call swaps in a new adapter over the
        // current NoticeList contents.
        listAdapter = new NoticeListCardViewAdapter(getChildFragmentManager(), getActivity(), NoticeList.getList(), IdObject);
        recyclerViewNotices.setAdapter(listAdapter);
    }

    //endregion

    //region SETTERS

    public void setIdObject(String idObject) {
        this.IdObject = idObject;
    }

    //endregion
}
