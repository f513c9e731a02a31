/*
 * Holds one app entry for sorting. compareTo puts higher priority first and breaks ties by name,
 * ignoring case: priority 2 sorts before 0, and "apps" sorts before "Browser" at equal priority.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.pm.ResolveInfo;

public final class SortableApp implements Comparable {

    public String key;
    public ResolveInfo info;
    public String name;
    public int priority;

    public SortableApp() {
        super();
        priority = 0;
    }

    public final int compareTo(Object obj) {
        if(priority < ((SortableApp)obj).priority)
            return 1;
        if(priority > ((SortableApp)obj).priority)
            return -1;
        else
            return name.compareToIgnoreCase(((SortableApp)obj).name);
    }
}
