/*
 * Builds a list of places from the shared HomeActivity.distanceModelArrayList, which is read once
 * when the view is created. A row click rewrites the selected flag of every entry, refreshes the
 * adapter and removes this fragment through HomeActivity. When the list is empty, a no-result text
 * takes the place of the RecyclerView.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapter.DistanceListAdapter;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;

/**
 * Lists the places of HomeActivity.distanceModelArrayList with their distances. Picking one marks
 * it the only selected place and goes back, where FragmentDetailMap shows the selected place.
 */
public class FragmentDistance extends Fragment {
    private static final String TAG = FragmentDistance.class.getSimpleName();
    View mView;
    RecyclerView rv_distance;
    DistanceListAdapter distanceListAdapter;
    TextView no_Result_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_distance, null);
        AppAplication.callTrackerToSendInfo(getActivity(), "", "Distance");
        rv_distance = (RecyclerView) mView.findViewById(R.id.rv_distance);
        rv_distance.setLayoutManager(new LinearLayoutManager(getActivity()));
        no_Result_text = (TextView) mView.findViewById(R.id.no_Result_text);
        distanceListAdapter = new DistanceListAdapter(getActivity(), HomeActivity.distanceModelArrayList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's tag holds its index in the shared list, for example 2 for the
                // third place.
                int position = (Integer) view.getTag();
                Log.d(TAG, "position" + position);
                // Every entry is rewritten, so exactly one stays selected: with four places and
                // position 2, indexes 0, 1 and 3 become false and 2 becomes true.
                for (int i = 0; i < HomeActivity.distanceModelArrayList.size(); i++) {
                    HomeActivity.distanceModelArrayList.get(i).setSelected(i == position);
                }
                distanceListAdapter.notifyDataSetChanged();
                ((HomeActivity) getActivity()).removeFragment(FragmentDistance.this);
            }
        });
        rv_distance.setAdapter(distanceListAdapter);
        if (HomeActivity.distanceModelArrayList.size() > 0) {
            no_Result_text.setVisibility(View.GONE);
            rv_distance.setVisibility(View.VISIBLE);
        } else {
            no_Result_text.setVisibility(View.VISIBLE);
            rv_distance.setVisibility(View.GONE);
        }
        return mView;
    }
}
