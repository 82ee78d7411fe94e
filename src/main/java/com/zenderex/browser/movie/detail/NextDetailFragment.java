/*
 * Shows either a list of actor names or a plain summary text, chosen by the type passed to
 * configure. configure must run before onCreateView, which reads both content and type. Type 1
 * splits content on spaces into a single-column RecyclerView whose rows toast the tapped name.
 * Type 2 puts content into a TextView. Any other type, including the default -1, returns no view.
 * ActorAdapter uses the fragment's activity for its toasts and writes each bound row into the
 * fragment's holder field.
 */
package com.zenderex.browser.movie.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderex.browser.R;
import com.zenderex.browser.movie.item.GridSpacingDecoration;

public class NextDetailFragment extends Fragment
{
    private FragmentActivity activity;
    private GridLayoutManager layoutManager;
    private ActorAdapter adapter;
    private TextView summaryView;
    private RecyclerView actorList;

    private String content;
    private ActorAdapter.ActorHolder holder;
    /**
     * Stays -1 until configure is called; with -1, onCreateView falls through to return null.
     */
    private int type = -1;

    public void configure(String content, int type)
    {
        this.content = content;
        this.type = type;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (activity != null)
        {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (type == 1)
        {
            View view = inflater.inflate(R.layout.movie_fragment_child_next_actors, container, false);
            actorList = (RecyclerView) view.findViewById(R.id.recycleActors);
            // Splitting on a single space keeps empty entries between consecutive spaces and drops
            // trailing ones. For example, "A B  C" gives A, B, an empty name and C, so four rows.
            String[] actorNames = content.split(" ");

            // Without this check, empty content would show one blank row, because splitting the
            // empty string yields an array holding one empty string.
            if (content.equals(""))
                actorNames = new String[0];

            adapter = new ActorAdapter(actorNames);
            // A span count of 1 lays the rows out as a single vertical column.
            layoutManager = new GridLayoutManager(activity, 1);
            actorList.addItemDecoration(new GridSpacingDecoration(1, 20, true));
            actorList.setLayoutManager(layoutManager);
            actorList.setAdapter(adapter);
            return view;
        }
        else if (type == 2)
        {
            View view = inflater.inflate(R.layout.movie_fragment_child_next_summary, container, false);
            summaryView = (TextView) view.findViewById(R.id.txvNextSummary);
            summaryView.setText(content);
            return view;
        }
        // Returning null leaves the fragment with no view, so nothing is shown for an unknown
        // type.
        return null;
    }

    private class ActorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private String[] names;

        public ActorAdapter(String[] names)
        {
            this.names = names;
        }

        @Override
        public int getItemCount()
        {
            // The row count equals the number of split names, which is 0 for empty content.
            return names.length;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Log.d("pppppppppp", "onClick: " + names.length);
            Log.d("pppppppppp", "onClick: " + names[position]);
            // Every bind overwrites the fragment's holder field, so it refers to the most recently
            // bound row rather than to any fixed position.
            NextDetailFragment.this.holder = (ActorHolder) holder;
            NextDetailFragment.this.holder.label.setText(names[position]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_recycle_playlist_item, parent, false);
            return new ActorHolder(view);
        }

        private class ActorHolder extends RecyclerView.ViewHolder
        {
            TextView label;

            public ActorHolder(View itemView)
            {
                super(itemView);

                label = (TextView) itemView.findViewById(R.id.txvList);

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at click time instead of being captured in the
                        // constructor, because a holder is recycled across positions.
                        int position = getAdapterPosition();
                        String name = names[position];
                        Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
