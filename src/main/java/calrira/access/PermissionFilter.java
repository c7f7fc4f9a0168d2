package calrira.access;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration that passes through only permissions whose action implies the given type, keeping
 * one match fetched ahead so hasMoreElements is a plain null check.
 */
public class PermissionFilter implements Enumeration {
    private Enumeration source;
    private PermissionType type;
    private Permission next;

    public PermissionFilter(Enumeration e, PermissionType test) {
        source = e;
        type = test;
        // Prefetches the first match so hasMoreElements is correct before any element is taken.
        advance();
    }

    public boolean hasMoreElements() {
        return next != null;
    }

    public Permission nextPermission() {
        Permission result;
        if (next == null) {
            throw new NoSuchElementException(
                "PermissionTypeFilter.nextElement: Requested nonexistent element");
        }
        result = next;
        advance();
        return  result;
    }

    private void advance() {
        Permission candidate;
        while(source != null && source.hasMoreElements()) {
            // Elements that aren't Permission throw ClassCastException.
            candidate = (Permission)source.nextElement();
            // The record's action must imply the requested type, so a record holding
            // AllPermissionType passes any filter.
            if(candidate.getAction().implies(type)) {
                next = candidate;
                return;
            }
        }
        next = null;
        // Dropping the source marks exhaustion; later advance calls skip the loop and leave next
        // null.
        source = null;
    }

    public Object nextElement() {
        return nextPermission();
    }
}
