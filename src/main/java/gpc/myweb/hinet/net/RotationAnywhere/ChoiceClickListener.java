/*
 * Handles a pick in a choice dialog. It stores the clicked index under the key in the shared
 * choices map, saves the map through RService, and reopens the app picker on the
 * ItemClickListener's owner.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;

import java.util.HashMap;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	private final HashMap choices;
	private final String key;
    final ItemClickListener owner;

	ChoiceClickListener(ItemClickListener container, HashMap choices, String key) {
		super();
        owner = container;
		this.choices = choices;
		this.key = key;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		MainActivity.clearListBuilt(owner.owner);
		choices.put(key, i);
		RService.saveFavorites(choices);
		MainActivity.showAppPicker(owner.owner);
	}
}
