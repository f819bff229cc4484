/*
 * Process-wide set of note keys waiting for deletion, held in a lazily created singleton and
 * reached only through static methods.
 */
package org.quadarix.gnotes.undo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class PendingDeletes {
    private static PendingDeletes instance;

    private Set<String> pendingKeys;

    private PendingDeletes(){
        pendingKeys = new HashSet<>();
    }

    private static PendingDeletes getInstance(){
        if(instance == null){
            instance = new PendingDeletes();
        }
        return instance;
    }

    public static void addPending(Collection<String> keys){
        getInstance().pendingKeys.addAll(keys);
    }

    public static void clearPending(){
        getInstance().pendingKeys.clear();
    }

    public static Set<String> getPending(){
        // Returns the live set, not a copy; ClearUndoTask later removes the keys it deleted from
        // this same set.
        return getInstance().pendingKeys;
    }

    public static boolean isNoPending(){
        return getInstance().pendingKeys.isEmpty();
    }
}
