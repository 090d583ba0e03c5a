/*
 * A named marker object, distinct from any real value.
 */
package app.coroutineinternal;

public final class Symbol {
    private final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
