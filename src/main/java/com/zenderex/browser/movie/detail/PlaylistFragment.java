/*
 * Lists a video's episodes in a single-column RecyclerView and opens the tapped episode's page.
 * setItems must be called before onCreateView. It reverses the given list in place and keeps that
 * same list, which the adapter then shares. An empty list gets a placeholder entry with an empty
 * path, and tapping it shows a toast instead of opening anything. Any other tap joins the site
 * address with the item's path and passes the result to UrlRouter.openUrl.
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
import com.zenderex.browser.common.util.UrlRouter;
import com.zenderex.browser.movie.item.EpisodeItem;
import com.zenderex.browser.movie.item.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistFragment extends Fragment
{
    private FragmentActivity activity;
    private GridLayoutManager layoutManager;
    private PlaylistAdapter adapter;
    private ArrayList<EpisodeItem> items;
    private RecyclerView recyclerView;
    private PlaylistAdapter.PlaylistHolder holder;

    public void setItems(ArrayList<EpisodeItem> items)
    {
        // Collections.reverse changes the caller's own list: [ep1, ep2, ep3] becomes [ep3, ep2,
        // ep1] for the caller too. Passing the same list in again flips it back.
        Collections.reverse(items);
        this.items = items;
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
        if (activity != null)
        {
            activity = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.movie_fragment_child_next_playlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclePlayList);
        Log.d("aaaaaaaaa", "onCreateView: 1");
        Log.d("mmmmmmmmmmmmmm", "onCreateView : " + items.size());
        // The placeholder is appended to the shared list, so the caller sees it as well. When the
        // view is recreated, the list already holds one item and no second placeholder is added.
        if(items.size() == 0)
            items.add(new EpisodeItem("", "無"));

        // The adapter wraps this same list object. Later changes to the list reach the
        // RecyclerView only after the adapter is notified of them.
        adapter = new PlaylistAdapter(items);
        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 50, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<EpisodeItem> items;

        private PlaylistAdapter(ArrayList<EpisodeItem> items)
        {
            this.items = items;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Each bind overwrites the fragment's holder field, so it points at whichever row was
            // bound last.
            PlaylistFragment.this.holder = (PlaylistHolder) holder;
            PlaylistFragment.this.holder.title.setText(items.get(position).getTitle());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_recycle_playlist_item, parent, false);
            return new PlaylistHolder(view);
        }

        private class PlaylistHolder extends RecyclerView.ViewHolder
        {
            TextView title;

            public PlaylistHolder(View itemView)
            {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.txvList);

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at click time because a holder is recycled across
                        // rows.
                        int position = getAdapterPosition();
                        // An empty path marks the placeholder added in onCreateView. This check
                        // keeps a bare site address from being opened.
                        if (items.get(position).getPath().equals(""))
                        {
                            Toast.makeText(activity, "就說無了，傻眼貓咪", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String url = "http://www.58b.tv" + items.get(position).getPath();
                        UrlRouter.openUrl(activity, url);
                    }
                });
            }
        }
    }
}
