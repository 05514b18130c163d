/*
 * Shows the users the account follows who do not follow it back. Lists cached in App are reused.
 * When either one is missing, both are fetched in parallel, and each fetch task stores its list in
 * App. The second successful fetch of a round starts a background comparison, whose result fills
 * the list and the activity label. The round counter and two fetched flags decide which task
 * results still count. Pull-to-refresh, the error area and the retry button restart the fetch.
 */
package com.dalnera.unfollowers.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnera.unfollowers.App;
import com.dalnera.unfollowers.MainActivity;
import com.dalnera.unfollowers.NonFollowersAdapter;
import com.dalnera.unfollowers.R;
import com.dalnera.unfollowers.interfaces.Callback;
import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NonFollowersFragment extends Fragment {


    /**
     * Assigned only when a comparison finishes, so unfollowAll and cancelMultiSelector need one to
     * have completed first.
     */
    private NonFollowersAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set on the UI thread by a successful fetch of the current round; whichever task finishes
     * second sees the other flag set and starts the comparison.
     */
    private boolean followersFetched;
    private boolean followingFetched;
    /**
     * Advanced by each fetch round. A task keeps the round it was started in and is ignored once a
     * newer round has begun.
     */
    private volatile int round;
    private TextView progressTxtFollowers;
    private TextView progressTxtFollowing;
    private Button tryAgainBtn;
    private MainActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_non_followers, container, false);
        initViews(view);
        bindViews();

        if (App.getInstance().getFollowing() == null || App.getInstance().getFollowers() == null) {
            //fetch the list
            fetchLists();
        } else {
            //just update the view
            computeNonFollowers();
        }
        return view;
    }

    private void initViews(View view) {
        // The cast requires the host to be MainActivity; the registration made here is undone in
        // onDetach.
        parentActivity = (MainActivity) getActivity();
        parentActivity.setCurrentFragment(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        ProgressBar pBar = (ProgressBar) view.findViewById(R.id.pbar);
        progressTxtFollowers = (TextView) view.findViewById(R.id.progressTxt);
        progressTxtFollowing = (TextView) view.findViewById(R.id.progressTxt2);
        tryAgainBtn = (Button) view.findViewById(R.id.bt_tryAgain);

        Utils.setProgressBarColor(pBar, ContextCompat.getColor(getActivity(),
                R.color.md_deep_orange_500));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * All three triggers start a fresh round through fetchLists.
     */
    private void bindViews() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchLists();
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchLists();
            }
        });

        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchLists();
            }
        });
    }

    /**
     * Both fetched flags are reset and a new round begins, so results from an earlier round cannot
     * trigger the computation early.
     */
    private void preLoadingViews() {
        // An empty placeholder adapter clears the old list while loading.
        recyclerView.setAdapter(new NonFollowersAdapter(getActivity(), new ArrayList<>(), NonFollowersFragment.class
                .getSimpleName()));
        App.getInstance().setLoading(true);
        round++;
        followingFetched = false;
        followersFetched = false;
        toggleError(false);
        toggleProgress(true);
        setProgressTextFollowers("");
        setProgressTextFollowing("");
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Clearing the flags on error means a task of the same round that succeeds later still cannot
     * start the comparison on its own.
     */
    private void postLoadingViews(boolean isError) {
        App.getInstance().setLoading(false);
        toggleError(isError);
        toggleProgress(false);
        swipeRefreshLayout.setRefreshing(false);
        if (isError) {
            followingFetched = false;
            followersFetched = false;
        }
    }

    /**
     * executeOnExecutor with the thread pool runs both fetches at once; plain execute would run
     * them one after the other.
     */
    private void fetchLists() {
        preLoadingViews();
        new FetchFollowers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchFollowing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reached from onCreateView with cached lists, or from the second successful fetch.
     */
    private void computeNonFollowers() {
        toggleProgress(true);
        setProgressTextFollowers("");
        setProgressTextFollowing("");
        new ComputeNonFollowersAsync().execute();
    }

    private void toggleProgress(final boolean toggle) {
        // Tasks can finish after the fragment is detached, so views are touched only while it is
        // added.
        if (isAdded()) {
            loadingLayout.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    private void toggleError(boolean toggle) {
        if (isAdded()) {
            errorLayout.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgressTextFollowers(final String txt) {
        // Progress text arrives from fetch threads, so the update is posted to the UI thread and
        // checks isAdded again there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressTxtFollowers.setText(txt);
                }
            }
        });
    }

    private void setProgressTextFollowing(final String txt) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressTxtFollowing.setText(txt);
                }
            }
        });
    }

    /**
     * Only ad-free users can unfollow in bulk; others have the selection cancelled and see the
     * premium plans dialog.
     */
    public void unfollowAll() {
        if (App.getInstance().isAdsFree()) {
            adapter.unfollowAll();
        } else {
            cancelMultiSelector();
            PremiumPlansDialog dialog = new PremiumPlansDialog(getActivity());
            dialog.show();
        }
    }

    public void cancelMultiSelector() {
        adapter.cancelMultiSelector();
    }

    class FetchFollowers extends AsyncTask<Void, Void, Boolean> {

        long userId;
        /**
         * Captured at construction on the UI thread, right after preLoadingViews advanced round.
         */
        final int taskRound = round;

        FetchFollowers() {
            // The user id is read here on the UI thread, whereas FetchFollowing reads it in the
            // background.
            this.userId = App.getInstance().getInstagramClient().getPrefs().getUserId();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<User> mFollowers = App.getInstance().getInstagramClient().getFollowers(userId, new Callback() {
                @Override
                public void onProgress(final String text) {
                    if (isAdded()) {
                        setProgressTextFollowers(text);
                    }
                }
            });
            // Only a task of the current round writes the cache, so a stale fetch cannot overwrite
            // the lists of a newer round.
            if (taskRound == round) App.getInstance().setFollowers(mFollowers);
            // A null list means failure. A task of the current round still stores it in App, so
            // the cache is cleared and the next view creation refetches.
            return mFollowers == null;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            super.onPostExecute(error);
            // Results from an older round or after detaching are dropped. An error ends loading
            // and shows the error view, and a success marks this half as done.
            if (isAdded() && taskRound == round) {
                if (error) {
                    postLoadingViews(true);
                } else {
                    followersFetched = true;
                    if (followingFetched) {
                        computeNonFollowers();
                    }
                }
            }
        }
    }

    class FetchFollowing extends AsyncTask<Void, Void, Boolean> {
        final int taskRound = round;

        @Override
        protected Boolean doInBackground(Void... params) {

            long userId = App.getInstance().getInstagramClient().getPrefs().getUserId();
            final List<User> mFollowing = App.getInstance()
                    .getInstagramClient()
                    .getFollowing(userId, new Callback() {
                        @Override
                        public void onProgress(final String text) {
                            if (isAdded()) {
                                setProgressTextFollowing(text);
                            }
                        }
                    });
            // Same round check as FetchFollowers; a null list is stored too and reported as an
            // error.
            if (taskRound == round) App.getInstance().setFollowing(mFollowing);
            return mFollowing == null;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            super.onPostExecute(error);
            if (isAdded() && taskRound == round) {
                if (error) {
                    postLoadingViews(true);
                } else {
                    followingFetched = true;
                    if (followersFetched) {
                        computeNonFollowers();
                    }
                }
            }
        }
    }

    /**
     * Collects the users in the following list who are absent from the followers list, keeping
     * following order. contains depends on User equality and scans the whole followers list for
     * each entry, so the work grows with the product of both sizes. Example: following [A, B, C]
     * and followers [B] give [A, C].
     */
    class ComputeNonFollowersAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // When either cached list is null nothing is posted, and the loading view shown by
            // computeNonFollowers stays visible.
            if (App.getInstance().getFollowing() != null && App.getInstance().getFollowers() != null) {
                List<User> mFollowing = App.getInstance().getFollowing();
                List<User> mFollowers = App.getInstance().getFollowers();
                final List<User> mNonFollowers = new ArrayList<>();
                for (int i = 0; i < mFollowing.size(); i++) {
                    // Checked for each item so the scan stops once the fragment is detached.
                    if (!isAdded()) {
                        return null;
                    }
                    User user = mFollowing.get(i);
                    if (!mFollowers.contains(user)) {
                        mNonFollowers.add(user);
                    }
                }

                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                // Ends loading without error, then installs the adapter used by
                                // unfollowAll and cancelMultiSelector and shows the count as the
                                // activity label.
                                postLoadingViews(false);
                                adapter = new NonFollowersAdapter(getActivity(), mNonFollowers, NonFollowersFragment
                                        .class.getSimpleName());
                                recyclerView.setAdapter(adapter);
                                parentActivity.setLabelText(mNonFollowers.size() + "");
                            }
                        }
                    });
                }


            }
            return null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration from initViews.
        parentActivity.setCurrentFragment(null);
    }
}
