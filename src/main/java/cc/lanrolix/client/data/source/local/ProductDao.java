/*
 * Declares product storage operations: inserts, state updates, and reads by type or by type and
 * reward, either observed through LiveData or returned directly.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;
import androidx.annotation.VisibleForTesting;

import cc.lanrolix.client.data.source.ProductEntity;

import java.util.List;

public interface ProductDao {

    LiveData<List<ProductEntity>> getAllProducts(String type);

    @VisibleForTesting
    List<ProductEntity> getProducts(String type);

    void insertProducts(ProductEntity... products);

    void updateProductState(String... values);

    LiveData<ProductEntity> getSingleProduct(String type, double reward);

    ProductEntity getTestProduct(String type, double reward);
}
