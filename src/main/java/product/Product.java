/*
 * A product on sale in the store: the id the game asks for, the store's sku, and its type, "inapp"
 * for a one-time purchase or "subs" for a subscription.
 */
package product;

public class Product {
    private final int id;
    private final String sku;
    private final String type;

    public Product(int id, String sku, String type) {
        this.id = id;
        this.sku = sku;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
