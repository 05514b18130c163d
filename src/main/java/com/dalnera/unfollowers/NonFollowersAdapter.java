/*
 * Binds a list of users to rows showing name, username, profile picture and an unfollow button
 * that is visible only for users still in the app's following list. Tapping the button unfollows
 * that one user through the client's callback, then removes the user from this adapter's list and
 * the global following list and refreshes the count label. When built for NonFollowersFragment,
 * tapping a row starts multi-select mode, capped at the activity's maximum. unfollowAll then runs
 * UnfollowAll, which unfollows the chosen users one by one in the background. The Context must be
 * a MainActivity, since many calls cast to it.
 */
package com.dalnera.unfollowers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dalnera.unfollowers.ipa.object.Response;
import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.ipa.p016a.UnfollowCallback;
import com.dalnera.unfollowers.ipa.p017b.SharedPreferenceUtils;
import com.dalnera.unfollowers.ui.NonFollowersFragment;
import com.dalnera.unfollowers.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NonFollowersAdapter extends RecyclerView.Adapter<NonFollowersAdapter.ViewHolder>{
	private List<User> mUserList;
	private Context mContext;
	public MultiSelector mMultiSelector;
	/**
	 * Number of selected rows, kept next to the selector so the cap can be checked before a
	 * selection changes. It is reset to zero by cancelMultiSelector and after a mass unfollow.
	 */
	private int mSelectedCount;
	private SharedPreferenceUtils mPrefs;
	/**
	 * Counts single-unfollow presses for the life of this adapter and drives the feedback and ad
	 * cadence in unfollow.
	 */
	private int mUnfollowPressedCount;
	private String fromClass;
	/**
	 * Shared by single and mass unfollow, so only the dialog started last is the one dismissed.
	 */
	private ProgressDialog mDialog;

	public NonFollowersAdapter(Context mContext, List<User> userList, String fromClass) {
		this.mUserList = userList;
		this.mContext = mContext;
		mMultiSelector = new MultiSelector();
		mPrefs = new SharedPreferenceUtils(mContext);
		this.fromClass = fromClass;
	}
	/**
	 * Lets callbacks that arrive after the activity is gone skip their UI work.
	 */
	private boolean isAlive(){
		return ((MainActivity) mContext).isAlive();
	}

	class ViewHolder extends SwappingHolder implements View.OnClickListener {
		ImageView image;
		TextView fullname;
		TextView username;
		ImageView action;

		public ViewHolder(View itemView) {
			super(itemView, NonFollowersAdapter.this.mMultiSelector);
			image = (ImageView) itemView.findViewById(R.id.iv_userpic);
			action = (ImageView) itemView.findViewById(R.id.action);
			fullname = (TextView) itemView.findViewById(R.id.tv_fullname);
			username = (TextView) itemView.findViewById(R.id.tv_username);

			// Only the non-followers screen makes rows clickable; on other screens a row tap does
			// nothing and there is no multi-select.
			if(fromClass != null && fromClass.equals(NonFollowersFragment.class.getSimpleName())) {
				itemView.setClickable(true);
				itemView.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// The first tap turns selection mode on and swaps the navigation view for the
			// mass-unfollow bar, so that same tap also selects the row.
			if(!mMultiSelector.isSelectable()) {
				mMultiSelector.setSelectable(true);
				((MainActivity) mContext).toggleNavigationViewVisibility(false);
				((MainActivity) mContext).toggleMassUnfollowLayout(true);
			}

			int maxCount = ((MainActivity) mContext).getMassUnfollowCountMax();

			boolean isSelected = mMultiSelector.isSelected(getAdapterPosition(), getItemId());

			if(isSelected)
				mSelectedCount--;
			else
				mSelectedCount++;

			// The count changes first and is checked afterwards. With a maximum of 50 and 50
			// already selected, a 51st tap raises the count to 51, it is pulled back to 50, and
			// the row stays unselected. Deselecting only lowers the count, so it never hits the
			// cap.
			if(mSelectedCount > maxCount) {
				mSelectedCount = maxCount;
				Utils.displayToast(mContext, "You can only unfollow " + maxCount + " peoples at a time.");
			} else {
				mMultiSelector.setSelected(this, !isSelected);
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final User user = mUserList.get(position);
		holder.username.setText(user.getUsername());
		holder.fullname.setText(user.getFull_name());
		Picasso.with(App.context)
				.load(user.getProfile_pic_url())
				.placeholder(R.mipmap.no_profile_pic)
				.resize(
						App.context.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen),
						App.context.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen))
				.centerCrop()
				.into(holder.image);

		// The picture opens the user's profile, while the action icon unfollows this user at once,
		// whether or not selection mode is on.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfileOnInstagram(user.getUsername());
			}
		});

		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unfollow(user, position);
			}
		});

		/* Showing or hiding unfollow button depending on user's following status */
		if(App.getInstance().getFollowing().contains(user)) {
			holder.action.setVisibility(View.VISIBLE);
		} else {
			holder.action.setVisibility(View.GONE);
		}
	}

	private void unfollow(User user, int pos){
		mUnfollowPressedCount++;

		/* Show rate app dialog on every 32nd unfollow press */
		if(mUnfollowPressedCount % 32 == 0 && mPrefs.showFeedback()) {
			showFeedbackDialog();
		} else {
			/* Displaying ads on every 16th unfollow press */
			if(mUnfollowPressedCount % 16 == 0) {
				showAd();
				unfollowAsync(user, pos);
			} else {
				unfollowAsync(user, pos);
			}
		}
	}

	private void showAd() {
		((MainActivity) mContext).showAd();
	}

	private void unfollowAsync(final User user, final int pos) {
		// The progress dialog is dismissed in the callback, and only when the activity is still
		// alive.
		mDialog = ProgressDialog.show(mContext, null, "Unfollowing user...", true);

		App.getInstance().getInstagramClient().unfollow((MainActivity) mContext, user.getPk(), new UnfollowCallback() {
			@Override
			public void onResult(Response response) {
				if(isAlive()) {
					// Success needs a non-null response whose status is exactly "ok". Anything
					// else logs an error event and shows a toast, and both lists stay unchanged.
					if (response != null && response.getStatus().equals("ok")) {
						// The position captured at bind time is checked against the current size,
						// because earlier removals may have shrunk the list.
						if (pos >= 0 && pos < mUserList.size())
							mUserList.remove(pos);

						App.getInstance().getFollowing().remove(user);

						Answers.getInstance().logCustom(new CustomEvent("Unfollowed"));
						showLabelText(mUserList.size());
						// A full refresh rebinds every row, which renews the positions captured by
						// the click listeners.
						notifyDataSetChanged();
					} else {
						Answers.getInstance().logCustom(new CustomEvent("Unfollow Error"));
						Toast.makeText(mContext, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
					}

					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
				}
			}
		});
	}

	private void showLabelText(int text){
		// Only the non-followers screen updates the activity's count label.
		if(fromClass != null && fromClass.equals(NonFollowersFragment.class.getSimpleName())) {
			((MainActivity) mContext).setLabelText("" + text);
		}
	}

	private void showFeedbackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog can't be cancelled with back. Sure stops future prompts through preferences
		// and opens the store; Cancel only closes it, so the prompt can return on a later 32nd
		// press.
		builder.setMessage(mContext.getString(R.string.feedback_txt)).setCancelable(false)
				.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mPrefs.neverShowFeedback();
						rateUs();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void rateUs() {
		String appPackageName = App.getInstance().getApplicationInfo().packageName;
		// The store app's scheme is tried first, with the web page as a fallback when no activity
		// handles it.
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	public void openUserProfileOnInstagram(String username){
		Uri uri = Uri.parse("http://dalnera.com/_u/" + username);
		Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);

		// The intent is pinned to one package; if that package isn't installed, startActivity
		// throws and the web profile opens instead.
		profileIntent.setPackage("com.dalnera.android");

		try {
			mContext.startActivity(profileIntent);
		} catch (ActivityNotFoundException e) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://dalnera.com/" + username)));
		}
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return (mUserList != null ? mUserList.size() : 0);
	}

	public void cancelMultiSelector() {
		// Undoes everything the first row tap set up: selections, the count, and the swapped
		// layouts.
		mMultiSelector.clearSelections();
		mMultiSelector.setSelectable(false);
		mSelectedCount = 0;
		((MainActivity) mContext).toggleNavigationViewVisibility(true);
		((MainActivity) mContext).toggleMassUnfollowLayout(false);
	}

	/* Unfollow mass users */
	public void unfollowAll() {
		// Positions are read before cancelMultiSelector clears the selections; with nothing
		// selected, the mode is just closed.
		List<Integer> selectedPositions = mMultiSelector.getSelectedPositions();

		if(selectedPositions != null && selectedPositions.size() != 0) {
			cancelMultiSelector();

			/* Call asynctask */
			new UnfollowAll().execute(selectedPositions);
		} else {
			cancelMultiSelector();
		}
	}

	class UnfollowAll extends AsyncTask<List<Integer>, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mContext, null, "Unfollowing user...", true);
		}

		@Override
		protected Void doInBackground(List<Integer>... selectedPos) {
			List<User> unfollowedUsers = new ArrayList<User>();

			// Each user gets one blocking request, in selection order, and the loop stops at the
			// first failure. For positions 3, 7 and 9 with 7 failing, only the user at 3 is
			// removed. The list isn't changed during the loop, so positions still match it.
			for(Integer pos : selectedPos[0]) {
				User user = mUserList.get(pos);
				Response response = App.getInstance().getInstagramClient().unfollow(user.getPk());

				if (response == null || !response.getStatus().equals("ok")) {
					((MainActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.displayToast(mContext, "Something went wrong. Try again.");
						}
					});
					break;
				} else{
					unfollowedUsers.add(user);
				}
			}

			// The lists are changed on the UI thread, which reads them, and the list redrawn at once.
			((MainActivity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mUserList.removeAll(unfollowedUsers);
					App.getInstance().getFollowing().removeAll(unfollowedUsers);
					notifyDataSetChanged();
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The label, the count and the dialog are only touched while the activity is alive.
			if(isAlive()) {
				notifyDataSetChanged();
				showLabelText(mUserList.size());

				mSelectedCount = 0;
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	}
}
