/*
 * Lists the bills saved as favorites and lets the user edit one bill ID through a dialog.
 * loadBills reads the bill favorites from the Room database on a high-priority background task and
 * binds a new FavoriteAdapter on the main thread. It runs when the view is created and again after
 * each edit. Scrolling reports its direction to an optional ToggleCallback, and the add button is
 * kept hidden.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FavoriteAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class CardFavoriteBillsFragment extends BaseFragment {

	private ListView billListView;

	/**
	 * Builds the adapter off the main thread. It sets the adapter on the ListView only inside
	 * Tasks.runOnMainThread, because Android views may only be changed on the main thread.
	 */
	public void loadBills() {
		Tasks.submitHigh(new PriorityTask() {

			private void showAdapter(FavoriteAdapter favoriteAdapter) {
				billListView.setAdapter(favoriteAdapter);
			}

			@Override
			public void run() {
				List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
				final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getActivity(), R.layout.row_favourite, list);
				Tasks.runOnMainThread(getActivity(), () -> showAdapter(favoriteAdapter));
			}
		});
	}

	private FloatingActionButton addButton;
	/**
	 * Optional; while it is null, scroll direction changes are ignored.
	 */
	private ToggleCallback visibilityListener;

	public void setVisibilityListener(ToggleCallback l) {
		visibilityListener = l;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_service_favorites_bill, container, false);

		hideMenuButtons();
		addButton = (FloatingActionButton) view.findViewById(R.id.fab);
		addButton.hide();


		billListView = (ListView) view.findViewById(R.id.listview);

		// A row tap reuses the add-card dialog. The name field is hidden, and the number field
		// becomes a numeric bill ID field limited to 13 characters and prefilled with the tapped
		// favorite's number.
		billListView.setOnItemClickListener((parent, view1, position, id) -> {
			FavoriteRoom bill = (FavoriteRoom) parent.getItemAtPosition(position);
			final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);

			SinaTextView deleteTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
			deleteTitle.setText(getString(R.string.add_bill_title));

			final SinaEditTextView cardNumber = (SinaEditTextView) dialog.findViewById(R.id.card_number);
			cardNumber.setIcon(R.drawable.billid);
			cardNumber.applyIconStyle(getContext(), R.color.iconColor1);
			cardNumber.setHint(getString(R.string.billid));
			cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
			cardNumber.setMax(13);
			cardNumber.setText(bill.getNumber());

			SinaEditTextView cardName = (SinaEditTextView) dialog.findViewById(R.id.card_name);
			cardName.setVisibility(View.GONE);

			SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
			yes.setText(getString(R.string.confirm));
			yes.setIcon(R.drawable.confirm);
			yes.tintIcon(getContext(), R.color.iconColorWhite);
			yes.setOnClickListener(view2 -> {

				// Null text returns silently, without an error and without dismissing the dialog.
				if (cardNumber.getText() == null) {
					return;
				}

				if (cardNumber.getText().length() <= 0) {
					cardNumber.setError(getString(R.string.error_empty));
					return;
				}
				// IDs shorter than 13 characters are padded by AppUtils.padToLength13 and written
				// back into the field before validation. The validity check and the saved record
				// therefore both use the padded value.
				if (cardNumber.getText().length() < 13) {
					cardNumber.setText(AppUtils.padToLength13(cardNumber.getText()));
				}
				if (!AppUtils.isBillIdValid(cardNumber.getText())) {
					cardNumber.setError(getString(R.string.error_billId));
					return;
				}

				// The type name comes from AppUtils.getBillTypeName applied to the final number.
				// The third argument is null.
				FavoriteRoom favoriteRoom = new FavoriteRoom(
						cardNumber.getText(),
						AppUtils.getBillTypeName(cardNumber.getText(), getActivity()),
						null, FavoriteRoom.Type.BILL.name()
				);

				// The edited bill replaces the selected favorite
				HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(bill);
				HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);

				// Reloading rebuilds the adapter so the list shows the deleted and inserted rows.
				AppUtils.dismissDialog(getActivity());
				loadBills();
			});
		});

		billListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Belongs to this listener only and starts at 0. It holds the first visible row index
			// from the previous callback.
			private int previousFirstVisibleItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the first visible index rises, for example from 3 to 5, the list has
				// scrolled down and onDisable is called. A falling index calls onEnable, and an
				// unchanged index calls neither.
				if (previousFirstVisibleItem < firstVisibleItem) {
					if (visibilityListener != null)
						visibilityListener.onDisable();
				}
				if (previousFirstVisibleItem > firstVisibleItem) {
					if (visibilityListener != null)
						visibilityListener.onEnable();
				}
				previousFirstVisibleItem = firstVisibleItem;
			}
		});

		// Both indicators stay hidden; the rows appear once loadBills finishes.
		view.findViewById(R.id.no_data).setVisibility(View.GONE);
		view.findViewById(R.id.progressbar).setVisibility(View.GONE);

		loadBills();
		return view;
	}
}
