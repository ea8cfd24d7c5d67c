package com.prilano.citytv.phone.ui.menu;

public class OnMenuClickEvent {

	// data
	public final MenuAdapter.MenuModel model;

	/**
	 * ctor.
	 *
	 * @param model a MenuModel.
	 */
	public OnMenuClickEvent(final MenuAdapter.MenuModel model) {
		// A null model becomes EMPTY, so subscribers can read event.model without a null check.
		this.model = model == null ? MenuAdapter.MenuModel.EMPTY : model;
	}
}
