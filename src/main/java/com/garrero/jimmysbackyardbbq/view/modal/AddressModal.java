/*
 * Shows an address form inside the shared modal frame, filled from a mutable address model and
 * written back to that model on confirm. The caller sets the address, the delete flag and the
 * ready callback before the dialog is created. onCreateDialog then builds the buttons, inflates
 * the form, fills the fields, and picks the state list and hints by the restaurant's country. Once
 * the layout module is ready, it registers the fields for validation. Server validation results
 * come in through onValidationError, which marks each failing field.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNBaseAddressMutable;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.extension.CNAutoCompleteTextView;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;

/**
 * A modal dialog for handling address information
 */
public class AddressModal extends BaseModal implements TransportOnTaskCompleted.TransportValidationHandler {
	// the original model object
	private CNBaseAddressMutable address;
	// boolean as to whether or not this is a delete modal
	private boolean isDelete = false;

	// form fields
	private CNEditText addressView;
	private CNEditText addressView2;
	private CNEditText cityView;
	private CNEditText zipView;
	private CNAutoCompleteTextView stateView;

	// notify modal is ready
	private SimpleCallback onReadyCallback;

	public SimpleCallback getOnReadyCallback() {
		return onReadyCallback;
	}

	public void setOnReadyCallback(SimpleCallback onReadyCallback) {
		this.onReadyCallback = onReadyCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null address is replaced by an empty model, so filling the fields and onConfirm never
		// dereference null; a model passed to setAddress after this point is not shown.
		if (address == null) address = new CNBaseAddressMutable();
		// The base class builds the frame and assigns content and buttons, which setYesNoButtons
		// and the inflate below both need, so this call must come first.
		Dialog dialog = super.onCreateDialog(savedInstanceState);


		if (!isDelete)
			setYesNoButtons(getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel));
		else
			setYesNoButtons(getResources().getString(R.string.modal_yes), getResources().getString(R.string.modal_cancel));

		// inflate the address form into the content area
		getActivity().getLayoutInflater().inflate(R.layout.modal_address_form, content);

		// Replaces the base class's default error title with this form's own text.
		titleErrorText = getResources().getString(R.string.modal_a_error);

		// get fields
		addressView = (CNEditText) content.findViewById(R.id.ma_address);
		addressView2 = (CNEditText) content.findViewById(R.id.ma_address_line2);
		cityView = (CNEditText) content.findViewById(R.id.ma_city);
		stateView = (CNAutoCompleteTextView) content.findViewById(R.id.ma_state);
		zipView = (CNEditText) content.findViewById(R.id.ma_zip);

		// disable keyboard editing
		addressView.setKeyListener(null);
		// With the line above, clearing key listeners stops typing into these four fields; the
		// second address line keeps its listener and stays editable.
		cityView.setKeyListener(null);
		stateView.setKeyListener(null);
		zipView.setKeyListener(null);

		addressView.setText(address.getStreetAddress1());
		addressView2.setText(address.getStreetAddress2());
		cityView.setText(address.getCity());
		stateView.setText(address.getState());
		zipView.setText(address.getZip());

		// Only USA and CAN are handled; for any other country the state field gets no adapter and
		// keeps the layout's hints.
		setCountry(GarreRoApplication.getRestaurantCountry());

		if (isDelete)
		{
			addressView.setEnabled(false);
			addressView2.setEnabled(false);
			cityView.setEnabled(false);
			stateView.setEnabled(false);
			zipView.setEnabled(false);
		}

		// Sizing waits until the layout module is ready, because field sizes are ratios of its
		// measured height. Four fields go through prepareField and count as required, so an empty
		// one disables the confirm button; the second line is only laid out and may stay empty.
		getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				prepareField(addressView, true);
				layoutField(addressView2);
				prepareField(cityView, true);
				prepareField(stateView, true);
				prepareField(zipView, true);
			}
		});

		// Runs synchronously during creation, which can be before the layout callback above has
		// fired.
		if (onReadyCallback != null)
			onReadyCallback.call();

		return dialog;
	}

	private void setCountry(ConfigKeys.Country country)
	{
		if (country.equals(ConfigKeys.Country.USA))
		{
			setUSStates();
			zipView.setHint(R.string.modal_a_zipcode);
			stateView.setHint(R.string.modal_a_state);
		}
		else if (country.equals(ConfigKeys.Country.CAN))
		{
			setCanadianProvinces();
			zipView.setHint(R.string.modal_a_postalcode);
			stateView.setHint(R.string.modal_a_province);
		}
	}

	// set the states adapter for the auto complete text view
	private void setUSStates() {
		// Entries come from a string array resource; each entry and drop-down row uses the form
		// spinner item layouts.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.modal_a_states, R.layout.modal_form_spinner_item);
		adapter.setDropDownViewResource(R.layout.modal_form_spinner_item_dropdown);
		stateView.setAdapter(adapter);
	}

	// set the canadian provinces
	private void setCanadianProvinces()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.modal_a_provinces, R.layout.modal_form_spinner_item);
		adapter.setDropDownViewResource(R.layout.modal_form_spinner_item_dropdown);
		stateView.setAdapter(adapter);
	}

	@Override
	protected void onConfirm() {
		// update model object
		address.setAddressLine1(addressView.getText().toString().trim());
		// Values are trimmed, so whitespace-only input is stored as an empty string.
		address.setAddressLine2(addressView2.getText().toString().trim());
		address.setCity(cityView.getText().toString().trim());
		address.setState(stateView.getText().toString().trim());
		address.setZip(zipView.getText().toString().trim());

		// This override neither calls super nor dismisses the dialog, so the dialog stays open
		// after confirm.
		if (onConfirmListener != null)
			onConfirmListener.onConfirm();
	}


	/**
	 * Set the address has an error
	 */
	public void setAddressError()
	{
		addressView.showError();
	}

	/**
	 * Set the address2 has an error
	 */
	public void setAddress2Error()
	{
		addressView2.showError();
	}

	/**
	 * Set the city has an error
	 */
	public void setCityError()
	{
		cityView.showError();
	}

	/**
	 * Set the zip code has an error
	 */
	public void setZipCodeError()
	{
		zipView.showError();
	}

	/**
	 * Set the state has an error
	 */
	public void setStateError()
	{
		stateView.showError();
	}

	public CNBaseAddressMutable getAddress() {
		return address;
	}

	public void setAddress(CNBaseAddressMutable address) {
		this.address = address;
	}

	@Override
	public boolean onValidationError(CNUpdateTransport update) {
		// Returns true only when at least one of the five address keys has an error, after marking
		// each failing field; errors on other keys alone give false.
		if (update.hasAnyError("street_address1", "city", "state", "zip", "street_address2"))
		{
			if (update.hasError("street_address1"))
				setAddressError();
			if (update.hasError("street_address2"))
				setAddress2Error();
			if (update.hasError("city"))
				setCityError();
			if (update.hasError("zip"))
				setZipCodeError();
			if (update.hasError("state"))
				setStateError();
			return true;
		}
		return false;
	}

	/**
	 * Read only in onCreateDialog, so it has to be set before the dialog is created to take
	 * effect.
	 */
	public void isDelete(boolean isDelete)
	{
		this.isDelete = isDelete;
	}
}
