/*
 * Shows the account's buttons in a swipe-to-refresh list and sends taps on to other screens. The
 * injected ButtonListPresenter is bound in onViewCreated and answers through showItems, showItem
 * and setBusy, and onResume asks it to reload each time the screen returns. showItems builds the
 * adapter on the first delivery and reuses it afterwards, then updateEmptyState chooses between
 * the list and the empty placeholder. Tapping an item opens its details screen, and the plus
 * button opens a type dialog whose answer picks either the edit screen or the code generation
 * screen.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.presentation.ButtonListPresenter;
import com.sytalor.sosbutton.view.ItemsListView;
import com.sytalor.sosbutton.ui.adapters.ButtonsAdapter;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;

import java.util.List;

public class ButtonsFragment extends BaseFragment
    implements ItemsListView, ButtonsAdapter.ButtonClickListener {
    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    @BindView(R.id.recycler)
    RecyclerView mButtonsRecycler;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.plus)
    LinearLayout mPlusButton;

    @BindView(R.id.empty_content)
    LinearLayout mEmptyContentContainer;

    @BindView(R.id.empty_content_title)
    TextView mEmptyContentTitle;

    @BindView(R.id.empty_content_subtitle)
    TextView mEmptyContentSubitle;

    /**
     * Filled by the injection in onCreate; onViewCreated and onResume call it without a null
     * check, so injection must have run first.
     */
    ButtonListPresenter mPresenter;

    /**
     * Null means the next showItems call builds a new adapter through setupAdapter; setupRecycler
     * and onDestroy reset it to null.
     */
    private ButtonsAdapter mAdapter;

    private void openAddButton() {
        // Passes -1 as the button id, the same value EditButtonFragment falls back to when it gets
        // no id, and false as the virtual flag.
        EditButtonFragment fragment = EditButtonFragment.newInstance(-1, false);
        replaceWithFragment(fragment);
    }

    private void openGenerateCode() {
        GenerateCodeFragment fragment = GenerateCodeFragment.newInstance();
        replaceWithFragment(fragment);
    }

    private void setupRecycler() {
        // A pull calls refreshData(true, false); the spinner is stopped again by showItems or by
        // setBusy(false).
        mRefreshLayout.setOnRefreshListener(() -> {
            refreshButtons();
        });

        mButtonsRecycler.setLayoutManager(
            new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Drops any adapter left from an earlier view, so the first showItems after a new view
        // goes through setupAdapter and attaches a fresh adapter to this RecyclerView.
        if (mAdapter != null) mAdapter.setListener(null);
        if (mButtonsRecycler != null) mButtonsRecycler.setAdapter(null);
        mAdapter = null;
    }

    private void refreshButtons() {
        mPresenter.refreshData(true, false);
    }

    private void onButtonTypeChosen(String type) {
        // Only the exact string "physical" opens the edit screen; null or any other value goes to
        // code generation.
        if (type == null || !type.equals("physical")) {
            openGenerateCode();
            return;
        }
        openAddButton();
    }

    public static ButtonsFragment newInstance() {
        return new ButtonsFragment();
    }

    private void setupAdapter(List<DeviceView> buttons) {
        mAdapter = new ButtonsAdapter(buttons, this);
        LinearLayoutManager linearLayoutManager =
            new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mButtonsRecycler.setLayoutManager(linearLayoutManager);
        mButtonsRecycler.setAdapter(mAdapter);
    }

    private void updateEmptyState() {
        // Until the presenter reports a finished load the list counts as non-empty. For example,
        // isLoaded false gives a visible list, while isLoaded true with hasItems false hides the
        // list and shows the placeholder.
        boolean hasButtons =
            !mPresenter.isLoaded() || mPresenter.hasItems();
        mButtonsRecycler.setVisibility(hasButtons ? View.VISIBLE : View.GONE);
        mEmptyContentContainer.setVisibility(hasButtons ? View.GONE : View.VISIBLE);
        mEmptyContentTitle.setText(R.string.BUTTONS_NO_BUTTONS);
        mEmptyContentSubitle.setText(R.string.BUTTONS_NO_BUTTONS_ADD_BUTTON);
    }

    @Override
    public void onButtonClick(DeviceView button) {
        // Only the tapped item's recordId is handed to the details screen.
        ButtonsDetailsFragment fragment = ButtonsDetailsFragment.newInstance(button.recordId);
        replaceWithFragment(fragment);
    }

    @Override
    public void showItem(AccountSummary summary) {
        // The summary itself is not displayed here; it only triggers a new empty-state check.
        updateEmptyState();
    }

    /**
     * BaseFragment reads its dialog state through this hook; the presenter keeps it, and
     * onStateShown writes the shown state back through setCurrent.
     */
    @Override
    protected Dimensions getDialogState() {
        return mPresenter.getCurrent();
    }

    @Override
    public void setBusy(boolean busy) {
        mRefreshLayout.setRefreshing(busy);
    }

    @Override
    protected Dimensions getContentState() {
        return mPresenter.getFirstItem();
    }

    @Override
    protected View createContentView(Dimensions dimensions) {
        // Only a Dimensions whose id equals 11 maps to a view, the plus button; every other id
        // returns null.
        if (dimensions.id != 11) {
            return null;
        }
        return mPlusButton;
    }

    @Override
    public String getFragmentTag() {
        return ButtonsFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentComponent().injectButtonsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter and clears the adapter's listener so neither keeps a reference
        // back to this destroyed fragment.
        if (mPresenter != null) mPresenter.detach();
        if (mAdapter != null) mAdapter.setListener(null);
        if (mButtonsRecycler != null) mButtonsRecycler.setAdapter(null);
        mAdapter = null;
        super.onDestroy();
    }

    @OnClick(R.id.plus)
    public void onPlusClicked() {
        // Returns early when BaseFragment's isClickAllowed returns false.
        if (!isClickAllowed()) return;
        ChooseButtonTypeDialog dialog = ChooseButtonTypeDialog.newInstance();
        dialog.setListener((type) -> {
            onButtonTypeChosen(type);
        });
        showDialogFragment(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the presenter each time the fragment resumes, then reapplies the base state
        // and the empty view.
        mPresenter.refresh();
        refreshState();
        updateEmptyState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The view is attached before logScreenView, so the presenter has a view to work with when it
        // runs.
        mPresenter.bind(this);
        mPresenter.logScreenView(getActivity(), ButtonsFragment.class.getSimpleName());
        mHeaderTitle.setText(R.string.TEXT_TAB_BUTTON);

        // Runs after ButterKnife.bind because it uses the bound refresh layout and RecyclerView.
        setupRecycler();
    }

    @Override
    protected void onErrorCode(int errorCode) {
        // Error codes from BaseFragment are passed unchanged to the presenter's removeItem.
        mPresenter.removeItem(errorCode);
    }

    @Override
    protected void onStateShown(Dimensions dimensions) {
        mPresenter.setCurrent(dimensions);
    }

    @Override
    public void showItems(List<DeviceView> buttons) {
        // The first delivery builds the adapter, and later ones only swap its list. The refresh
        // spinner is stopped here as well as through setBusy.
        if (mAdapter == null) {
            setupAdapter(buttons);
        } else {
            mAdapter.setButtons(buttons);
        }
        mRefreshLayout.setRefreshing(false);
        updateEmptyState();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
