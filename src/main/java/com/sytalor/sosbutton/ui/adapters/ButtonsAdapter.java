/*
 * Shows a list of DeviceView items as RecyclerView rows, each with an avatar, name, availability
 * status, button type and an alarm blink. onCreateViewHolder inflates a row and saves the parent's
 * Context, which onBindViewHolder and startAnimation then use for strings, colors and drawables,
 * so binding needs a holder to have been created first. The animators map, keyed by recordId, and
 * each row container's tag together record which ValueAnimator blinks on which row; setButtons
 * cancels and clears them all. A tap on a row's container passes the item at the holder's current
 * position to the ButtonClickListener.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.DeviceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ButtonClickListener {
        void onButtonClick(final DeviceView deviceView);
    }

    /**
     * Called from the holder's onClick without a null check, so it must be set before any row is
     * tapped.
     */
    private ButtonClickListener listener;
    /**
     * Null until the first onCreateViewHolder call, then overwritten by each new holder's parent
     * context.
     */
    private Context context;
    private List<DeviceView> buttons;

    /**
     * Holds one blinking animator per recordId. A row's container tag points to the animator
     * drawing on it, so comparing the two tells whether a row already blinks for the item it now
     * shows.
     */
    private Map<Integer, ValueAnimator> animators = new HashMap<>();

    /**
     * Cancels every animator but leaves the entries in the map, so each caller clears the map
     * right after.
     */
    private void stopAnimations() {
        if (animators == null) return;
        for (Map.Entry<Integer, ValueAnimator> item : animators.entrySet()) {
            ValueAnimator animation = item.getValue();
            if (animation != null) animation.cancel();
        }
    }

    public ButtonsAdapter(List<DeviceView> items, ButtonClickListener listener) {
        this.buttons = items;
        this.listener = listener;
        stopAnimations();
        animators.clear();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void finalize() throws Throwable {
        stopAnimations();
        animators.clear();
        this.listener = null;
        this.context = null;
        super.finalize();
    }

    /**
     * Replaces the list without diffing. All blinks are cancelled and forgotten, then every row
     * rebinds, and a new blink starts only for items whose hasAlarm is set.
     */
    public void setButtons(List<DeviceView> items) {
        this.buttons = items;
        stopAnimations();
        animators.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads the current list directly, so a null list passed to the constructor or setButtons
        // makes this throw.
        return buttons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeviceView item = buttons.get(position);
        // The cast holds because onCreateViewHolder only ever returns ViewHolderPayment.
        ViewHolderPayment obj = (ViewHolderPayment) holder;

        try {
            final boolean isActive = item.isAvailable();
            final boolean isVirtual = item.isVirtual;
            final boolean isMainButton = item.isCurrentDevice;
            final boolean haveAlarm = item.hasAlarm;
            boolean haveDeviceName = item.displayName != null && item.displayName.length() > 0;

            obj.mName.setText(item.name);
            obj.mDeviceName.setText(item.displayName);
            obj.mStatus.setText(this.context.getString(isActive ? R.string.TEXT_STATUS_ACTIVE : R.string.TEXT_STATUS_INACTIVE));
            obj.mButtonType.setText(context.getString(isVirtual ? R.string.TEXT_BUTTON_TYPE_VIRTUAL : R.string.TEXT_BUTTON_TYPE_PHYSICAL));

            // The status text, status icon and avatar border share one color: green_100 when the
            // item is available, red_200 when not.
            obj.mStatus.setTextColor(this.context.getResources().getColor(isActive ? R.color.green_100 : R.color.red_200));
            obj.mStatusIcon.setBackgroundTintList(AppCompatResources.getColorStateList(this.context, isActive ? R.color.green_100 : R.color.red_200));


            obj.mAvatarBorder.setBackgroundTintList(AppCompatResources.getColorStateList(this.context, isActive ? R.color.green_100 : R.color.red_200));

            obj.mMainButtonTitle.setVisibility(isMainButton ? View.VISIBLE : View.GONE);
            // The device name shows only for virtual buttons with a non-empty displayName. A
            // physical button keeps it GONE even when displayName is set.
            obj.mDeviceName.setVisibility(isVirtual && haveDeviceName ? View.VISIBLE : View.GONE);
            obj.mAlarm.setVisibility(!haveAlarm ? View.GONE : View.VISIBLE);

            // circleCrop cuts the photo to a circle, and the placeholder fills the avatar while
            // the photo loads.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_user_placeholder)
                    .circleCrop();

            Glide.with(this.context)
                    .load(item.photoUrl)
                    .apply(options)
                    .into(obj.mAvatar);

            // A recycled row stops the blink of the item it showed before. startAnimation() does
            // nothing if this recordId already blinks on this row, so rebinding never stacks a
            // second blink.
            ValueAnimator rowAnimation = (ValueAnimator) obj.mContainer.getTag();
            // Example: a row that showed record 7 with an alarm is reused for record 9. Its tag
            // holds 7's animator, which differs from animators.get(9), so that animator is
            // cancelled and the background reset to white before 9 is handled.
            if (rowAnimation != null && (!haveAlarm || rowAnimation != animators.get(item.recordId))) {
                rowAnimation.cancel();
                obj.mContainer.setTag(null);
                obj.mContainer.setBackground(this.context.getDrawable(R.drawable.shadow_white));
            }
            if (haveAlarm) startAnimation(item, obj.mContainer, this.context);

        } catch (IllegalArgumentException ie) {
            // Only IllegalArgumentException is caught here; any other exception thrown while
            // binding propagates to RecyclerView.
            ie.printStackTrace();
        }

    }

    /**
     * Starts a blink only when recordId has no animator or this container's tag points to a
     * different one, so calling it twice for the same row and record changes nothing. The map
     * entry and the container tag are set together at the end, which keeps the two in step.
     */
    public void startAnimation(final DeviceView deviceView, final LinearLayout container, final Context context) {
        ValueAnimator animation = animators.get(deviceView.recordId);
        if (animation == null || container.getTag() != animation) {
            // An animator left on another row (the item moved) stops, and a new one blinks this row.
            if (animation != null) animation.cancel();
            // blink the item background between white and red while the alarm is on
            animation = ValueAnimator.ofFloat(0, 1);
            animation.addUpdateListener(animator -> {
                try {
                    // The animated value runs from 0 to 1 each cycle: the background is shadow_red
                    // while it is at most 0.5 and shadow_white above that.
                    container.setBackground(context.getDrawable(((Float) animator.getAnimatedValue()).floatValue() > 0.5 ? R.drawable.shadow_white : R.drawable.shadow_red));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // One red-then-white cycle per 1000 ms. It repeats until cancel() is called from
            // stopAnimations, onBindViewHolder or a later startAnimation.
            animation.setDuration(1000);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animation.start();
            // put replaces any older animator for this recordId, which was already cancelled
            // above.
            animators.put(deviceView.recordId, animation);
            container.setTag(animation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.button_item, parent, false);

        // Saved for binding; each new holder overwrites it with its own parent's context.
        context = parent.getContext();

        return new ViewHolderPayment(v);

    }


    public class ViewHolderPayment extends RecyclerView.ViewHolder {


        @BindView(R.id.main_container)
        LinearLayout mMainContainer;

        @BindView(R.id.container)
        LinearLayout mContainer;

        @BindView(R.id.main_button_title)
        TextView mMainButtonTitle;

        @BindView(R.id.avatar)
        ImageView mAvatar;

        @BindView(R.id.avatar_border)
        ImageView mAvatarBorder;


        @BindView(R.id.name)
        TextView mName;


        @BindView(R.id.alarm)
        TextView mAlarm;

        @BindView(R.id.button_type)
        TextView mButtonType;

        @BindView(R.id.device_name)
        TextView mDeviceName;


        @BindView(R.id.icon_status)
        ImageView mStatusIcon;

        @BindView(R.id.status)
        TextView mStatus;


        private ViewHolderPayment(View v) {
            super(v);


            // Fills the @BindView fields and the @OnClick link through
            // ButtonsAdapter$ViewHolderPayment_ViewBinding.
            ButterKnife.bind(this, v);

        }

        @OnClick({R.id.container})
        public void onClick() {

            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or before
            // the layout catches up, and the bounds check below drops such taps.
            final int position = getAdapterPosition();

            if (buttons != null && position >= 0 && position < buttons.size()) {

                DeviceView deviceView = buttons.get(position);
                listener.onButtonClick(deviceView);

            }
        }

    }


}
