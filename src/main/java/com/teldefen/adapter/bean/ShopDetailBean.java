/*
 * Mirrors a single store-detail response: the outer object wraps one DataEntity holding address,
 * area, logo, ids and title, plus lists of picture entries, category entries and contact strings.
 * Every member is a private field with a plain getter and setter, with no validation or
 * conversion. DataEntity, PicturesEntity and StoreCategorysEntity are non-static inner classes, so
 * code that creates one needs an enclosing instance, as in outer.new DataEntity().
 */
package com.teldefen.adapter.bean;

import java.util.List;

public class ShopDetailBean {

	/**
	 * Stays null until setData is called, so callers of getData must handle null.
	 */
	private DataEntity data;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public DataEntity getData() {
		return data;
	}


	/**
	 * Non-static inner class, so each instance keeps a reference to the ShopDetailBean that
	 * created it.
	 */
	public class DataEntity {

		private String address;
		private int areaID;
		private String logo;
		private int storeID;
		private String storeTitle;
		private long userID;

		/**
		 * Null until setPictures is called; the getter returns this same list reference, so edits
		 * through it change the bean.
		 */
		private List<PicturesEntity> pictures;
		/**
		 * brandId : 1023
		 * byjCode : 701
		 * categoryIndex : 0
		 * categoryTitle : A
		 * logoCode : 0081
		 */

		private List<StoreCategorysEntity> storeCategorys;
		/**
		 * Null until setStoreContacts is called, unlike ShopListBean, which starts its list fields
		 * empty.
		 */
		private List<String> storeContacts;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setAreaID(int areaID) {
			this.areaID = areaID;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setStoreID(int storeID) {
			this.storeID = storeID;
		}

		public void setStoreTitle(String storeTitle) {
			this.storeTitle = storeTitle;
		}

		public void setUserID(long userID) {
			this.userID = userID;
		}

		/**
		 * Stores the caller's list itself, so later changes to that list show through getPictures.
		 */
		public void setPictures(List<PicturesEntity> pictures) {
			this.pictures = pictures;
		}

		public void setStoreCategorys(List<StoreCategorysEntity> storeCategorys) {
			this.storeCategorys = storeCategorys;
		}

		public void setStoreContacts(List<String> storeContacts) {
			this.storeContacts = storeContacts;
		}

		public String getAddress() {
			return address;
		}

		public int getAreaID() {
			return areaID;
		}

		public String getLogo() {
			return logo;
		}

		public int getStoreID() {
			return storeID;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public long getUserID() {
			return userID;
		}

		public List<PicturesEntity> getPictures() {
			return pictures;
		}

		public List<StoreCategorysEntity> getStoreCategorys() {
			return storeCategorys;
		}

		public List<String> getStoreContacts() {
			return storeContacts;
		}

		/**
		 * Holds one picture url with no checking of its form.
		 */
		public class PicturesEntity {
			private String url;

			public void setUrl(String url) {
				this.url = url;
			}

			public String getUrl() {
				return url;
			}
		}

		/**
		 * Only brandId is an int; the codes are kept as strings, so a value such as the sample
		 * logoCode 0081 keeps its leading zeros.
		 */
		public class StoreCategorysEntity {
			private int brandId;
			private String byjCode;
			private String categoryIndex;
			private String categoryTitle;
			private String logoCode;

			public void setBrandId(int brandId) {
				this.brandId = brandId;
			}

			public void setByjCode(String byjCode) {
				this.byjCode = byjCode;
			}

			public void setCategoryIndex(String categoryIndex) {
				this.categoryIndex = categoryIndex;
			}

			public void setCategoryTitle(String categoryTitle) {
				this.categoryTitle = categoryTitle;
			}

			public void setLogoCode(String logoCode) {
				this.logoCode = logoCode;
			}

			public int getBrandId() {
				return brandId;
			}

			public String getByjCode() {
				return byjCode;
			}

			public String getCategoryIndex() {
				return categoryIndex;
			}

			public String getCategoryTitle() {
				return categoryTitle;
			}

			public String getLogoCode() {
				return logoCode;
			}
		}
	}
}
