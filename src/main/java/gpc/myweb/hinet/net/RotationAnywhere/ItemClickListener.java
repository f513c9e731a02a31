package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

final class ItemClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity owner;
    private final List items;
    private final String labels[];
    private final HashMap choices;
    
    ItemClickListener(MainActivity mainactivity, List list, String[] labels, HashMap choices) {
        owner = mainactivity;
        items = list;
        this.labels = labels;
        this.choices = choices;
    }

    /**
     * Opens a second dialog for the tapped app, with labels as its choices and the app's name as
     * its title. ChoiceClickListener receives choices and the app's key. i must be a valid index
     * into items.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        MainActivity.clearListBuilt(owner);
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(owner.context);
        
        ChoiceClickListener choiceclicklistener = new ChoiceClickListener(this, choices, ((SortableApp)items.get(i)).key);
        android.content.DialogInterface.OnCancelListener oncancellistener = new DialogCancelListener(this);
        
        alertbuilder.setItems(labels, choiceclicklistener).setCancelable(true);
        alertbuilder.setTitle(((SortableApp)items.get(i)).name);
        alertbuilder.setOnCancelListener(oncancellistener);
        alertbuilder.create().show();
    }
}
