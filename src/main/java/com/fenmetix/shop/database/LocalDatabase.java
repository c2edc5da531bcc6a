package com.fenmetix.shop.database;

import android.content.Context;

import com.fenmetix.app.shop.sdk.model.ProductShopMapping;
import com.fenmetix.kmm.system.domain.FeratelCardDTO;
import com.fenmetix.kmm.system.domain.MerchantDTO;
import com.fenmetix.kmm.system.domain.ProductDTO;
import com.fenmetix.kmm.system.domain.ShopDTO;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Wraps a single Realm instance opened in the constructor and used by every method. A Realm
 * instance belongs to the thread that opened it, so calls must come from that thread; the
 * synchronized methods only serialize callers and do not lift that rule. Finders return detached
 * copies, except getAllShops, which hands out live results.
 */
public class LocalDatabase {

    private Realm realm;

    public LocalDatabase(Context applicationContext) {
        // Realm.init has to run before a configuration is built or any instance is opened.
        Realm.init(applicationContext);
        // Queries and writes are allowed on the UI thread, so these methods may block it. No
        // migration is set, so a stored schema that differs from this version ends in the delete
        // path below.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .schemaVersion(12)
                .allowQueriesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        // A failure of any type triggers the retry, but the retry catches only a migration error.
        // Any other exception escapes the constructor.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            // Retry once; if the schema needs a migration, the database is recreated
            try {
                realm = Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException e2) {
                // Wipes every stored shop, product, mapping and card. This is allowed here because
                // no instance is open, which deleteRealm requires.
                Realm.deleteRealm(config);
                realm = Realm.getInstance(config);
            }
        }
    }

    /**
     * A primary-key clash is only logged, and the transaction still commits. If the product
     * clashes, its mapping is not inserted; if only the mapping clashes, the product stays.
     */
    public void addProduct(ProductDTO dto, ProductShopMapping mapping) {
        realm.beginTransaction();
        try {
            realm.insert(RealmProduct.Companion.productToRealmProduct(dto, mapping));
            realm.insert(RealmProductShopMapping.productShopMappingToRealmProductShop(mapping));
        } catch (RealmPrimaryKeyConstraintException e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
    }

    /**
     * Adding a shop whose key already exists is logged and leaves the stored row unchanged.
     */
    public void addShop(ShopDTO dto, MerchantDTO merchant) {
        realm.beginTransaction();
        try {
            realm.insert(RealmShop.Companion.shopToRealmShop(dto, merchant));
        } catch (RealmPrimaryKeyConstraintException e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
    }

    /**
     * Empties every table, cards and product-shop mappings included.
     */
    public void clearDatabase() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });

    }

    public boolean isEmpty() {
        return realm.isEmpty();

    }

    /**
     * Only product rows are removed; product-shop mappings stay, so findShopByProductId still
     * resolves the deleted product ids.
     */
    public void deleteProductsByApplicationId(long application_id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RealmProduct.class).equalTo("applicationId", application_id).findAll().deleteAllFromRealm();
            }
        });
    }

    public void deleteProductsByShopId(long shopId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RealmProduct.class).equalTo("shopId", shopId).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Reads products from database associated with the specified argument
     * shopId and converts them to ProductDTOs.
     *
     * @param shopId will be used to collect all products belonging to a specific shop
     * @return a list with ProductDTO type objects
     */
    @Deprecated
    public List<ProductDTO> findProductsByShopId(long shopId) {
        RealmResults<RealmProduct> realmResults = realm.where(RealmProduct.class).equalTo("shopId", shopId).findAll();
        List<ProductDTO> products = new ArrayList<>();
        for (RealmProduct product : realm.copyFromRealm(realmResults)) {
            products.add(product.realmProductToProduct());
        }
        return products;
    }

    /**
     * Reads products from database associated with the specified argument
     * shop resource id and converts them to ProductDTOs.
     *
     * @param shopIdString will be used to collect all products belonging to a specific shop
     * @return a list with ProductDTO type objects
     */
    public List<ProductDTO> findProductsByShopResourceId(String shopIdString) {
        RealmResults<RealmProduct> realmResults = realm.where(RealmProduct.class).equalTo("shopResourceId", shopIdString).findAll();
        List<ProductDTO> products = new ArrayList<>();
        for (RealmProduct product : realm.copyFromRealm(realmResults)) {
            products.add(product.realmProductToProduct());
        }
        return products;
    }

    /**
     * Returns an empty list, not null, when no product has this applicationId.
     */
    public List<ProductDTO> findProductsByApplicationId(long applicationId) {
        RealmResults<RealmProduct> realmResults = realm.where(RealmProduct.class).equalTo("applicationId", applicationId).findAll();
        List<ProductDTO> products = new ArrayList<>();
        for (RealmProduct product : realm.copyFromRealm(realmResults)) {
            products.add(product.realmProductToProduct());
        }
        return products;
    }

    /**
     * Reads all the shops from the shops database table
     * and transforms them into ShopDTOs.
     * [If no records found in local database an empty list will be returned.]
     *
     * @return a list with ShopDTO type objects
     */
    private List<ShopDTO> getLocalShops() {
        RealmResults<RealmShop> realmResults = realm.where(RealmShop.class).findAll();
        List<ShopDTO> shops = new ArrayList<>();
        for (RealmShop shop : realm.copyFromRealm(realmResults)) {
            shops.add(shop.realmShopToShop());
        }
        return shops;
    }

    /**
     * First reads a shop from database by using the argument applicationId.
     * If there is no match then null is returned, otherwise a ShopDTO
     * matching the selection criteria will be returned.
     *
     * @param applicationId will be used to find the specific shop
     * @return ShopDTO type
     */
    public ShopDTO findLocalShopByApplicationId(long applicationId) {
        // If several shops share this applicationId, only the first match is returned; all matches
        // are copied before it is picked.
        RealmResults<RealmShop> realmResults = realm.where(RealmShop.class).equalTo("applicationId", applicationId).findAll();
        if (realmResults.isEmpty()) {
            return null;
        }
        RealmShop realmShop = realm.copyFromRealm(realmResults).get(0);
        if (realmShop != null) {
            return realmShop.realmShopToShop();
        } else {
            return null;
        }
    }

    /**
     * First reads a shop from database by using the argument id.
     * If there is no match then null is returned, otherwise a ShopDTO
     * matching the selection criteria will be returned.
     *
     * @param id will be used to find the specific shop
     * @return ShopDTO type
     */
    public ShopDTO findShopById(long id) {
        RealmResults<RealmShop> realmResults = realm.where(RealmShop.class).equalTo("id", id).findAll();
        if (realmResults.isEmpty()) {
            return null;
        }
        RealmShop realmShop = realm.copyFromRealm(realmResults).get(0);
        if (realmShop != null) {
            return realmShop.realmShopToShop();
        } else {
            return null;
        }
    }

    /**
     * First reads a shop from database by using the argument resourceId.
     * If there is no match then null is returned, otherwise a ShopDTO
     * matching the selection criteria will be returned.
     *
     * @param resourceId will be used to find the specific shop
     * @return ShopDTO type
     */
    public ShopDTO findShopByResourceId(String resourceId) {
        RealmResults<RealmShop> realmResults = realm.where(RealmShop.class).equalTo("resourceId", resourceId).findAll();
        if (realmResults.isEmpty()) {
            return null;
        }
        RealmShop realmShop = realm.copyFromRealm(realmResults).get(0);
        if (realmShop != null) {
            return realmShop.realmShopToShop();
        } else {
            return null;
        }
    }

    /**
     * First reads the product - shop mapping from the database by
     * using the argument productId. Then the shop with the shopId
     * of the mapping is retrieved and returned. If there is no
     * matching record, null is returned.
     *
     * @param productId will be used to find the specific shop by using
     *                  an intermediate mapping object
     * @return ShopDTO type as result
     */
    public ShopDTO findShopByProductId(long productId) {
        // Only the first mapping for the product is followed. A mapping whose shop row is gone
        // yields null.
        RealmResults<RealmProductShopMapping> realmResults = realm.where(RealmProductShopMapping.class).equalTo("productId", productId).findAll();
        if (!realmResults.isEmpty() && realmResults.get(0) != null) {
            ShopDTO shop = findShopById(realmResults.get(0).getShopId());
            if (shop != null) {
                return shop;
            }
        }
        return null;
    }


    /**
     * Gets all products in state ACTIVE from database and converts them to ProductDTOs.
     *
     * @return a list with ProductDTO type objects
     */
    public List<ProductDTO> getLocalProducts() {
        // Matches the state text exactly, so rows in any other state or letter case are left out.
        RealmResults<RealmProduct> realmResults = realm.where(RealmProduct.class).equalTo("state", "ACTIVE").findAll();
        List<ProductDTO> products = new ArrayList<>();
        for (RealmProduct product : realm.copyFromRealm(realmResults)) {
            products.add(product.realmProductToProduct());
        }
        return products;
    }

    /**
     * Deletes all products inside one shop, and updates it with the new
     * set of products received as argument.
     *
     * @param productModels is a list with ProductDTO type objects
     * @param shopId        the shop the products belong to
     */
    @Deprecated
    public void updateProducts(final List<ProductDTO> productModels, final long shopId) {
        // Delete and insert run in one transaction. If an insert throws, executeTransaction
        // cancels it and the old products remain.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RealmProduct.class).equalTo("shopId", shopId).findAll().deleteAllFromRealm();
                for (ProductDTO productModel : productModels) {
                    realm.insert(RealmProduct.Companion.productToRealmProduct(productModel, shopId));
                }
            }
        });
    }

    /**
     * Deletes all products of the shop with the given resource id, and
     * inserts the new set of products received as argument.
     *
     * @param productModels  is a list with ProductDTO type objects
     * @param shopResourceId the resource id of the shop the products belong to
     */
    public void updateProducts(final List<ProductDTO> productModels, final String shopResourceId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Same all-or-nothing replace as the shopId version; an empty list just removes
                // the shop's products.
                realm.where(RealmProduct.class).equalTo("shopResourceId", shopResourceId).findAll().deleteAllFromRealm();
                for (ProductDTO productModel : productModels) {
                    realm.insert(RealmProduct.Companion.productToRealmProduct(productModel, shopResourceId));
                }
            }
        });
    }

    /**
     * Converts a product into a RealmProduct connected to the given shop
     * and inserts or updates it in the database.
     */
    private void saveRealmProduct(ProductDTO productModel, final long shopId) {
        RealmProduct realmProduct = RealmProduct.Companion.productToRealmProduct(productModel, shopId);
        // Must run inside a write transaction, as insertOrUpdate requires one.
        realm.insertOrUpdate(realmProduct);
    }


    /**
     * Inserts or updates the given shops in the local table.
     *
     * @param shops which is a parameter holding the list with
     *              the shop items to save
     */
    public synchronized void updateFavoriteShops(final List<ShopDTO> shops) {

        // Upserts only; shops missing from the list are kept, which is what sets this apart from
        // updateShops.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ShopDTO shop : shops) {
                    saveRealmShop(shop);
                }
            }

        });
    }

    /**
     * Updates the local table with the given shops as parameter. It deletes all
     * records that are not in the shops list (all records if the list is empty)
     * and inserts or updates the given shops.
     *
     * @param shops which is a parameter holding the list with
     *              the shop items to keep
     */
    public synchronized void updateShops(final List<ShopDTO> shops) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<RealmShop> query = realm.where(RealmShop.class);
                boolean first = true;

                if (shops.isEmpty()) {
                    realm.delete(RealmShop.class);
                } else {

                    query.beginGroup();
                    for (ShopDTO c : shops) {
                        if (!first) {
                            query = query.or();
                        }
                        query.notEqualTo("id", c.getId());
                        first = false;
                    }
                    query.endGroup();
                    RealmResults<RealmShop> results = query.findAll();
                    results.deleteAllFromRealm();
                    // Writes come after the delete in the same transaction, so afterwards the
                    // table holds exactly the given shops.
                    for (ShopDTO shop : shops) {
                        saveRealmShop(shop);
                    }
                }
            }
        });
    }


    /**
     * Saves the given shops list into local table.
     *
     * @param shops which is a parameter holding the list with
     *              the shop items to save
     */
    public synchronized void saveShops(final List<ShopDTO> shops) {
        // Behaves like updateFavoriteShops: it upserts and deletes nothing.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ShopDTO shop : shops) {
                    saveRealmShop(shop);
                }
            }
        });
    }

    /**
     * Converts a ShopDTO object into a RealmShop object and
     * inserts or updates it in the database table.
     *
     * @param shop which will be converted into RealmShop object, and then
     *             saved into local database
     */
    private void saveRealmShop(ShopDTO shop) {
        // Unlike addShop, this converts without a MerchantDTO and replaces a row with the same key
        // instead of failing on it.
        RealmShop realmShop = RealmShop.Companion.shopToRealmShop(shop);
        realm.insertOrUpdate(realmShop);
    }


    /**
     * returns every element which found in the RealmShop table as a OrderedRealmCollection
     *
     * @return a OrderedRealmCollection object which holds all the resulting records from the database
     */
    public OrderedRealmCollection<RealmShop> getAllShops() {
        // Returns live, managed results rather than copies. They follow later writes and may only
        // be read on this instance's thread.
        return realm.where(RealmShop.class).findAll();
    }

    /**
     * Finds a shop from the local database table by using a specific applicationId
     * received as parameter. Returns a copy of the first found shop, or null.
     *
     * @param applicationId which is used to find the specific shop in the database
     * @return RealmShop object matching the argument applicationId
     */
    public RealmShop findShopByApplicationId(int applicationId) {
        // Takes an int, unlike findLocalShopByApplicationId, and returns a detached RealmShop
        // rather than a DTO.
        RealmShop realmShop = realm.where(RealmShop.class).equalTo("applicationId", applicationId).findFirst();
        if (realmShop == null) {
            return null;
        }
        return realm.copyFromRealm(realmShop);

    }

    /**
     * Throws instead of returning null when the id is absent, unlike findShopById.
     */
    public RealmShop findId(long ShopId) throws NoSuchElementException {
        RealmShop realmShop = realm.where(RealmShop.class).equalTo("id", ShopId).findFirst();
        if (realmShop == null) {
            throw new NoSuchElementException();
        }
        return realm.copyFromRealm(realmShop);
    }


    public List<FeratelCardDTO> getLocalCards() {
        RealmResults<RealmFeratelCard> realmResults = realm.where(RealmFeratelCard.class).findAll();
        List<FeratelCardDTO> cards = new ArrayList<>();
        for (RealmFeratelCard card : realm.copyFromRealm(realmResults)) {
            cards.add(card.realmCardToCard());
        }
        return cards;
    }

    /**
     * Replaces all stored cards in one transaction; an empty list clears them.
     */
    public void updateCards(final List<FeratelCardDTO> cards) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RealmFeratelCard.class).findAll().deleteAllFromRealm();
                for (FeratelCardDTO card : cards) {
                    realm.insert(RealmFeratelCard.Companion.toRealmCard(card));
                }
            }
        });
    }
}
