// Stand-in for catnip's Pair (host: Create's catnip library).
package net.createmod.catnip.data;

/**
 * Defines no equals or hashCode, so pairs compare by identity, unlike catnip's Pair, which
 * compares both values.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    protected Pair(F first, S second) { this.first = first; this.second = second; }

    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }
    public S getSecond() { return second; }
    @Override public String toString() { return "(" + first + ", " + second + ")"; }
}
