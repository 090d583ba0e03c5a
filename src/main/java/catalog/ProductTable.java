/*
 * The products the game sells, keyed by sku. BuyTask looks a product up by its id and compares its
 * type with the literals "inapp" and "subs", so the types here are written as those literals.
 */
package catalog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import product.Product;

public final class ProductTable {

    public static final Map<String, Product> products;

    static {
        Map<String, Product> table = new LinkedHashMap<>();
        add(table, new Product(1, "coins_pack_small", "inapp"));
        add(table, new Product(2, "coins_pack_medium", "inapp"));
        add(table, new Product(3, "coins_pack_large", "inapp"));
        add(table, new Product(4, "remove_ads", "inapp"));
        add(table, new Product(5, "vip_weekly", "subs"));
        products = Collections.unmodifiableMap(table);
    }

    private ProductTable() {
    }

    private static void add(Map<String, Product> table, Product product) {
        table.put(product.getSku(), product);
    }
}
