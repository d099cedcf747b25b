/*
 * Models a list of stores, each with text fields, a contact list and a list of products, where
 * every product value is kept as the raw string received. Nothing is parsed or validated when set;
 * only ProductsEntity.getPrice converts, turning the stored price text into a two-decimal display
 * string on each call. The data and products lists start as empty ArrayLists, so their getters
 * return an empty list rather than null until a setter replaces them.
 */
package com.teldefen.adapter.bean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopListBean {

	/**
	 * Created empty so getData is non-null by default; setData can still replace it with null.
	 */
	private List<DataEntity> data = new ArrayList<>();

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing ShopListBean.
	 */
	public class DataEntity {

		/**
		 * Ids are held as text, so comparing two of them compares strings, not numbers.
		 */
		private String storeID;
		private String userID;
		private String storeTitle;
		private String areaID;
		private String address;
		private String logo;
		/**
		 * Coordinates stay as text; any numeric use has to parse them first.
		 */
		private String longitude;
		private String latitude;
		/**
		 * Unlike products, this list is not pre-created and is null until setStoreContacts runs.
		 */
		private List<String> storeContacts;
		/**
		 * productID : 8
		 * storeID : 36
		 * storeAreaID : null
		 * productName : test5
		 * categoryType : 3
		 * brandID : 1026
		 * price : 15000.00
		 * stock : 0
		 * areaID : 49001
		 * viewCount : 21
		 * archivedStatus : 0
		 * supplyType : 3
		 * status : 1
		 * reviewStatus : 1000
		 * refuseFlag : 0
		 * activities :
		 */

		private List<ProductsEntity> products = new ArrayList<>();

		public void setStoreID(String storeID) {
			this.storeID = storeID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public void setStoreTitle(String storeTitle) {
			this.storeTitle = storeTitle;
		}

		public void setAreaID(String areaID) {
			this.areaID = areaID;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public void setStoreContacts(List<String> storeContacts) {
			this.storeContacts = storeContacts;
		}

		/**
		 * Replaces the default empty list, so passing null makes getProducts return null.
		 */
		public void setProducts(List<ProductsEntity> products) {
			this.products = products;
		}

		public String getStoreID() {
			return storeID;
		}

		public String getUserID() {
			return userID;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getAreaID() {
			return areaID;
		}

		public String getAddress() {
			return address;
		}

		public String getLogo() {
			return logo;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public List<String> getStoreContacts() {
			return storeContacts;
		}

		public List<ProductsEntity> getProducts() {
			return products;
		}

		/**
		 * Non-static inner class where every field, including numeric ones such as stock and
		 * viewCount, is a String.
		 */
		public class ProductsEntity {
			private String productID;
			private String storeID;
			private String storeAreaID;
			private String productName;
			private String categoryType;
			private String brandID;
			/**
			 * Raw price text, stored without checks, so bad input only fails later when getPrice
			 * is called.
			 */
			private String price;
			private String stock;
			private String picture;
			private String areaID;
			private String viewCount;
			private String archivedStatus;
			private String supplyType;
			private String status;
			private String reviewStatus;
			private String refuseFlag;
			/**
			 * A single string rather than a list; the sample shows it empty.
			 */
			private String activities;

			public void setProductID(String productID) {
				this.productID = productID;
			}

			public void setStoreID(String storeID) {
				this.storeID = storeID;
			}

			public void setStoreAreaID(String storeAreaID) {
				this.storeAreaID = storeAreaID;
			}

			public void setProductName(String productName) {
				this.productName = productName;
			}

			public void setCategoryType(String categoryType) {
				this.categoryType = categoryType;
			}

			public void setBrandID(String brandID) {
				this.brandID = brandID;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public void setStock(String stock) {
				this.stock = stock;
			}

			public void setPicture(String picture) {
				this.picture = picture;
			}

			public void setAreaID(String areaID) {
				this.areaID = areaID;
			}

			public void setViewCount(String viewCount) {
				this.viewCount = viewCount;
			}

			public void setArchivedStatus(String archivedStatus) {
				this.archivedStatus = archivedStatus;
			}

			public void setSupplyType(String supplyType) {
				this.supplyType = supplyType;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public void setReviewStatus(String reviewStatus) {
				this.reviewStatus = reviewStatus;
			}

			public void setRefuseFlag(String refuseFlag) {
				this.refuseFlag = refuseFlag;
			}

			public void setActivities(String activities) {
				this.activities = activities;
			}

			public String getProductID() {
				return productID;
			}

			public String getStoreID() {
				return storeID;
			}

			public String getStoreAreaID() {
				return storeAreaID;
			}

			public String getProductName() {
				return productName;
			}

			public String getCategoryType() {
				return categoryType;
			}

			public String getBrandID() {
				return brandID;
			}

			/**
			 * DecimalFormat built from a pattern alone uses the default locale's symbols, so in a
			 * locale with a comma separator 3.5 prints as 3,50; rounding is half-even, so 2.345
			 * gives 2.34 and 2.355 gives 2.36.
			 */
			public String getPrice() {
				// Parses price as a decimal and prints two decimals with no grouping, e.g. 15000
				// gives 15000.00 and 3.5 gives 3.50. The decimal value is exact, so 12345678.91
				// prints as 12345678.91. A null price throws NullPointerException,
				// and non-numeric text throws NumberFormatException.
				return new DecimalFormat("##0.00").format(new BigDecimal(price.trim()));
			}

			public String getStock() {
				return stock;
			}

			public String getPicture() {
				return picture;
			}

			public String getAreaID() {
				return areaID;
			}

			public String getViewCount() {
				return viewCount;
			}

			public String getArchivedStatus() {
				return archivedStatus;
			}

			public String getSupplyType() {
				return supplyType;
			}

			public String getStatus() {
				return status;
			}

			public String getReviewStatus() {
				return reviewStatus;
			}

			public String getRefuseFlag() {
				return refuseFlag;
			}

			public String getActivities() {
				return activities;
			}
		}
	}
}
