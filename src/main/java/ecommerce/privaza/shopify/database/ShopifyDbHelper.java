/*
 * Stores wishlist entries, cart lines, user addresses and free-form key/value strings in one
 * SQLite database, behind a single lazily created helper. The helper's constructor opens one
 * writable handle that every method shares. Cart rows have no stable key. They are matched on
 * product id, variant id, selling plan id, the custom attributes serialized to JSON, and a 0/1
 * discount-allocation flag. Most cart methods choose between two WHERE forms: one for when the
 * attributes serialize to empty or "{}", and one for any other JSON. During a sync, resetCartSync
 * and clearCartLineItemIds blank the state of every row. Then saveCartLineItem and
 * updateAvailableQuantity write back each remote line, with computeLineQuantity and
 * sumCartQuantity supplying local quantity totals. Finally, deleteStaleCartItems removes rows that
 * no line filled in again. Most failures are caught and then logged or reported, and the method
 * returns a default value.
 */
package ecommerce.privaza.shopify.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart.CartLineDetailsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLocale;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * This class is used to provide implementaion of database for storing wishlist
 * items and cart items
 */
public class ShopifyDbHelper extends SQLiteOpenHelper {

	/**
	 * Wishlist columns. A row is treated as unique by the productId and variant_id pair, but only
	 * because the save methods select before they insert; the schema has no unique constraint.
	 */
	private final String wishListTable = "WishList";
	private final String wishListIdColumn = "Id";
	private final String wishListVariantIdColumn = "variant_id";
	private final String wishListProductIdColumn = "productId";
	private final String wishListProductJsonColumn = "productJson";
	private final String wishListAvailableColumn = "is_avail_for_sale";

	/**
	 * Cart columns. Quantity, variant index and available quantity are stored as TEXT, and the
	 * read methods turn them back into numbers with Integer.parseInt.
	 */
	private final String cartTable = "Cart";
	private final String cartIdColumn = "Id";
	private final String cartLineItemIdColumn = "line_item_Id";
	private final String cartProductIdColumn = "productId";
	/**
	 * Holds the product serialized by Gson, which CartLineDetailsParser.parseProduct turns back
	 * into a ProductModel when rows are read.
	 */
	private final String cartJsonColumn = "cart_json";
	private final String cartQuantityColumn = "quantity";
	private final String cartVariantIndexColumn = "variant_index";
	private final String cartAvailableColumn = "is_avail_for_sale";
	/**
	 * Holds the string form of the line-details list. The readers parse it back as a JSONArray,
	 * and an empty string means there are no details.
	 */
	private final String cartLineDetailJsonColumn = "line_detail_json";
	private final String cartSellingPlanIdColumn = "selling_plan_id";
	/**
	 * Set to 1 when the remote line has at least one line detail and 0 otherwise. It is part of
	 * the identity of a cart row, so the same variant can take two rows that differ only in this
	 * flag.
	 */
	private final String cartHasDiscountAllocationColumn = "has_discount_allocation";
	private final String cartPlanNameColumn = "plan_name";
	private final String cartSubscriptionStringColumn = "subscription_string";
	private final String cartSubscriptionOnlyColumn = "subscription_only";

	/**
	 * Holds "-1" as the default and after a sync reset, "0" when the remote line is not for sale,
	 * and otherwise the remote quantity when the local total has dropped; see
	 * updateAvailableQuantity.
	 */
	private final String cartAvailQuantityColumn = "avail_quantity";
	/**
	 * Set to 1 by saveCartLineItem. It is written as 0 by addToCartQuantity updates and by
	 * resetCartSync, and updateCartQuantity copies it from the item.
	 */
	private  final String cartSyncColumn = "cart_sync";
	private  final String cartVariantIdColumn = "variant_id";
	/**
	 * Holds the attributes as JSON. An empty string and "{}" both mean the row has no attributes,
	 * so every "no attributes" filter tests for both values.
	 */
	private  final String cartCustomAttributesColumn = "custom_attributes";

	/**
	 * The single writable handle, opened in the constructor and used by every method; no method
	 * reopens it.
	 */
	private SQLiteDatabase database;
	private final String keyValueTable = "key_value";

	private final String keyValueIdColumn = "id";
	private final String keyValueKeyColumn = "key";
	private final String keyValueValueColumn = "value";

	/**
	 * Created on the first getInstance call. Every later call returns this object, and the Context
	 * passed later is ignored.
	 */
	private static ShopifyDbHelper instance;
	private Context context;

	private CartService cartService;
	/**
	 * Private so that callers must go through getInstance and all of them share one handle.
	 */
	private ShopifyDbHelper(Context context) {
		// Schema version 7. Raising it triggers onUpgrade, which drops and recreates every table.
		super(context, "Shopify.db", null, 7);
		// Opening the database here runs onCreate on a fresh install, or onUpgrade on a version
		// change, before any other method touches the tables.
		database = getWritableDatabase();
		this.context = context;

		// When the app locale setting is on and a locale is set, the locale is forced onto the
		// context's resources, so later getString calls return strings in that locale.
		if (AppConfig.localeSettings.useAppLocale && AppLocale.locale != null) {
			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = AppLocale.locale;
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	/**
	 * This method creates the instance of ShopifyDbHelper, if it does not
	 * exist yet.
	 * 
	 * @param context
	 *            which is required to access and update database
	 * @return ShopifyDbHelper instance
	 */
	public static ShopifyDbHelper getInstance(Context context) {
		// Lazy creation with a null check; the first caller's Context becomes the one the helper
		// keeps.
		if (instance == null) {
			instance = new ShopifyDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {

			
			// is_avail_for_sale defaults to 1, so a row inserted without it counts as available.
			String sql = "CREATE TABLE " + wishListTable + " ("
					+ wishListIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ wishListProductIdColumn + " TEXT,"
					+ wishListProductJsonColumn + " TEXT,"
					+ wishListVariantIdColumn + " TEXT,"
					+ wishListAvailableColumn + " INTEGER DEFAULT 1);";

			db.execSQL(sql);

			// line_item_Id and custom_attributes default to '', which the "no line id" and "no
			// attributes" filters test for. avail_quantity defaults to -1 and cart_sync to 0.
			sql = "CREATE TABLE "
					+ cartTable
					+ " ("
					+ cartIdColumn
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ cartLineItemIdColumn
					+ " TEXT DEFAULT '',"
					+ cartProductIdColumn
					+ " TEXT,"
					+ cartJsonColumn
					+ " TEXT,"
					+ cartQuantityColumn
					+ " TEXT,"
					+ cartVariantIndexColumn
					+ " TEXT,"
					+ cartVariantIdColumn
					+ " TEXT,"
					+ cartCustomAttributesColumn
					+ " TEXT DEFAULT '',"
					+ cartAvailableColumn
					+ " INTEGER DEFAULT 1,"
					+ cartHasDiscountAllocationColumn
					+ " INTEGER DEFAULT 0,"
					+ cartLineDetailJsonColumn
					+ " TEXT DEFAULT '',"
					+ cartSellingPlanIdColumn
					+ " TEXT DEFAULT '' , "
					+ cartSubscriptionStringColumn
					+ " TEXT ,"
					+ cartPlanNameColumn
					+ " TEXT ,"
					+ cartSubscriptionOnlyColumn
					+ " TEXT , "
					+ cartAvailQuantityColumn
					+ " TEXT DEFAULT -1,"
					+ cartSyncColumn
					+ " INTEGER DEFAULT 0"
					+ ");";
			
			db.execSQL(sql);

			// IS_DEFAULT is 0 or 1; getAddresses treats only 1 as true.
			sql = "CREATE TABLE Address ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "USER_ID TEXT,"
					+ "FIRST_NAME TEXT,"
					+ "LAST_NAME TEXT,"
					+ "ADDRESS_1 TEXT,"
					+ "ADDRESS_2 TEXT,"
					+ "CITY TEXT,"
					+ "STATE TEXT,"
					+ "ZIPCODE TEXT,"
					+ "PHONE TEXT,"
					+ "COUNTRY TEXT,"
					+ "COMPANY TEXT,"
					+ "IS_DEFAULT INTEGER DEFAULT 0" + ");";

			db.execSQL(sql);

			
			sql = "CREATE TABLE "
					+ keyValueTable
					+ " ("
					+ keyValueIdColumn
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ keyValueKeyColumn
					+ " TEXT,"
					+ keyValueValueColumn
					+ " TEXT);";

			db.execSQL(sql);

		} catch (Exception e) {
			// An exception at any statement skips the CREATE statements after it, and is only
			// logged.
			AppLog.log("debug", "Shopify database tables not created");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + wishListTable);
		db.execSQL("DROP TABLE IF EXISTS " + cartTable);
		db.execSQL("DROP TABLE IF EXISTS Address");
		db.execSQL("DROP TABLE IF EXISTS " + keyValueTable);
		
		onCreate(db);
	}

	/**
	 * This method saves wishlist item to local database.
	 * 
	 * @param productId
	 *            , it is required to save product in database
	 * @param productJson
	 *            , it is required to save product in database
	 * 
	 */
	public void saveWishListItem(String productId, String productJson,
			String variantId) {
		// Selects then updates or inserts. An existing productId and variant_id pair gets new
		// JSON, and its availability is set back to 1. Any outer exception is swallowed.
		try {
			String selectQuery = " SELECT * FROM " + wishListTable
					+ " where productId =? AND variant_id =?";

			// String.valueOf turns a null id into the text "null", so a null argument is matched
			// and stored as that text.
			Cursor cursor = database.rawQuery(selectQuery, new String[]{
					String.valueOf(productId), String.valueOf(variantId)});

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put(wishListProductIdColumn, productId);
					values.put(wishListProductJsonColumn, productJson);
					values.put(wishListVariantIdColumn, variantId);
					values.put(wishListAvailableColumn, 1);
					try {

						// The update uses the same two-column filter as the select, so every
						// duplicate row for the pair is rewritten, not only the first.
						database.update(wishListTable, values,
								wishListProductIdColumn + "=?"
										+ " AND " + wishListVariantIdColumn
										+ "=?", new String[]{
										String.valueOf(productId), String.valueOf(variantId)});
					} catch (Exception e) {
						new ErrorReportTask(context, e, AppConfig.appInfo
								.getApp_id(), "", getClass().getSimpleName()).execute();
						AppLog.log("debug",
								"WishList Table not updated");
					}
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(wishListProductIdColumn, productId);
				values.put(wishListProductJsonColumn, productJson);
				values.put(wishListVariantIdColumn, variantId);
				values.put(wishListAvailableColumn, 1);

				try {
					// SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
					// so the catch only sees exceptions raised before the insert runs.
					database.insert(wishListTable, null, values);
				} catch (Exception e) {
					AppLog.log("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same select-then-update-or-insert as saveWishListItem. Here the variant id comes from the
	 * item, and availability is stored as 1 or 0 from isAvailable_onStore instead of always 1.
	 */
	public void upsertWishListItem(String productId, String productJson,
								WishListItem item) {

		String variantId = item.getVariant_id();
		try {
			String selectQuery = " SELECT * FROM " + wishListTable
					+ " where productId =? AND variant_id =?";

			Cursor cursor = database.rawQuery(selectQuery, new String[]{
					String.valueOf(productId), String.valueOf(variantId)});
			// Read once and used in both branches, so an update can also mark an existing entry
			// unavailable.
			boolean avail = item.isAvailable_onStore();

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					//update
					ContentValues values = new ContentValues();
					values.put(wishListProductIdColumn, productId);
					values.put(wishListProductJsonColumn, productJson);
					values.put(wishListVariantIdColumn, variantId);
					if (avail) {
						values.put(wishListAvailableColumn, 1);
					} else {
						values.put(wishListAvailableColumn, 0);
					}

					try {

						database.update(wishListTable, values,
								wishListProductIdColumn + "=?" +
										" AND " + wishListVariantIdColumn
										+ "=?", new String[]{
										String.valueOf(productId), String.valueOf(variantId)});
					} catch (Exception e) {
						new ErrorReportTask(context, e, AppConfig.appInfo
								.getApp_id(), "", getClass().getSimpleName()).execute();
						AppLog.log("debug",
								"WishList Table not updated");
					}
				}
			} else {
				//insert
				ContentValues values = new ContentValues();
				values.put(wishListProductIdColumn, productId);
				values.put(wishListProductJsonColumn, productJson);
				values.put(wishListVariantIdColumn, variantId);
				if (avail) {
					values.put(wishListAvailableColumn, 1);
				} else {
					values.put(wishListAvailableColumn, 0);
				}

				try {
					database.insert(wishListTable, null, values);
				} catch (Exception e) {
					AppLog.log("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method returns all the wishlist items.
	 * 
	 * @return ArrayList of wish list items
	 */
	public ArrayList<WishListItem> getWishList() {
		// Builds one WishListItem per row. A row whose code throws, for example on malformed JSON,
		// is left out and processing continues with the next row.
		ArrayList<WishListItem> wishListItems = new ArrayList<>();
		CartLineDetailsParser bLDetailsParser = new CartLineDetailsParser(context);
		Cursor cursor = database.rawQuery("select * from " + wishListTable,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					try {
						String cartJson = cursor.getString(cursor
								.getColumnIndex(wishListProductJsonColumn));
						WishListItem listItem = new WishListItem();
						// This default is overwritten below from the stored column. It only stands
						// if an exception occurs between the two assignments, but the item is then
						// dropped anyway.
						listItem.setIsAvailable_onStore(true);
						ProductModel product = null;
						// An empty or null JSON column skips parsing. The item then gets a bare
						// ProductModel that carries only the stored product id.
						if (cartJson != null && !cartJson.isEmpty()) {
							product = bLDetailsParser.parseProduct(new JSONObject(cartJson), "", false);
						}

						String variantId = cursor
								.getString(cursor
										.getColumnIndex(wishListVariantIdColumn));
						String productId = cursor
								.getString(cursor
										.getColumnIndex(wishListProductIdColumn));

							// A null or empty variant id becomes "" so that callers never receive
							// null.
							if(TextUtils.isEmpty(variantId)){
								variantId = "";
							}
					// Only a stored value of exactly 1 counts as available; 0 and any other number
					// count as unavailable.
					boolean isAvailOnStore = cursor
								.getInt(cursor.getColumnIndex(wishListAvailableColumn)) == 1 ? true
								: false;
						listItem.setIsAvailable_onStore(isAvailOnStore);
						listItem.setVariant_id(variantId);

						if (product != null) {
							// The raw JSON string is kept on the parsed product, so callers can
							// get the unparsed form back.
							product.setJsonObject(cartJson);
							listItem.setProduct(product);
						} else {
							ProductModel model = new ProductModel();
							model.setProduct_id(productId);
							listItem.setProduct(model);
						}
						wishListItems.add(listItem);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} while (cursor.moveToNext());
			}

		}
		cursor.close();

		return wishListItems;

	}

	/**
	 * This method removes wish list item from local database.
	 * 
	 * @param productId
	 *            , product of the item to be removed
	 * @param variantId
	 *            , variant of the item to be removed
	 */
	public void removeWishListItem(String productId, String variantId) {

		// Deletes every row that matches both the product and the variant; a missing pair deletes
		// nothing and raises no error.
		try {
			String deleteQuery = "delete from " + wishListTable
					+ " where productId=? AND "
					+ wishListVariantIdColumn + "=?";
			database.execSQL(deleteQuery, new Object[]{
					String.valueOf(productId), String.valueOf(variantId)});
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * This method deletes all the wishlist items from local database.
	 * 
	 */
	public void clearWishList() {

		// Removes all wishlist rows in one statement and ignores any failure.
		try {

			String deleteQuery = "delete from " + wishListTable;
			database.execSQL(deleteQuery);
		} catch (Exception e) {

		}
	}



	/**
	 * This method sets the quantity of a cart item in local database
	 * 
	 * @param shoppingCartItem
	 *            , item to be updated
	 * @param quantity
	 *            , new quantity of the item
	 * @return message describing the result of the update
	 */
	public String updateCartQuantity(ShoppingCartItem shoppingCartItem,
									 int quantity,String selling_plan_id,int discountAllocation) {
		ProductModel product = shoppingCartItem.getProduct();
		String updateMessage = "";

		ShoppingCartStore store = ShoppingCartStore.getInstance(context);
		Utility utility = Utility.getInstance(context);
		Variant variant = utility.getVariantByVariantId(shoppingCartItem
				.getVariant_id(), product.getVariantList());
		try {
			// The change is accepted when stock is not tracked, when the new quantity fits the
			// stock, or when it is smaller than the current one. For example, with stock 5 and
			// current quantity 7, a request for 6 passes because it is a decrease, while 8 fails
			// because 8 > 5 and 8 > 7.
			if (!variant.isQuantityCheck() || quantity <= variant.getQuantity() || shoppingCartItem.getQuantity()> quantity) {
						String attributes = "";

						// Attributes are serialized through ShoppingCartStore.mapToJson so that
						// the text matches exactly what the insert methods stored in
						// custom_attributes.
						if (shoppingCartItem.getCustomAttributes() != null
								&& shoppingCartItem.getCustomAttributes()
								.size() > 0) {
							JSONObject jsonObject = store
									.mapToJson(shoppingCartItem.getCustomAttributes());
							attributes = jsonObject.toString();
						}
						
						String updateQuery = "";
						Object[] updateArgs;
								
						// Non-empty attributes are matched with equality. Otherwise the row must
						// hold '{}' or '', so a line without attributes never updates a line that
						// has them.
						if(!TextUtils.isEmpty(attributes) && !attributes.equals("{}")) {
										updateQuery = "UPDATE "
										 + cartTable + " SET "
										+ cartQuantityColumn + "='" + quantity
										+ "', "+cartSyncColumn+"='"+shoppingCartItem.getIsSync()+"' "
										+ " WHERE "
										+ cartProductIdColumn
										+ "=? AND "
										+ cartVariantIdColumn
										+ "=? AND "+
								cartSellingPlanIdColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+discountAllocation+
								" AND "+ cartCustomAttributesColumn + "=?;";
										// Argument order follows the placeholders: product,
										// variant, selling plan, then attributes. The quantity,
										// sync flag and discount flag are written into the SQL
										// text itself.
										updateArgs = new Object[]{
												String.valueOf(product.getProduct_id()),
												String.valueOf(variant.getVariants_Id()),
												String.valueOf(selling_plan_id), attributes};
						}else {
							// The += is applied to an empty string here, so it acts the same as a
							// plain assignment.
							updateQuery +="UPDATE "
										 + cartTable + " SET "
										+ cartQuantityColumn + "='" + quantity
										+ "', "+cartSyncColumn+"='"+shoppingCartItem.getIsSync()+"' "
									+ " WHERE "
									+ cartProductIdColumn
									+ "=? AND "
									+ cartVariantIdColumn
									+ "=? AND (custom_attributes='{}' OR custom_attributes='') AND " +
									cartSellingPlanIdColumn + "=? AND " +
									cartHasDiscountAllocationColumn+"="+discountAllocation;
							updateArgs = new Object[]{
									String.valueOf(product.getProduct_id()),
									String.valueOf(variant.getVariants_Id()),
									String.valueOf(selling_plan_id)};
						}

					Log.v("Query",updateQuery);
					try {
							// If no row matches, the statement changes nothing and raises no
							// error, yet the in-memory item still gets the new quantity and the
							// success message.
							database.execSQL(updateQuery, updateArgs);
							shoppingCartItem.setQuantity(quantity);

							Log.v("QUANTITY_UPDATE","QUANTITY Passed : " +quantity +" AND Quanity set : " +shoppingCartItem.getQuantity());

							updateMessage = this.context
								.getString(ecommerce.privaza.shopify.R.string.pb_cart_updated);
						} catch (Exception e) {
							AppLog.log("debug",
									"cart Table not updated");
							getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
							updateMessage = this.context
									.getString(ecommerce.privaza.shopify.R.string.pb_cart_updated);
						}
					} else {
						updateMessage = this.context
								.getString(ecommerce.privaza.shopify.R.string.pb_max_quantity_reached);
					}
		} catch (Exception e) {
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
			updateMessage = this.context
					.getString(ecommerce.privaza.shopify.R.string.pb_cart_updated);
		}

		return updateMessage;
	}

	/**
	 * Returns the field when it is set, and otherwise builds a new CartService on each call to
	 * send the failure analytics.
	 */
	private CartService getCartService(){
		return cartService == null ? new CartService(context) : cartService;
	}

	public void updateCartAvailability(String productId, String variantId,
									   String sellingPlanId, boolean isAvailable, LinkedHashMap<String,String> attributeLinkedList) {
		try {
			String attributes = "";
			if(attributeLinkedList != null && attributeLinkedList.size() > 0){
				ShoppingCartStore store = ShoppingCartStore.getInstance(context);
				JSONObject jsonObject = store.mapToJson(attributeLinkedList);
				attributes = jsonObject.toString();
			}
			ContentValues value = new ContentValues();
			if (isAvailable) {
				value.put(cartAvailableColumn, 1);
			} else {
				value.put(cartAvailableColumn, 0);
			}

			// Matches "{}" with equalsIgnoreCase, while the other methods use equals. For "{}" the
			// two give the same result.
			if (TextUtils.isEmpty(attributes) || attributes.equalsIgnoreCase("{}") ) {
				database.update(cartTable, value, cartProductIdColumn + " = ?"
						+ " AND " + cartVariantIdColumn + " = ?"
						+ " AND ("+cartCustomAttributesColumn +
						"='{}' OR "+cartCustomAttributesColumn+"='') ", new String[]{
						String.valueOf(productId), String.valueOf(variantId)});
			}else{
				database.update(cartTable, value, cartProductIdColumn + " = ?"
						+ " AND " + cartVariantIdColumn + " = ?"
						+" AND "+cartCustomAttributesColumn +" = ?", new String[]{
						String.valueOf(productId), String.valueOf(variantId), attributes});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),ex.getMessage());

		}
	}

	public void clearCartLineItemIds(){
		// Blanks the line item id of every row. A row stays eligible for deleteStaleCartItems
		// until saveCartLineItem writes a line id back into it.
		try{
			database.execSQL("UPDATE " + cartTable + " Set "+cartLineItemIdColumn + " = ''" );
		} catch(Exception e){
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
		}
	}

	public void deleteStaleCartItems(){
		// Deletes only rows that have no line id, are still marked available, and whose available
		// quantity is not 0. Rows that resetCartSync or a remote line marked unavailable, or that
		// updateAvailableQuantity set to "0", are kept.
		try {
			database.execSQL("delete from " + cartTable + " where " + cartLineItemIdColumn
					+ "=''" + " And " + cartAvailableColumn + " != 0 And " + cartAvailQuantityColumn + " != 0");
		} catch (Exception e) {
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
		}
	}

	/**
	 * Merges one remote cart line into the local table. Ids have their global-ID prefixes
	 * stripped. The discount flag is 1 when the line has details. If a matching local row exists
	 * it is updated, with sync set to 1 and avail_quantity reset to "-1". If not, the product data
	 * of the first row with the same product, variant and plan is copied into a new row.
	 */
	public void saveCartLineItem(CartLineItem checkoutLineItem, HashMap<String, Integer> uniqueCartItems, HashMap<String,String> attributes) {
		try {
			String productId, variantId;
			ShoppingCartStore cartStore = ShoppingCartStore.getInstance(context);
			boolean hasDiscountAllocation = checkoutLineItem.lineDetails.size() > 0;
			int discountAllocated = (hasDiscountAllocation) ? 1 :0;
			int quantity = 0;
			String variant_id = "gid://shopify/ProductVariant/";
			String variantId_2 = new String(checkoutLineItem.variantId);
			variantId = variantId_2.replace(variant_id,"");
			String sellingPlanId_2 = new String(checkoutLineItem.sellingPlanId);
			sellingPlanId_2 = sellingPlanId_2.replace("gid://shopify/SellingPlan/","");
			String productId_1 = new String(checkoutLineItem.productId);
			productId_1=productId_1.replace("gid://shopify/Product/","");
			productId = productId_1;
			// Has a side effect that updateAvailableQuantity depends on: the first call for a
			// variant and plan records the local total before this merge changes any quantity. The
			// returned value is used only by the insert branch.
			quantity = computeLineQuantity(checkoutLineItem, uniqueCartItems);
			JSONObject jsonObject = cartStore.mapToJson(attributes);
			String jsonAttributes = jsonObject.toString();
			String selectQuery;
			String[] selectArgs;
			// The attributes decide the match exactly as in the other cart methods: empty or "{}"
			// matches rows holding '{}' or '', and anything else must be equal to the stored JSON.
			if (TextUtils.isEmpty(jsonAttributes) || jsonAttributes.equals("{}")) {
					selectQuery = " SELECT * FROM " + cartTable + " where "
							+ cartProductIdColumn + " =? AND "
							+ cartVariantIdColumn + "=?"
							+ " AND (custom_attributes='{}' OR custom_attributes='')" +
							" AND "+cartSellingPlanIdColumn+"=?"+
							" AND ("+cartHasDiscountAllocationColumn+"="+discountAllocated +
							" OR "+cartAvailQuantityColumn+" = 0)";
					selectArgs = new String[]{productId, variantId, sellingPlanId_2};
			} else {
				 selectQuery =" SELECT * FROM " + cartTable + " where "
						+ cartProductIdColumn + " =? AND "
						+ cartVariantIdColumn + "=?"
						+ " AND "+cartCustomAttributesColumn +"=? "+
						"AND " +cartSellingPlanIdColumn+"=?"+
						" AND ("+cartHasDiscountAllocationColumn+"="+discountAllocated +
						" OR "+cartAvailQuantityColumn+" = 0)";
				 selectArgs = new String[]{productId, variantId, jsonAttributes, sellingPlanId_2};
			}
			Log.v("selectQuery",selectQuery);
			Cursor cursor = database.rawQuery(selectQuery, selectArgs);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						try {
							Gson gson = new Gson();
							ContentValues values = new ContentValues();
							values.put(cartProductIdColumn,
									productId);
							values.put(cartVariantIdColumn,
									variantId);

							try {
								CartLineDetailsParser bLDetailsParser = new CartLineDetailsParser(context);
								// The stored product is parsed again so that only its image info
								// is replaced. If the parse fails or the remote line has no image,
								// cart_json is left out of the update and stays as it is.
								String cartJson = cursor.getString(cursor.getColumnIndex(cartJsonColumn));

								JSONObject jsonObject1 = new JSONObject(cartJson);
								ProductModel product = bLDetailsParser.parseProduct(jsonObject1, "", false);
								if(product != null) {
									if (checkoutLineItem.imageInfo != null) {
										product.setImageInfo(checkoutLineItem.imageInfo);
										values.put(cartJsonColumn, gson.toJson(product));
									}
								}
							} catch(Exception ex){
									ex.printStackTrace();
							}
							values.put(cartHasDiscountAllocationColumn,discountAllocated);
							// The line details are cleared to "" when the remote line has none, so
							// stale discount details do not survive a sync.
							if(checkoutLineItem.lineDetails.size() > 0){
                                    values.put(cartLineDetailJsonColumn, checkoutLineItem.lineDetails.toString());
                                }
                                else{
                                	values.put(cartLineDetailJsonColumn,"");
                                }


								// A remote quantity of 0 leaves the stored quantity as it is,
								// instead of writing 0.
								if(checkoutLineItem.quantity != 0){
									values.put(cartQuantityColumn,checkoutLineItem.quantity);
								}

							// Writing the line id back marks the row as still present remotely,
							// which protects it from deleteStaleCartItems.
							values.put(cartLineItemIdColumn,checkoutLineItem.lineItemId);
							values.put(cartSubscriptionStringColumn,checkoutLineItem.subscriptionString);
							values.put(cartSellingPlanIdColumn,sellingPlanId_2);
							values.put(cartAvailQuantityColumn,"-1");
							values.put(cartSyncColumn,1);
							values.put(cartAvailableColumn,checkoutLineItem.availableForSale);
							// Attributes are written only when they are non-empty, so a row that
							// stores '' keeps '' instead of turning into "{}".
							if(!TextUtils.isEmpty(jsonAttributes) && !jsonAttributes.equals("{}")) {
								values.put(cartCustomAttributesColumn, jsonAttributes);
							}

							// The update repeats the select's filter, so every matching row is
							// rewritten, not only the first row read from the cursor.
							if (TextUtils.isEmpty(jsonAttributes) || jsonAttributes.equals("{}")) {

								database.update(
										cartTable,
										values,
										cartProductIdColumn
												+ " = ?"
												+ " AND "
												+ cartVariantIdColumn
												+ " = ?"
												+ " AND " + cartSellingPlanIdColumn + " = ?"
												+" AND " +
												" (custom_attributes='{}' OR custom_attributes='') "+
												" AND ("+cartHasDiscountAllocationColumn+"="+discountAllocated
											+" OR "+cartAvailQuantityColumn+" = 0)",
										new String[]{productId, variantId, sellingPlanId_2});
							} else {
								database.update(
										cartTable,
										values,
										cartProductIdColumn
												+ " = ?"
												+ " AND "
												+ cartVariantIdColumn
												+ " = ?"
												+" AND "+cartCustomAttributesColumn +" = ? AND " +
														cartSellingPlanIdColumn + " = ? " +
														"AND ("+cartHasDiscountAllocationColumn+"="+discountAllocated
														+" OR "+cartAvailQuantityColumn+" = 0)",
										new String[]{productId, variantId, jsonAttributes, sellingPlanId_2});
							}
						} catch (Exception ex) {
							Log.e("cartUpdateErrorDb", ex.getMessage());
							new ErrorReportTask(context, ex, AppConfig.appInfo
									.getApp_id(), "", getClass().getSimpleName()).execute();

							Log.d("debug",
									"cart Table not updated to insert list");
							getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),ex.getMessage());
						}
					}
				} else {
					// This lookup ignores attributes and the discount flag. If the table has no
					// row at all for this product, variant and plan, nothing is inserted and the
					// remote line is dropped locally.
					ShoppingCartItem shoppingCartItem = findCartItem(checkoutLineItem);
					if (shoppingCartItem != null) {
						Gson gson = new Gson();
						ContentValues values = new ContentValues();
						values.put(cartProductIdColumn,
								productId);
						values.put(cartJsonColumn,
								gson.toJson(shoppingCartItem.getProduct()));
						values.put(cartSellingPlanIdColumn, sellingPlanId_2);
						values.put(cartHasDiscountAllocationColumn, discountAllocated);

						if(checkoutLineItem.lineDetails != null && checkoutLineItem.lineDetails.size() > 0){
							values.put(cartLineDetailJsonColumn, checkoutLineItem.lineDetails.toString());
						}
						values.put(cartPlanNameColumn, shoppingCartItem.getSelling_plan_name());
						values.put(cartSubscriptionStringColumn,shoppingCartItem.getSubscriptionString());
						values.put(cartSubscriptionOnlyColumn,shoppingCartItem.getSubscriptionOnly());
						values.put(cartAvailQuantityColumn,"-1");
						values.put(cartVariantIdColumn,variantId);
						values.put(cartVariantIndexColumn,
								shoppingCartItem.getVariantIndex());
						shoppingCartItem.setIsSync(1);
						values.put(cartSyncColumn,shoppingCartItem.getIsSync());
						// A zero remote quantity falls back to the local total from
						// computeLineQuantity. That total is itself 0 if the key was already
						// recorded earlier in the same map.
						if(checkoutLineItem.quantity == 0) {
							values.put(cartQuantityColumn, quantity);
						}else{
							values.put(cartQuantityColumn,checkoutLineItem.quantity);
						}

						values.put(
								cartAvailableColumn,
								shoppingCartItem.isAvailableForSale());
						values.put(cartLineItemIdColumn,checkoutLineItem.lineItemId);
						if(!TextUtils.isEmpty(jsonAttributes) && !jsonAttributes.equals("{}")) {
							values.put(cartCustomAttributesColumn, jsonAttributes);
						}

						try {
							// New rows start with sync set to 1 and avail_quantity "-1", the same
							// state an updated row gets in the other branch.
							database.insert(cartTable,
									null, values);
						} catch (Exception e) {
							Log.d("error", "not inserted");
						}
					}
				}
			cursor.close();
		} catch (Exception e){
			Log.e("UpdateError", e.getMessage());
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
		}
	}

	public void resetCartSync(){
		// Marks every row as not synced and not available. saveCartLineItem restores availability
		// only for rows matched to a remote line.
		try{
			database.execSQL(" UPDATE " + cartTable + " Set "+cartSyncColumn+ " = 0 , "+
					cartAvailableColumn + " = 0 ");
		} catch (Exception e){
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
		}
	}

	/**
	 * Returns the sum of local quantities across rows with this product, variant and plan, and
	 * records it in uniqueCartItems under the variant id joined to the plan id. For example, with
	 * rows of quantity 2 and 3 for variant "11" and plan "", the first call records and returns 5
	 * under "11"; any later call with the same key returns 0.
	 */
	public int computeLineQuantity(CartLineItem checkoutLineItem, HashMap<String, Integer> uniqueCartItems){
		int quantity =0;
		try{
			String variantId_4 = new String(checkoutLineItem.variantId);
			String variant_id_1 = "gid://shopify/ProductVariant/";
			String variantId = variantId_4.replace(variant_id_1,"");
			String sellingPlanId_3 = new String(checkoutLineItem.sellingPlanId);
			sellingPlanId_3 = sellingPlanId_3.replace("gid://shopify/SellingPlan/","");
			String productId_3 = new String(checkoutLineItem.productId);
			productId_3 = productId_3.replace("gid://shopify/Product/","");
			String productId = productId_3;
			// The key is the plain concatenation of the stripped variant id and plan id, so the
			// map has to be built with this same rule.
			boolean isItemPresent = uniqueCartItems.containsKey(variantId+sellingPlanId_3);

			if(!isItemPresent) {
				quantity = sumCartQuantity(productId, variantId, sellingPlanId_3);
				uniqueCartItems.put(variantId+sellingPlanId_3,quantity);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return quantity;
	}

	public void updateAvailableQuantity(CartLineItem checkoutLineItem, HashMap<String,Integer> uniqueCartItems, LinkedHashMap<String, String> attributes) {
		// Sets avail_quantity for the line's row. It becomes "0" when the line is not for sale,
		// the remote quantity when the local total is now lower than the total recorded earlier,
		// and "-1" otherwise. For example, if 5 was recorded, and saveCartLineItem then wrote a
		// remote quantity of 3, the recomputed sum 3 < 5 gives "3".
		ShoppingCartStore cartStore = ShoppingCartStore.getInstance(context);
		String updateQuery;
		String[] updateArgs;
		boolean hasDiscountAllocation = checkoutLineItem.lineDetails.size() > 0;
		int discountAllocated = (hasDiscountAllocation) ? 1 :0;
		String quantity = "";
		String variant_id = "gid://shopify/ProductVariant/";
		String sellingPlan = "gid://shopify/SellingPlan/";
		String variantId_2 = new String(checkoutLineItem.variantId);
		variantId_2 = variantId_2.replace(variant_id,"");
		String sellingPlanId_2 = new String(checkoutLineItem.sellingPlanId);
		sellingPlanId_2 = sellingPlanId_2.replace(sellingPlan,"");
		String productId = "gid://shopify/Product/";
		String productId_1 = new String(checkoutLineItem.productId);
		productId_1 = productId_1.replace(productId,"");

		int lineQuantity = sumCartQuantity(productId_1, variantId_2, sellingPlanId_2);
		if(!checkoutLineItem.availableForSale){
			quantity = "0";
		} else {
			// The map must already hold this key, as computeLineQuantity adds it. A missing key
			// unboxes null and throws, and this method has no catch, so the exception reaches the
			// caller.
			if(uniqueCartItems != null && lineQuantity < uniqueCartItems.get(variantId_2+sellingPlanId_2)) {
				quantity = "" + checkoutLineItem.quantity;
			} else {
				quantity = "-1";
			}
		}
		JSONObject jsonObject = null;
		String json = "";
		try {
			// Failed serialization leaves json as "", which selects the "no attributes" filter.
			jsonObject = cartStore.mapToJson((HashMap<String, String>) attributes);
			json = jsonObject.toString();
		} catch (Exception e){

		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(cartAvailQuantityColumn, quantity);

		if(TextUtils.isEmpty(json) || json.equals("{}")){
			updateQuery = cartProductIdColumn + " = ?"
					+ " AND " + cartVariantIdColumn + " = ?"
					+ " AND "+cartSellingPlanIdColumn+" = ?"+" AND "
					+cartHasDiscountAllocationColumn+" = "+discountAllocated+" AND "+
					" ( "+cartCustomAttributesColumn +
					"='{}' OR "+cartCustomAttributesColumn+"='') ";
			updateArgs = new String[]{productId_1, variantId_2, sellingPlanId_2};
		} else{
			// Writes the same attribute JSON that the filter matches on, so the row's attributes
			// do not change.
			contentValues.put(cartCustomAttributesColumn, json);
			updateQuery = cartProductIdColumn + " = ?"
					+ " AND " + cartVariantIdColumn + " = ?"
					+ " AND "+cartSellingPlanIdColumn+" = ?"+" AND "
					+cartHasDiscountAllocationColumn+" = "+discountAllocated+" AND "+
					cartCustomAttributesColumn +" = ?";
			updateArgs = new String[]{productId_1, variantId_2, sellingPlanId_2, json};
		}
		// Unlike most methods here, this update is not wrapped in a try, so SQLite errors go to
		// the caller.
		database.update(cartTable, contentValues, updateQuery, updateArgs);
	}



	/**
	 * This method adds the given quantity of a product to the cart in local
	 * database, inserting the item if it is not present yet
	 * 
	 * @param shoppingCartItem
	 *            , item to be added
	 * @param quantity
	 *            , quantity to be added
	 * @return message describing the result of the operation
	 */
	public String addToCartQuantity(ShoppingCartItem shoppingCartItem,
			int quantity) {
		String updateMessage = "";
		String selectQuery;
		String[] selectArgs;
		ProductModel product;
		Variant variant;
		try {
			product = shoppingCartItem.getProduct();
			// The variant index is read here, but it is only written on insert; an existing row
			// keeps its stored index.
			int variantIndex = ((ShoppingCartItem) shoppingCartItem)
					.getVariantIndex();
			ShoppingCartStore store = ShoppingCartStore.getInstance(context);
			Utility utility = Utility.getInstance(context);
			variant = utility.getVariantByVariantId(shoppingCartItem
					.getVariant_id(), product.getVariantList());

			String attributes = "";
			if (shoppingCartItem.getCustomAttributes() != null
					&& shoppingCartItem.getCustomAttributes().size() > 0) {
				JSONObject jsonObject = store.mapToJson(shoppingCartItem.getCustomAttributes());
				attributes = jsonObject.toString();
			}
			if(TextUtils.isEmpty(attributes) || attributes.equals("{}")) {
				selectQuery = " SELECT * FROM " + cartTable + " where "
						+ cartProductIdColumn + " =?"
						+ " AND " + cartVariantIdColumn + "=?"
						+ " AND "+cartSellingPlanIdColumn+"=?" +
						" AND (custom_attributes='{}' OR custom_attributes='')" +
						" AND " +
						"has_discount_allocation="+shoppingCartItem.getHas_discount_allocation();
				selectArgs = new String[]{
						String.valueOf(product.getProduct_id()),
						String.valueOf(variant.getVariants_Id()),
						String.valueOf(shoppingCartItem.getSelling_plan_id())};
			} else{
				selectQuery = " SELECT * FROM " + cartTable + " where "
						+ cartProductIdColumn + " =?"
						+ " AND " + cartVariantIdColumn + "=?"
						+ " AND " +
						cartSellingPlanIdColumn+"=?" +
						" AND "+cartCustomAttributesColumn +"=?" +
						" AND "+cartHasDiscountAllocationColumn+"="+shoppingCartItem.getHas_discount_allocation();
				selectArgs = new String[]{
						String.valueOf(product.getProduct_id()),
						String.valueOf(variant.getVariants_Id()),
						String.valueOf(shoppingCartItem.getSelling_plan_id()), attributes};

			}
			Cursor cursor = database.rawQuery(selectQuery, selectArgs);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// The stored TEXT quantity must parse as an integer, otherwise the outer catch
					// returns the "added" message without changing anything.
					int newQuantity = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(cartQuantityColumn)));
					newQuantity = newQuantity + quantity;

					// The check is made on the combined quantity. For example, stored 2 plus
					// requested 3 gives 5; with stock 4 and stock tracking on, the row is left
					// unchanged and "max quantity" is returned.
					if (!variant.isQuantityCheck()
							|| variant.getQuantity() >= newQuantity) {
						String updateQuery;
						Object[] updateArgs;

						if(!TextUtils.isEmpty(attributes) && !attributes.equals("{}")){
									 	 // Resets the sync flag to 0, so the row counts as changed
									 	 // locally. The product and variant columns are set to the
									 	 // same values the WHERE clause matches.
									 	 updateQuery = "UPDATE " + cartTable + " SET "+cartSyncColumn+"='"+0+"'"
										+ ","+cartProductIdColumn+"=?"
										+ "," + cartQuantityColumn + "='"
										+ String.valueOf(newQuantity) + "',"
										+ cartVariantIdColumn+"=?"
										+ " WHERE " + cartProductIdColumn
										+ "=? AND "
										+ cartVariantIdColumn + "=?"
										+ " AND " + cartSellingPlanIdColumn+"=?" +
										" AND "+cartCustomAttributesColumn+"=?" +
										" AND "+cartHasDiscountAllocationColumn+"="+shoppingCartItem.getHas_discount_allocation();
									 	 // Argument order matters: product and variant for the SET
									 	 // clause come first, then product, variant, plan and
									 	 // attributes for the WHERE clause.
									 	 updateArgs = new Object[]{
									 			String.valueOf(product.getProduct_id()),
									 			String.valueOf(variant.getVariants_Id()),
									 			String.valueOf(product.getProduct_id()),
									 			String.valueOf(variant.getVariants_Id()),
									 			String.valueOf(shoppingCartItem.getSelling_plan_id()), attributes};
									}else {
								 updateQuery = "UPDATE " + cartTable + " SET "+cartSyncColumn+"='"+0+"'"
										+ ","+cartProductIdColumn+"=?"
										+ "," + cartQuantityColumn + "='"
										+ String.valueOf(newQuantity)
										+ "',"+cartVariantIdColumn+"=?"
										+ " WHERE " + cartProductIdColumn
										+ "=? AND "
										+ cartVariantIdColumn + "=?"
										+ " AND " + cartSellingPlanIdColumn+"=?" +
										" AND (custom_attributes='{}' OR custom_attributes='') "+
										"AND "+cartHasDiscountAllocationColumn+"="+shoppingCartItem.getHas_discount_allocation();
								 updateArgs = new Object[]{
										String.valueOf(product.getProduct_id()),
										String.valueOf(variant.getVariants_Id()),
										String.valueOf(product.getProduct_id()),
										String.valueOf(variant.getVariants_Id()),
										String.valueOf(shoppingCartItem.getSelling_plan_id())};
						}

						Log.v("updatequry", updateQuery);
						try {
							database.execSQL(updateQuery, updateArgs);
							// The in-memory item gets the combined quantity only if the statement
							// did not throw.
							shoppingCartItem.setQuantity(newQuantity);
						} catch (Exception ex) {
							AppLog.log("debug",
									"cart Table not updated");
						}
						updateMessage = this.context
								.getString(ecommerce.privaza.shopify.R.string.pb_item_added_cart);
					} else {

						updateMessage = this.context
								.getString(ecommerce.privaza.shopify.R.string.pb_max_quantity_reached);
					}
				}
			}else {

				// A new row is checked against the requested quantity alone, because no stored
				// quantity exists yet.
				if ( (!variant.isQuantityCheck()) || variant.getQuantity() >= quantity) {

					Gson gson = new Gson();
					ContentValues values = new ContentValues();
					values.put(cartProductIdColumn, product.getProduct_id());
					String variantJson = "";
					// The product's raw JSON string is blanked before Gson serializes it, so the
					// old raw JSON is not nested inside cart_json. The readers set it again from
					// the column.
					product.setJsonObject(variantJson);
					values.put(cartJsonColumn, gson.toJson(product));
					values.put(cartQuantityColumn, quantity);
					values.put(cartAvailQuantityColumn, shoppingCartItem.getAvailQuantity());
					values.put(cartVariantIndexColumn, variantIndex);
					values.put(cartHasDiscountAllocationColumn, shoppingCartItem.getHas_discount_allocation());
					values.put(cartSellingPlanIdColumn,shoppingCartItem.getSelling_plan_id());
					values.put(cartPlanNameColumn, shoppingCartItem.getSelling_plan_name());
					values.put(cartSubscriptionStringColumn, shoppingCartItem.getSubscriptionString());
					values.put(cartSubscriptionOnlyColumn,shoppingCartItem.getSubscriptionOnly());
					// The line id is written only when it is present, otherwise the column keeps
					// its '' default. Such a row is removed by deleteStaleCartItems unless
					// saveCartLineItem fills the id in first.
					if(shoppingCartItem.getCartLineItemId() != null){
						values.put(cartLineItemIdColumn, shoppingCartItem.getCartLineItemId());
					}
					if(shoppingCartItem.getCartLineDetailsModel() != null &&
							shoppingCartItem.getCartLineDetailsModel().size() > 0){
						values.put(cartLineDetailJsonColumn,
								shoppingCartItem.getCartLineDetailsModel().toString());
					}
					if (shoppingCartItem.isAvailableForSale()) {
						values.put(cartAvailableColumn, 1);
					} else {
						values.put(cartAvailableColumn, 0);
					}
					values.put(cartVariantIdColumn, variant.getVariants_Id());
					try {
						if(!TextUtils.isEmpty(attributes) && !attributes.equals("{}")) {
							values.put(cartCustomAttributesColumn, attributes);
						}
						database.insert(cartTable, null, values);
					} catch (Exception e) {
						getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
						AppLog.log("error", "not inserted");
					}
					updateMessage = this.context
							.getString(ecommerce.privaza.shopify.R.string.pb_item_added_cart);
				} else {

					updateMessage = this.context
							.getString(ecommerce.privaza.shopify.R.string.pb_max_quantity_reached);
				}
			}

			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),ex.getMessage());
			updateMessage = this.context
					.getString(ecommerce.privaza.shopify.R.string.pb_item_added_cart);

		}
		return updateMessage;
	}

	/**
	 * Sums quantities over every row with this product, variant and plan, across all attributes
	 * and discount flags. A value that does not parse stops the sum, is reported, and the partial
	 * total is returned; no rows gives 0.
	 */
	public int sumCartQuantity(String productId,String variantId,
							   String sellingPlanId){
		String selectQuery = "select * from " + " "
				+ cartTable + "" + " where " + "  "
				+ cartProductIdColumn
				+ " " + " " + " =? AND " + cartVariantIdColumn + " = ?"
				+ " AND "+cartSellingPlanIdColumn
				+  " = ?";

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(productId), String.valueOf(variantId), String.valueOf(sellingPlanId)});
		int quantity = 0;
		if (cursor != null) {
			try {
				// The loop uses moveToNext from the start position, so the first row is read
				// before the do-while moves on.
				if (cursor.getCount() > 0 && cursor.moveToNext()) {
					do {
						quantity += Integer
								.parseInt(cursor.getString(cursor
										.getColumnIndex(cartQuantityColumn)));
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
			}
		}
		cursor.close();
		return quantity;
	}

	/**
	 * This method fetches cart items from local device database
	 * 
	 * @return ArrayList of ShoppingCartItems
	 */
	public ArrayList<ShoppingCartItem> getCartItems() {
		// Rebuilds a ShoppingCartItem from each row. A row is dropped, and the failure reported,
		// if its product JSON, line details or any numeric column fails to parse.
		CartLineDetailsParser bLDetailsParser = new CartLineDetailsParser(context);
		ArrayList<ShoppingCartItem> shoppingCartItems = new ArrayList<>();
		ShoppingCartStore store = ShoppingCartStore.getInstance(context);
		Cursor cursor = database.rawQuery("select * from " + cartTable, null);
		Gson gson = new Gson();
		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					try {
						ShoppingCartItem shoppingCartItem = new ShoppingCartItem();

						// A null or malformed cart_json throws here, and that row is skipped by
						// the catch below.
						JSONObject jsonObject = new JSONObject(cursor.getString(cursor
								.getColumnIndex(cartJsonColumn)));
						ProductModel product = bLDetailsParser.parseProduct(jsonObject, "", false);
						if(product!= null) {
							shoppingCartItem.setProduct(product);
							product.setJsonObject(cursor.getString(cursor
									.getColumnIndex(cartJsonColumn)));
						}

                        if(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()){
                            JSONArray jsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)));
                            List<CartLineDetailsModel> cartLineDetailsModel = bLDetailsParser.parseCartLineDetails(jsonArray);
                            if(cartLineDetailsModel!=null){
                                shoppingCartItem.setCartLineDetailsModel(cartLineDetailsModel);
                            }
                        }

						shoppingCartItem
								.setQuantity(Integer.parseInt(cursor.getString(cursor
										.getColumnIndex(cartQuantityColumn))));
						// avail_quantity has to be numeric text such as "-1", "0" or a count; the
						// insert and sync paths always write one of these.
						shoppingCartItem
                                .setAvailQuantity(Integer.parseInt(cursor.getString(cursor
                                        .getColumnIndex(cartAvailQuantityColumn))));
						shoppingCartItem
								.setVariantIndex(Integer.parseInt(cursor
										.getString(cursor
												.getColumnIndex(cartVariantIndexColumn))));
						shoppingCartItem.setSelling_plan_id(cursor.getString(cursor
								.getColumnIndex(cartSellingPlanIdColumn)));
						shoppingCartItem.setSelling_plan_name(cursor.getString(cursor
								.getColumnIndex(cartPlanNameColumn)));
						shoppingCartItem.setSubscriptionString(cursor.getString(cursor
								.getColumnIndex(cartSubscriptionStringColumn)));
						shoppingCartItem.setSubscriptionOnly(cursor.getString(cursor
								.getColumnIndex(cartSubscriptionOnlyColumn)));
						// The discount flag is read as a string and parsed, which works because
						// SQLite returns the INTEGER 0 or 1 as the text "0" or "1".
						shoppingCartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex(cartHasDiscountAllocationColumn))));
						shoppingCartItem.setCartLineItemId(cursor.getString(cursor
								.getColumnIndex(cartLineItemIdColumn)));
						shoppingCartItem.setIsSync(cursor.getInt(cursor
								.getColumnIndex(cartSyncColumn)));
						shoppingCartItem.setVariant_id(cursor.getString(cursor
								.getColumnIndex(cartVariantIdColumn)));
						shoppingCartItem
								.setAvailableForSale(cursor
										.getInt(cursor
												.getColumnIndex(cartAvailableColumn)) == 1 ? true
										: false);

						// The attributes are parsed in their own try, so bad attribute JSON only
						// leaves the item without attributes instead of dropping it.
						try{
							String customAttributeJson =
									cursor.getString(cursor
											.getColumnIndex(cartCustomAttributesColumn));
							if(!TextUtils.isEmpty(customAttributeJson)){
								LinkedHashMap<String, String> customAttributes =
										store.jsonToMap(new JSONObject(customAttributeJson));
								shoppingCartItem.setCustomAttributes(customAttributes);
							}
						} catch (Exception ex){
							getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),ex.getMessage());
						}
						shoppingCartItems.add(shoppingCartItem);

					} catch (Exception e) {
						e.printStackTrace();
						getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
					}
				} while (cursor.moveToNext());
			}

		}
		cursor.close();
		return shoppingCartItems;
	}

	/**
	 * Returns the discount flag of the first row that matches the item's product, variant and
	 * plan, and whose attributes equal the item's JSON or are ''. Returns 0 when no row matches.
	 */
	public int getDiscountAllocation(ShoppingCartItem shoppingCartItem){
		ShoppingCartStore store = ShoppingCartStore.getInstance(context);
		int discountAllocation = 0;
		// Starts as "{}", so an item without attributes matches rows that store '{}' through the
		// placeholder, or '' through the OR branch.
		String customAttributes = "{}";
		try{
			if((shoppingCartItem.getCustomAttributes() != null && shoppingCartItem.getCustomAttributes().size() > 0)){
				JSONObject jsonObject = store.mapToJson(shoppingCartItem.getCustomAttributes());
				customAttributes = jsonObject.toString();
			}
		} catch (Exception e){
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
			e.printStackTrace();
		}
		// The item's ids may still carry global-ID prefixes, so these are stripped to match the
		// stored form. Null ids throw here, and nothing in this method catches it.
		String productId = shoppingCartItem.getProduct().getProduct_id();
		String product_id_1 = "gid://shopify/Product/";
		productId = productId.replace(product_id_1,"");
		String variantId = shoppingCartItem.getVariant_id();
		String variant_id = "gid://shopify/ProductVariant/";
		variantId = variantId.replace(variant_id,"");
		String sellingPlan = shoppingCartItem.getSelling_plan_id();
		String selling_plan_3 = "gid://shopify/SellingPlan/";
		sellingPlan = sellingPlan.replace(selling_plan_3,"");
		String query = " SELECT * FROM " + cartTable + " where "
				+ cartProductIdColumn + " =? AND "
				+ cartVariantIdColumn + "=?"
				+ " AND ("+cartCustomAttributesColumn +"=? OR"+
				" "+cartCustomAttributesColumn+"='') AND "+
				" "+cartSellingPlanIdColumn+"=?";
		Cursor cursor = database.rawQuery(query, new String[]{
				productId, variantId, customAttributes, sellingPlan});

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					discountAllocation = cursor.getInt(cursor
							.getColumnIndex(cartHasDiscountAllocationColumn));
				} catch (Exception e){
					// The cursor is also closed after this block, so it is closed a second time on
					// this path.
					cursor.close();
					getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		return discountAllocation;
	}

	/**
	 * Returns the first cart row for the line's product, variant and plan, ignoring attributes and
	 * the discount flag, as a ShoppingCartItem. Returns null when there is no row.
	 */
	public ShoppingCartItem findCartItem(CartLineItem shoppingCartItem) {
		CartLineDetailsParser bLDetailsParser = new CartLineDetailsParser(context);
		ShoppingCartStore store = ShoppingCartStore.getInstance(context);
		ShoppingCartItem cartItem = null;
		String variantId = shoppingCartItem.variantId;
		String variant_id_2 = "gid://shopify/ProductVariant/";
		variantId = variantId.replace(variant_id_2,"");

		String sellingPlanId = shoppingCartItem.sellingPlanId;
		String selling_plan_id = "gid://shopify/SellingPlan/";
		sellingPlanId = sellingPlanId.replace(selling_plan_id,"");

		String productId = shoppingCartItem.productId;
		String product_id_0 = "gid://shopify/Product/";
		productId = productId.replace(product_id_0,"");
		String query = " SELECT * FROM " + cartTable + " where "
				+ cartProductIdColumn + " =? AND "
				+ cartVariantIdColumn + "=? AND "+cartSellingPlanIdColumn+"=?";


		Cursor cursor = database.rawQuery(query, new String[]{productId, variantId, sellingPlanId});


		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					cartItem = new ShoppingCartItem();

					JSONObject jsonObject = new JSONObject(cursor.getString(cursor
							.getColumnIndex(cartJsonColumn)));
					ProductModel product = bLDetailsParser.parseProduct(jsonObject, "", false);
					if(product != null){
						// The remote image info replaces the stored image on the returned product,
						// but the stored row keeps its old image.
						if(shoppingCartItem.imageInfo != null){
							product.setImageInfo(shoppingCartItem.imageInfo);
						}
					}

					if(product!= null) {
						cartItem.setProduct(product);
						product.setJsonObject(cursor.getString(cursor
								.getColumnIndex(cartJsonColumn)));
					}
					if(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()){
						JSONArray jsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)));
						List<CartLineDetailsModel> cartLineDetailsModel = bLDetailsParser.parseCartLineDetails(jsonArray);
						if(cartLineDetailsModel!=null){
							cartItem.setCartLineDetailsModel(cartLineDetailsModel);
						}
					}
					cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(cartQuantityColumn))));
					cartItem
							.setAvailQuantity(Integer.parseInt(cursor.getString(cursor
									.getColumnIndex(cartAvailQuantityColumn))));
					cartItem
							.setVariantIndex(Integer.parseInt(cursor
									.getString(cursor
											.getColumnIndex(cartVariantIndexColumn))));
					cartItem.setSelling_plan_id(cursor.getString(cursor
							.getColumnIndex(cartSellingPlanIdColumn)));
					cartItem.setSelling_plan_name(cursor.getString(cursor
							.getColumnIndex(cartPlanNameColumn)));
					cartItem.setSubscriptionString(cursor.getString(cursor
							.getColumnIndex(cartSubscriptionStringColumn)));
					cartItem.setSubscriptionOnly(cursor.getString(cursor
							.getColumnIndex(cartSubscriptionOnlyColumn)));
					cartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(cartHasDiscountAllocationColumn))));
					cartItem.setCartLineItemId(cursor.getString(cursor
							.getColumnIndex(cartLineItemIdColumn)));
					cartItem.setIsSync(cursor.getInt(cursor
							.getColumnIndex(cartSyncColumn)));
					cartItem.setVariant_id(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
					cartItem.setAvailableForSale(cursor.getInt(cursor.getColumnIndex(cartAvailableColumn)) == 1 ? true : false);
				} catch (Exception e){
					e.printStackTrace();
					cursor.close();
					// A parse failure returns the partly filled item rather than null, so callers
					// can get an item whose fields are incomplete.
					return cartItem;
				}
				// The attributes are parsed separately, and a failure here is ignored; the item is
				// returned without attributes.
				try{
					String customAttributeJson = cursor.getString(cursor.getColumnIndex(cartCustomAttributesColumn));
					if(!TextUtils.isEmpty(customAttributeJson)){
						LinkedHashMap<String, String> customAttributes = store.jsonToMap(new JSONObject(customAttributeJson));
						cartItem.setCustomAttributes(customAttributes);
					}
				} catch (Exception e){

				}
			}
		}
		cursor.close();
		return cartItem;
	}

	/**
	 * Returns the first row for the variant whose attributes equal the given JSON or are "{}",
	 * whatever its product, plan or discount flag. Empty attributes give "", which also matches
	 * rows that store ''.
	 */
	public ShoppingCartItem findCartItemByVariant(String variantId, LinkedHashMap<String, String> customAttributes){
		CartLineDetailsParser bLDetailsParser = new CartLineDetailsParser(context);
		ShoppingCartStore store = ShoppingCartStore.getInstance(context);
		ShoppingCartItem cartItem = null;
		String customJson = "";

		try{
				if(customAttributes != null && customAttributes.size() > 0){
					JSONObject jsonObject =  store.mapToJson(customAttributes);
					customJson = jsonObject.toString();
				}
		} catch (Exception e){
		}
		String query = " SELECT * FROM " + cartTable + " where "
				+ cartVariantIdColumn + "=? AND ( "+cartCustomAttributesColumn +"=? "
				+ "OR "+cartCustomAttributesColumn +"='"+"{}'"+")";


		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(variantId), customJson});

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					cartItem = new ShoppingCartItem();

					JSONObject jsonObject = new JSONObject(cursor.getString(cursor
							.getColumnIndex(cartJsonColumn)));
					ProductModel product = bLDetailsParser.parseProduct(jsonObject, "", false);
					if(product!= null) {
						cartItem.setProduct(product);
						product.setJsonObject(cursor.getString(cursor
								.getColumnIndex(cartJsonColumn)));
					}
					if(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()){
                        JSONArray jsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)));
                        List<CartLineDetailsModel> cartLineDetailsModel = bLDetailsParser.parseCartLineDetails(jsonArray);
                        if(cartLineDetailsModel!=null){
                            cartItem.setCartLineDetailsModel(cartLineDetailsModel);
                        }
                    }
					cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(cartQuantityColumn))));
					cartItem
							.setAvailQuantity(Integer.parseInt(cursor.getString(cursor
									.getColumnIndex(cartAvailQuantityColumn))));
					cartItem
							.setVariantIndex(Integer.parseInt(cursor
									.getString(cursor
											.getColumnIndex(cartVariantIndexColumn))));
					cartItem.setSelling_plan_id(cursor.getString(cursor
							.getColumnIndex(cartSellingPlanIdColumn)));
					cartItem.setSelling_plan_name(cursor.getString(cursor
							.getColumnIndex(cartPlanNameColumn)));
					cartItem.setSubscriptionString(cursor.getString(cursor
							.getColumnIndex(cartSubscriptionStringColumn)));
					cartItem.setSubscriptionOnly(cursor.getString(cursor
							.getColumnIndex(cartSubscriptionOnlyColumn)));
					cartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(cartHasDiscountAllocationColumn))));
					cartItem.setCartLineItemId(cursor.getString(cursor
							.getColumnIndex(cartLineItemIdColumn)));
					// Unlike the other readers, this one does not fill in the sync flag, so the
					// item keeps whatever default ShoppingCartItem has.
					cartItem.setVariant_id(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
					cartItem.setAvailableForSale(cursor.getInt(cursor.getColumnIndex(cartAvailableColumn)) == 1 ? true : false);
				} catch (Exception e){
					e.printStackTrace();
					cursor.close();
					// The same partial-item return as in findCartItem applies when a column fails
					// to parse.
					return cartItem;
				}
				try{
					String customAttributeJson = cursor.getString(cursor.getColumnIndex(cartCustomAttributesColumn));
					if(!TextUtils.isEmpty(customAttributeJson)){
						LinkedHashMap<String, String> customAttributes_1 = store.jsonToMap(new JSONObject(customAttributeJson));
						cartItem.setCustomAttributes(customAttributes_1);
					}
				} catch (Exception e){

				}
			}
		}
		cursor.close();
		return cartItem;
	}

	/**
	 * This method removes the given cart item from local database
	 * 
	 * @param cartItem
	 *            , product to be removed from local database
	 */
	public void deleteCartItem(ShoppingCartItem cartItem) {
		try {
			ProductModel product = cartItem.getProduct();

			String productId  = product.getProduct_id();
			String variantId = cartItem.getVariant_id();
			ShoppingCartStore store = ShoppingCartStore.getInstance(context);
			String customAttributes = "";


			String deleteQuery = "";
			Object[] deleteArgs;

			if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
				JSONObject jsonObject = store.mapToJson(cartItem.getCustomAttributes());
				customAttributes = jsonObject.toString();
			}
			// Empty attributes delete only rows that store '{}' or '', so a line with attributes
			// survives when its plain twin is removed.
			if(TextUtils.isEmpty(customAttributes) || customAttributes.equals("{}")) {
				deleteQuery = "delete from " + cartTable + " where "
						+ cartProductIdColumn + "  =?"
						+ " AND " + cartVariantIdColumn + "=?"
						+ " AND "+cartSellingPlanIdColumn+"=? AND (custom_attributes='{}' OR custom_attributes='')" +
				" AND " +
				cartHasDiscountAllocationColumn+" = "+cartItem.getHas_discount_allocation();
				deleteArgs = new Object[]{String.valueOf(productId), String.valueOf(variantId),
						String.valueOf(cartItem.getSelling_plan_id())};
			}else{
				deleteQuery = "delete from " + cartTable + " where "
						+ cartProductIdColumn + "  =?"
						+ " AND " + cartVariantIdColumn + "=?"
						+ " AND " + cartSellingPlanIdColumn+"=? AND "+
						cartCustomAttributesColumn+"=?" +
						" AND "+cartHasDiscountAllocationColumn+" = "+cartItem.getHas_discount_allocation();
				deleteArgs = new Object[]{String.valueOf(productId), String.valueOf(variantId),
						String.valueOf(cartItem.getSelling_plan_id()), customAttributes};
			}

			database.execSQL(deleteQuery, deleteArgs);
		} catch (Exception e) {
			Log.e("DEleteError", e.getMessage());
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
		}
	}

	/**
	 * 
	 * This method clears all the items from cart from local database. Upon
	 * successful operation it returns true else false.
	 * 
	 * @return whether cart is removed from local database successfully or not
	 */
	public boolean clearCart() {
		// Returns false only when the delete statement throws; an already empty cart gives true.
		boolean isCartCLeared = true;
		try {

			String clearCartQuery = "delete from " + cartTable;
			database.execSQL(clearCartQuery);
		} catch (Exception e) {
			getCartService().sendDBOperationFailedAnalytics(context.getString(ecommerce.privaza.shopify.R.string.orderUpdate),e.getMessage());
			isCartCLeared = false;
		}

		return isCartCLeared;
	}

	/**
	 * Insert address into device local database
	 */
	public long insertAddress(AddressModel address) {
		// Returns the new row id, or -1 when the address is null or the insert fails. The default
		// flag is written as the text "1" or "0", which SQLite converts under the column's INTEGER
		// affinity.
		long value = -1;
		if (address != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("USER_ID", address.getUser_id());
				values.put("FIRST_NAME", address.getFirst_name());
				values.put("LAST_NAME", address.getLast_name());
				values.put("ADDRESS_1", address.getAddress1());
				values.put("ADDRESS_2", address.getAddress2());
				values.put("CITY", address.getCity());
				values.put("STATE", address.getState());
				values.put("ZIPCODE", address.getPincode());
				values.put("PHONE", address.getMobile());
				values.put("COUNTRY", address.getCountry());
				values.put("COMPANY", address.getCompany());
				// Other addresses of the same user keep their IS_DEFAULT value, so more than one
				// row can be marked default.
				if (address.isDefault()) {
					values.put("IS_DEFAULT", "1");
				} else {
					values.put("IS_DEFAULT", "0");
				}
				value = database
						.insert("Address", null, values);
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppConfig.appInfo
						.getApp_id(), "", getClass().getSimpleName()).execute();
			}
		}
		return value;
	}

	/**
	 * This method delete address based on id
	 * 
	 * @param id
	 *            , id of the address
	 * @param user_id
	 *            , user owning the address
	 * @return whether an address was deleted
	 */
	public boolean deleteAddress(String id, String user_id) {
		// Requires both the user id and the address id to match, and returns true when at least
		// one row was deleted.
		return database.delete("Address", "USER_ID"
				+ " = ? AND " + "Id" + "=?", new String[]{
				String.valueOf(user_id), String.valueOf(id)}) > 0;

	}

	/**
	 * 
	 * This method update address in local database based on id
	 * 
	 * @param address
	 *            , address to be updated
	 * @return whether address is updated successfully or not
	 */
	public boolean updateAddress(AddressModel address) {
		// The row is chosen by the address's user id together with its id. Returns true when at
		// least one row changed, and false when no row matched.
		ContentValues values = new ContentValues();

		values.put("FIRST_NAME", address.getFirst_name());
		values.put("LAST_NAME", address.getLast_name());
		values.put("ADDRESS_1", address.getAddress1());
		values.put("ADDRESS_2", address.getAddress2());
		values.put("CITY", address.getCity());
		values.put("STATE", address.getState());
		values.put("ZIPCODE", address.getPincode());
		values.put("PHONE", address.getMobile());
		values.put("COUNTRY", address.getCountry());
		if (address.isDefault()) {
			values.put("IS_DEFAULT", 1);
		} else {
			values.put("IS_DEFAULT", 0);
		}

		return database.update("Address", values, "USER_ID"
				+ " = ? AND " + "Id" + "=?", new String[]{
				String.valueOf(address.getUser_id()), String.valueOf(address.getId())}) > 0;

	}

	/**
	 * This method returns addresses of a user, optionally filtered by id
	 * 
	 * @param id
	 *            , id of the address, or -1 for all addresses
	 * @param user_id
	 *            , user owning the addresses
	 * @return list of addresses
	 */
	public ArrayList<AddressModel> getAddresses(long id, String user_id) {
		// Returns every address of the user, or with an id other than -1, at most the one row that
		// has that id.
		ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();

		String selectQuery = "SELECT * FROM " + "Address"
				+ " WHERE " + "USER_ID" + " = ? ";
		if (id != -1) {
			// The id is a long, so it is appended as a plain number rather than bound as an
			// argument.
			selectQuery += " AND " + "Id" + "=" + id + ";";
		}

		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		// No null check is made on the cursor, so an exception from the query goes to the caller.
		if (cursor.moveToFirst()) {
			do {
				AddressModel address = new AddressModel();
				address.setId(cursor.getString(cursor
						.getColumnIndex("Id")));
				address.setFirst_name(cursor.getString(cursor
						.getColumnIndex("FIRST_NAME")));
				address.setLast_name(cursor.getString(cursor
						.getColumnIndex("LAST_NAME")));
				address.setAddress1(cursor.getString(cursor
						.getColumnIndex("ADDRESS_1")));
				address.setAddress2(cursor.getString(cursor
						.getColumnIndex("ADDRESS_2")));
				address.setCity(cursor.getString(cursor
						.getColumnIndex("CITY")));
				address.setState(cursor.getString(cursor
						.getColumnIndex("STATE")));
				address.setPincode(cursor.getString(cursor.getColumnIndex("ZIPCODE")));
				address.setMobile(cursor.getString(cursor
						.getColumnIndex("PHONE")));
				address.setCountry(cursor.getString(cursor
						.getColumnIndex("COUNTRY")));
				address.setUser_id(cursor.getString(cursor
						.getColumnIndex("USER_ID")));
				address.setCompany(cursor.getString(cursor.getColumnIndex("COMPANY")));
				// The email field is filled from the USER_ID column, so it carries the same value
				// as the user id.
				address.setEmail(cursor.getString(cursor
						.getColumnIndex("USER_ID")));
				if (cursor.getInt(cursor.getColumnIndex("IS_DEFAULT")) == 1) {
					address.setIsDefault(true);
				} else {
					address.setIsDefault(false);
				}
				addressList.add(address);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return addressList;
	}

	/**
	 * Stores a value under a key, updating existing rows or inserting a new one. Commas are
	 * removed from the key first, so "a,b" and "ab" share a row. Any outer failure is swallowed.
	 */
	public void saveKeyValue(String key, String value) {
		try {

			key = key.replace(",", "");
			String selectQuery = " SELECT * FROM " + keyValueTable
					+ " where key =?";
			Cursor cursor = database.rawQuery(selectQuery, new String[]{key});

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put(keyValueValueColumn, value);

					try {
						// Updates every row that has this key, so duplicate keys all get the new
						// value.
						database.update(keyValueTable, values, keyValueKeyColumn  + "=?", new String[]{key});
					} catch (Exception e) {
						new ErrorReportTask(context, e, AppConfig.appInfo
								.getApp_id(), "", getClass().getSimpleName()).execute();
						AppLog.log("debug",
								"key_value Table not updated");
					}
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(keyValueKeyColumn, key);
				values.put(keyValueValueColumn, value);

				try {
					database.insert(keyValueTable, null, values);
				} catch (Exception e) {
					AppLog.log("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Strips commas exactly as saveKeyValue does, so the lookup finds the stored key. If several
	 * rows match, the value from the last row read wins; no match or an error gives "".
	 */
	public String getKeyValue(String key) {
		String value = "";
		try {
			String selectQuery = "select * from  " + keyValueTable + " where  " + keyValueKeyColumn + " = ?;";
			Cursor cursor = database.rawQuery(selectQuery, new String[]{key.replace(",","")});
			if (cursor != null) {
				if (cursor.moveToNext()) {
					do {
						value = cursor.getString(cursor.getColumnIndex(keyValueValueColumn));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return value;
	}

	public boolean clearKeyValues() {
		// Returns true when every key/value row was deleted, and false if the delete threw.
		try {
			database.execSQL("delete from " + keyValueTable);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
