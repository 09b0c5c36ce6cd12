/*
 * Pairs a Resource with a three-valued pinned ("fixed") state, and reads and writes a text form of
 * "path", optionally followed by ";f". Sorting puts fixed entries before all others and otherwise
 * orders by resource. Equality and hashing depend only on the resource.
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.resource.Resource;

import java.util.StringTokenizer;

public final class StatefulResource implements Comparable<StatefulResource> {
    
    public enum FixedState {
        unknown,
        fixed,
        notFixed
    }
    
    private final Resource       resource;
    private FixedState fixedState;

    public StatefulResource(Resource resource) {
        this(resource, FixedState.unknown);
    }

    public StatefulResource(Resource resource, FixedState state) {
        this.resource = resource;
        this.fixedState = state;
    }

    /**
     * A boolean can only yield fixed or notFixed, never unknown.
     */
    public StatefulResource(Resource resource, boolean pinState) {
        this.resource = resource;
        this.fixedState = pinState ? FixedState.fixed : FixedState.notFixed;
    }

    /**
     * The text before the first ';' is the resource path, and any further token marks the entry
     * fixed whatever it says; "a;f" and "a;x" are fixed, while "a" is notFixed. An empty string,
     * or one made only of ';', makes nextToken throw NoSuchElementException. A null result from
     * Resource.parse gives null.
     */
    public static StatefulResource parse(String path) {
        StringTokenizer tokens = new StringTokenizer(path, ";");
        String filePath = tokens.nextToken();
        Resource resource = Resource.parse(filePath);
        FixedState fixedState = tokens.hasMoreTokens() ? FixedState.fixed : FixedState.notFixed;
        return resource != null ? new StatefulResource(resource, fixedState) : null;
    }

    public FixedState getFixedState() {
        return this.fixedState;
    }

    public Resource getResource() {
        return this.resource;
    }

    public boolean isFixed() {
        return this.fixedState == FixedState.fixed;
    }

    /**
     * Once set, the state cannot go back to unknown.
     */
    public void setFixed(boolean isFixed) {
        this.fixedState = isFixed ? FixedState.fixed : FixedState.notFixed;
    }

    @Override
    public int compareTo(StatefulResource other) {
        Resource r1 = getResource();
        Resource r2 = other.getResource();
        // Entries with equal states are ordered by resource. A fixed entry sorts before any other,
        // and unknown against notFixed falls through to the resource order.
        if (this.getFixedState() == other.getFixedState()) {
            return Resource.RESOURCE_COMPARATOR.compare(r1, r2);
        }
        else if (this.isFixed()) {
            return -1;
        }
        else if (other.isFixed()) {
            return 1;
        }
        else {
            return Resource.RESOURCE_COMPARATOR.compare(r1, r2);
        }
    }

    @Override
    public int hashCode() {
        // Uses only the resource, matching equals, which ignores the fixed state.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resource == null) ? 0 : resource.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StatefulResource other = (StatefulResource) obj;
        if (resource == null) {
            if (other.resource != null)
                return false;
        }
        else if (!resource.equals(other.resource))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The ";f" suffix is what parse reads back as fixed; unknown and notFixed both print
        // without it and therefore parse back as notFixed.
        return this.resource.getString() + (isFixed() ? ";f" : "");
    }

}
