/*
 * Lists saved payment cards, marks the default one, and offers a pay button on it and a delete
 * button on the others. onCreateViewHolder saves the parent's Context for the drawables and
 * strings used in onBindViewHolder. A single amount string, shared by all rows, fills the default
 * card's pay text. setCards swaps the list and the amount together and rebinds every row. Taps on
 * a row's status, pay or delete view reach the CardActionListener; status and delete pass the card
 * at the holder's current position.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.PaymentCardInfo;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CardActionListener {

        void onCardClick(final PaymentCardInfo cardInfo);

        void onDeleteCardClick(final PaymentCardInfo cardInfo);

        void onAutoPayClick();

    }

    /**
     * Called on every tap without a null check.
     */
    private CardActionListener listener;
    private Context context;
    private List<PaymentCardInfo> cards;
    /**
     * Shown exactly as given, with no parsing or formatting.
     */
    private String amount;

    public CardsAdapter(List<PaymentCardInfo> cards, String amount, CardActionListener listener) {
        this.amount = amount;
        this.cards = cards;
        this.listener = listener;
    }


    /**
     * Every row is redrawn because the amount appears in a row's pay text and the list may differ
     * entirely.
     */
    public void setCards(List<PaymentCardInfo> cards, String amount) {
        this.amount = amount;
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        this.listener = null;
        this.context = null;
        super.finalize();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentCardInfo cardInfo = cards.get(position);
        ViewHolderPayment obj = (ViewHolderPayment) holder;

        try {

            // isDefault drives each choice below: the default card gets a green border, a checked
            // box, the pay button and the title, and every other card gets a white shadow, an
            // unchecked box and the delete button.
            obj.mContainer.setBackground(this.context.getDrawable(cardInfo.isDefault ? R.drawable.btn_round_shadow_green_border : R.drawable.shadow_white));

            obj.mCardPan.setText(cardInfo.cardPan);
            obj.mStatusIcon.setBackground(this.context.getDrawable(cardInfo.isDefault ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked));

            obj.mPayButton.setVisibility(cardInfo.isDefault ? View.VISIBLE : View.GONE);
            obj.mDeleteButton.setVisibility(cardInfo.isDefault ? View.GONE : View.VISIBLE);

            obj.mDefaultTitle.setVisibility(!cardInfo.isDefault ? View.GONE : View.VISIBLE);

            // Builds two lines: the BUTTON_AUTO_PAY string, then amount and the TEXT_UAH string
            // joined by a non-breaking space so they never wrap apart. For example, amount 150
            // gives a second line of 150 followed by the currency text. The text is set on every
            // row, including rows where the pay button is hidden.
            obj.mPayText.setText(
                    context.getString(R.string.BUTTON_AUTO_PAY) +
                            "\n" +
                            amount + "\u00a0" + context.getString(R.string.TEXT_UAH)
            );

        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_item, parent, false);

        context = parent.getContext();

        return new ViewHolderPayment(v);

    }


    public class ViewHolderPayment extends RecyclerView.ViewHolder {


        @BindView(R.id.container)
        LinearLayout mContainer;

        @BindView(R.id.card_pan)
        TextView mCardPan;

        @BindView(R.id.icon_status)
        ImageView mStatusIcon;

        @BindView(R.id.delete)
        LinearLayout mDeleteButton;

        @BindView(R.id.pay)
        LinearLayout mPayButton;

        @BindView(R.id.card_default)
        TextView mDefaultTitle;

        @BindView(R.id.pay_text)
        TextView mPayText;

        private ViewHolderPayment(View v) {
            super(v);

            ButterKnife.bind(this, v);

        }

        @OnClick({R.id.status})
        public void onClick() {

            // Position is NO_POSITION (-1) while the row leaves the list, so the bounds check
            // drops such taps.
            final int position = getAdapterPosition();

            if (cards != null && position >= 0 && position < cards.size()) {

                PaymentCardInfo cardInfo = cards.get(position);
                listener.onCardClick(cardInfo);

            }
        }

        @OnClick({R.id.pay})
        public void onPayClick() {

            // No position is read because the listener receives no card; the pay button is visible
            // only on the default card.
            listener.onAutoPayClick();

        }

        @OnClick({R.id.delete})
        public void onDeleteClick() {

            final int position = getAdapterPosition();

            // Uses the same bounds check as onClick, so a tap on a row being removed is ignored.
            if (cards != null && position >= 0 && position < cards.size()) {

                PaymentCardInfo cardInfo = cards.get(position);
                listener.onDeleteCardClick(cardInfo);

            }
        }

    }


}
