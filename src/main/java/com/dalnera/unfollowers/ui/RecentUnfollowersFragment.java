/*
 * Lists users who followed the account at an earlier visit but no longer do. The first visit saves
 * the current followers as JSON together with an empty unfollowers file. Later visits read both
 * files on a background thread and drop everyone who still follows. They then store the rest as
 * the new unfollowers list and the current followers as the new snapshot, and show the list. Both
 * paths act only when App holds both the followers and following lists.
 */
package com.dalnera.unfollowers.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnera.unfollowers.App;
import com.dalnera.unfollowers.NonFollowersAdapter;
import com.dalnera.unfollowers.R;
import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.utils.FileHandling;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class RecentUnfollowersFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView startTrackingTxt;
    private TextView listEmptyTxt;
    private LinearLayout loadingLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recent_unfollowers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        startTrackingTxt = (TextView) view.findViewById(R.id.tracking_start_msg);
        listEmptyTxt = (TextView) view.findViewById(R.id.empty_msg);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The presence of the recent unfollowers file marks that tracking has started. The first
        // visit only writes the snapshot.
        if (FileHandling.isFileExists(getActivity(), FileHandling.UNFOLLOWERS_FILENAME)) {
            displayUnfollowers();

        } else {
            startTrackingUnfollowers();
        }
        return view;
    }

    private void startTrackingUnfollowers() {
        // Both cached lists are required even though only followers is saved; without them no file
        // is written, so the next visit tries to start tracking again.
        if (App.getInstance().getFollowers() != null && App.getInstance().getFollowing() != null) {
            startTrackingTxt.setVisibility(View.VISIBLE);
            String followers = new Gson().toJson(App.getInstance().getFollowers());
            String emptyList = new Gson().toJson(new ArrayList<>());
            // Followers is written before the unfollowers file, whose existence is what marks
            // tracking as started.
            FileHandling.storeToFile(getActivity(), followers, FileHandling.FOLLOWERS_FILENAME);
            FileHandling.storeToFile(getActivity(), emptyList, FileHandling.UNFOLLOWERS_FILENAME);
        }
    }

    private void displayUnfollowers() {
        if (App.getInstance().getFollowers() != null && App.getInstance().getFollowing() != null) {
            toggleProgress(true);
            new Thread(runnable).start();
        }
    }

    private void toggleProgress(final boolean toggle) {
        if (isAdded()) {
            loadingLayout.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on a plain thread started by displayUnfollowers, doing the file and JSON work off the
     * UI thread and posting only the view changes back.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String prevFollowerStr = FileHandling.readFromFile(App.context, FileHandling.FOLLOWERS_FILENAME);
            String prevRecentUnfollowers = FileHandling.readFromFile(App.context, FileHandling.UNFOLLOWERS_FILENAME);
            Type type = new TypeToken<List<User>>() {}.getType();
            List<User> prevFollowers;
            // A null read is treated as an empty list, as is done for the unfollowers file below.
            if (prevFollowerStr == null) {
                prevFollowers = new ArrayList<>();
            } else {
                prevFollowers = new Gson().fromJson(prevFollowerStr, type);
            }

            List<User> prevUnfollowers;
            if (prevRecentUnfollowers == null) {
                prevUnfollowers = new ArrayList<>();
            } else {
                prevUnfollowers = new Gson().fromJson(prevRecentUnfollowers, type);
            }

            // Merging the earlier unfollowers keeps them listed across visits until they follow
            // again.
            prevFollowers.addAll(prevUnfollowers);

            List<User> currentFollowers = App.getInstance().getFollowers();

            // removeAll depends on User equality: previous followers [A, B] plus earlier
            // unfollowers [C], minus current followers [B, C], leave [A].
            prevFollowers.removeAll(currentFollowers);
            // A LinkedHashSet drops repeats while keeping each user's first position, so [A, C, A]
            // becomes [A, C].
            List<User> withoutDuplicatesList = new ArrayList<>(new LinkedHashSet<>(prevFollowers));
            FileHandling.storeToFile(App.context, new Gson().toJson(withoutDuplicatesList), FileHandling.UNFOLLOWERS_FILENAME);
            String newFollowers = new Gson().toJson(currentFollowers);
            // The snapshot is replaced after the unfollowers file is written, so the next visit
            // compares against the current followers.
            FileHandling.storeToFile(App.context, newFollowers, FileHandling.FOLLOWERS_FILENAME);
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            toggleProgress(false);
                            // An empty result shows the empty message, and the adapter is still
                            // set.
                            if (withoutDuplicatesList.size() == 0) {
                                listEmptyTxt.setVisibility(View.VISIBLE);
                            }
                            recyclerView.setAdapter(new NonFollowersAdapter(getActivity(),
                                    withoutDuplicatesList, null));
                        }
                    }
                });
            }
        }
    };

}
