package com.prilano.citytv.phone.ui.viewmodel;

/**
 * The newer view model that the activity holds; it has no data of its own yet.
 */
public class NewViewModel {
}
