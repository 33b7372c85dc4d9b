/*
 * Stores products locally and exposes them for the current client as LiveData of the Product
 * model. insertProducts stamps the request time, then on diskIO inserts the entities and runs
 * updateProductState on their ids. obsProduct and obsSingleProduct map stored ProductEntity rows
 * to Product and derive a discount flag from the two prices.
 */
package cc.lanrolix.client.data.source;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.data.source.local.ProductDao;
import cc.lanrolix.client.model.Product;
import cc.lanrolix.client.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品的数据存取类
 */
public class ProductRepository {

    private ProductDao mProductDao;

    private long lastInsertDataTime;

    /**
     * Holder class: sInstance is created when this class is first used, which happens through
     * get(). The constructor's database lookup is therefore deferred, and class initialization
     * makes it run once.
     */
    public static class INSTANCE {
        private static ProductRepository sInstance = new ProductRepository();
    }

    private ProductRepository() {
        mProductDao = AppDataBase.getInstance().productDao();
    }

    public void insertProducts(final ProductEntity... productEntities) {
        // Null or empty input returns before the time is stamped, so lastInsertDataTime only moves
        // for a real insert.
        if (productEntities == null || productEntities.length == 0) return;

        // Stamped on the calling thread before the write is queued, so it records when the insert
        // was requested, not when it finished.
        lastInsertDataTime = System.currentTimeMillis();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ids are collected in input order, so updateProductState receives exactly the
                // products inserted just before it in this same task.
                String[] productIds = new String[productEntities.length];
                for(int i=0; i<productEntities.length; i++) {
                    productIds[i] = productEntities[i].getProductId();
                }

                mProductDao.insertProducts(productEntities);

                // 更新 productIds 数组中商品的状态
                mProductDao.updateProductState(productIds);

            }
        };
        AppExecutors.getInstance().diskIO.execute(runnable);
    }

    public LiveData<List<Product>> obsProduct() {
        // The client id is read once here; the LiveData keeps following that client.
        LiveData<List<ProductEntity>> entityLiveData = mProductDao.getAllProducts(
                UserInfo.IdentityInfo.getInstance().getClientId());
        return Transformations.map(entityLiveData, new Function<List<ProductEntity>, List<Product>>() {
            @Override
            public List<Product> apply(List<ProductEntity> productEntities) {
                List<Product> products = new ArrayList<>();
                for (ProductEntity entity : productEntities) {
                    Product product = new Product();
                    product.setProductId(entity.getProductId());
                    product.setCurrentPrice(entity.getPrice());
                    // The flag is set when the two prices differ, e.g. price 10.0 with discount
                    // price 8.0 gives true, while equal prices give false. The comparison is exact
                    // double equality.
                    product.setDiscount(entity.getDiscountPrice() != entity.getPrice());
                    product.setDiscountPrice(entity.getDiscountPrice());
                    product.setTitle(entity.getTitle());
                    product.setDescription(entity.getDescription());
                    product.setProductCount(entity.getProductCount());
                    product.setPayType(entity.getPayType());
                    product.setProductType(entity.getProductType());

                    products.add(product);
                }
                return products;
            }
        });
    }

    public LiveData<Product> obsSingleProduct(double price) {
        LiveData<ProductEntity> entityLiveData = mProductDao.getSingleProduct(
                UserInfo.IdentityInfo.getInstance().getClientId(), price);
        return Transformations.map(entityLiveData, new Function<ProductEntity, Product>() {
            @Override
            public Product apply(ProductEntity entity) {
                // No row for this price emits null, as getUserAccount in MarketRepository does.
                if (entity == null) return null;

                Product product = new Product();
                product.setProductId(entity.getProductId());
                product.setCurrentPrice(entity.getPrice());
                product.setDiscount(entity.getDiscountPrice() != entity.getPrice());
                product.setDiscountPrice(entity.getDiscountPrice());
                product.setTitle(entity.getTitle());
                product.setDescription(entity.getDescription());
                product.setProductCount(entity.getProductCount());
                product.setPayType(entity.getPayType());
                product.setProductType(entity.getProductType());

                return product;
            }
        });
    }

    /**
     * 获取最后一次插入数据的时间
     */
    public long getLastInsertDataTime() {
        // Epoch milliseconds, 0 until the first non-empty insertProducts in this process, since
        // the value is held only in memory.
        return lastInsertDataTime;
    }

    public static ProductRepository get() {
        return INSTANCE.sInstance;
    }

}
