/*
 * Lists user profile documents, showing each user's name, comment and a generated letter avatar,
 * which a downloaded avatar replaces when one exists in Firebase Storage. Every row except the
 * first shows a badge, and an optional action button reports the profile to the ItemClickListener.
 * The constructor reads the signed-in user's id, so a user must be signed in when the adapter is
 * built.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.talmelio.bongcrossword.widget.component.CircleImageView;
import com.talmelio.v2.widget.UserRateView;

import app.res.ids.ViewIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;

import app.puzzle.UserProfile;
import app.puzzle.util.PuzzleKeys;

import bangla.text.AvatarGenerator;

import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter
        extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private final String currentUserId;
    private List<DocumentSnapshot> items = new ArrayList();
    private boolean showActions;
    private ItemClickListener listener;

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView commentText;
        public CircleImageView avatarView;
        public View actionButton;
        public UserRateView rateView;
        public View badgeView;

        public UserViewHolder(UserRateView userRateView) {
            super(userRateView);
            rateView = userRateView;
            nameText = (TextView) rateView.findViewById(ViewIds.userNameText);
            commentText = (TextView) rateView.findViewById(ViewIds.userCommentText);
            avatarView = (CircleImageView) rateView.findViewById(ViewIds.userAvatarImage);
            actionButton = rateView.findViewById(ViewIds.userActionButton);
            badgeView = rateView.findViewById(ViewIds.userBadgeView);
        }
    }

    public UserAdapter(List<DocumentSnapshot> items, boolean showActions, ItemClickListener listener) {
        this.items = items;
        this.showActions = showActions;
        this.listener = listener;
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public void bindUser(final UserViewHolder holder, final int position) {
        final DocumentSnapshot snapshot = items.get(position);
        final UserProfile user = snapshot.toObject(UserProfile.class);
        holder.nameText.setText(user.getfName() + " " + user.getlName());
        holder.commentText.setText(user.getComment());
        // The placeholder avatar is drawn from the first letter of the first name, so a profile
        // needs a non-empty first name.
        Bitmap avatar = AvatarGenerator.createAvatar(user.getfName().substring(0, 1),
                holder.rateView.getContext(), 96, 0xFF212121);
        holder.avatarView.setImageBitmap(avatar);
        // Tags the image view with this row's document id before the download starts, so a later
        // check can tell whether the holder was rebound in the meantime.
        holder.avatarView.setTag(ViewIds.userAvatarImage, snapshot.getId());
        // Load user avatar if available
        String avatarPath = PuzzleKeys.getBasePath(holder.rateView.getContext())
                + "/" + holder.rateView.getContext().getString(StringRes.userFolderPrefix)
                + snapshot.getId() + "/"
                + holder.rateView.getContext().getString(StringRes.avatarFileName);
        // The path is the base path, a slash, the folder prefix joined to the document id, a slash
        // and the avatar file name.
        FirebaseStorage.getInstance()
                .getReference(avatarPath).getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                    public void loadAvatar(Uri uri) {
                        // The download finishes later; if the holder now shows another user, its
                        // tag differs and the image is skipped, so an avatar is not put on the
                        // wrong row.
                        if (snapshot.getId().equals(holder.avatarView.getTag(ViewIds.userAvatarImage)))
                            Glide.with(holder.rateView.getContext()).load(uri).into(holder.avatarView);
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        loadAvatar(uri);
                    }
                });

        // When showActions is false, the button's visibility is not changed here and stays as the
        // layout set it.
        if (showActions) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // The listener may be null, in which case taps do nothing.
                    if (listener != null)
                        listener.onItemClick(user, holder.actionButton);
                }
            });
        }
        // Position 0 hides the badge and every later position shows it; both cases are set because
        // holders are reused.
        if (position > 0) {
            holder.badgeView.setVisibility(
                    View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a UserRateView, because the holder keeps it as its rate
        // view.
        UserRateView view = (UserRateView) LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.itemUserRate, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindUser(holder, position);
    }
}
