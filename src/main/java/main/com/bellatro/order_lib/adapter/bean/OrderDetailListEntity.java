/*
 * Holds one line of an order's detail as a plain data bean of the AbstractBaseAdapter.AdapterBean
 * type, pairing private fields with getters and setters that do no checks or conversion. Money
 * values are doubles, most identifiers are ints with the detail identifier a long, and status,
 * type and tag values are bare ints whose meanings are not defined here. The nested ProductEntity
 * bean carries the product's own fields and is reached through getProduct and setProduct.
 * Construction sets only an empty voucher picture list and the public isRefundTagNew flag, so
 * every other field starts at the Java default: zero, or null for references.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

/**
 * Tip：订单详情
 */
public class OrderDetailListEntity extends AbstractBaseAdapter.AdapterBean {
	/**
	 * Amounts here are doubles, so sums and comparisons carry binary floating-point rounding; for
	 * example 0.1 + 0.2 yields 0.30000000000000004 rather than 0.3.
	 */
	private double actualPayment;
	/**
	 * Typed as Object, so a caller reading it through getApp must cast or check the runtime type;
	 * it stays null until setApp is called.
	 */
	private Object app;
	private String bidTypeName;
	private int boughtCount;
	private int buyerDeliveryStatus;
	private int cashTag;
	private String createDT;
	private int firstPTag;
	private int guid;
	private int id;
	private int isRefundTag;
	/**
	 * Also an untyped Object, like app; getMemo hands back whatever reference setMemo last stored.
	 */
	private Object memo;
	private double money;
	private double orderDetailActualPayment;
	/**
	 * The only long identifier in this bean; copying it into an int, the type of every other ID
	 * field, would lose values above 2147483647.
	 */
	private long orderDetailID;
	private int orderDetailType;
	private int orderID;
	private int orderStatus;
	private double originalPrice;
	/**
	 * Null until setProduct is called, so code reading product fields through getProduct must
	 * handle the null case.
	 */
	private ProductEntity product;
	private String productDesc;
	private int productID;
	private String productTitle;
	/**
	 * Two accessor pairs, getqPrice/setqPrice and getQPrice/setQPrice, read and write this one
	 * field, so a value set through either pair is returned by both getters.
	 */
	private double qPrice;
	private int quantity;
	private String reason;
	private double refundDetailAmount;
	private int refundID;
	private int refundOrderDetailStatus;
	private double refundRedPackageAmount;
	private int refundType;
	private int source;
	private int storeID;
	private int supplyType;
	private String updateDT;
	private int userBidID;
	/**
	 * Starts as an empty list rather than null, so getVoucherPicsList on a fresh bean returns an
	 * empty list; after setVoucherPicsList(null) the getter returns null.
	 */
	private ArrayList<String> voucherPicsArr =new ArrayList<String>();
    /**
     * Public with a default of 1 and no accessors, while isRefundTag starts at 0 and is reached
     * only through its getter and setter; neither field updates the other.
     */
    public int isRefundTagNew = 1;//是否可退款

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getRefundDetailAmount() {
        return refundDetailAmount;
    }

    public void setRefundDetailAmount(double refundDetailAmount) {
        this.refundDetailAmount = refundDetailAmount;
    }

    public int getOrderDetailType() {
        return orderDetailType;
    }

    public void setOrderDetailType(int orderDetailType) {
        this.orderDetailType = orderDetailType;
    }

    public int getRefundID() {
        return refundID;
    }

    public void setRefundID(int refundID) {
        this.refundID = refundID;
    }


    public int getCashTag() {
		return cashTag;
	}

	public void setCashTag(int cashTag) {
		this.cashTag = cashTag;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getBoughtCount() {
		return boughtCount;
	}

	public void setBoughtCount(int boughtCount) {
		this.boughtCount = boughtCount;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getBuyerDeliveryStatus() {
		return buyerDeliveryStatus;
	}

	public void setBuyerDeliveryStatus(int buyerDeliveryStatus) {
		this.buyerDeliveryStatus = buyerDeliveryStatus;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries on the returned
	 * list changes this bean's contents.
	 */
	public ArrayList<String> getVoucherPicsList() {
		return voucherPicsArr;
	}

	/**
	 * Stores the caller's list reference directly, so later changes the caller makes to that list
	 * show through getVoucherPicsList.
	 */
	public void setVoucherPicsList(ArrayList<String> lst) {
		this.voucherPicsArr = lst;
	}

	public int getRefundType() {
		return refundType;
	}

	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}

	public long getOrderDetailID() {
		return orderDetailID;
	}

	public void setOrderDetailID(long orderDetailID) {
		this.orderDetailID = orderDetailID;
	}

	public double getOrderDetailActualPayment() {
		return orderDetailActualPayment;
	}

	public void setOrderDetailActualPayment(double orderDetailActualPayment) {
		this.orderDetailActualPayment = orderDetailActualPayment;
	}

	public double getRefundRedPackageAmount() {
		return refundRedPackageAmount;
	}

	public void setRefundRedPackageAmount(double refundRedPackageAmount) {
		this.refundRedPackageAmount = refundRedPackageAmount;
	}

	public int getIsRefundTag() {
		return isRefundTag;
	}

	public void setIsRefundTag(int isRefundTag) {
		this.isRefundTag = isRefundTag;
	}

	public String getBidTypeName() {
		return bidTypeName;
	}

	public int getSupplyType() {
		return supplyType;
	}

	public void setSupplyType(int supplyType) {
		this.supplyType = supplyType;
	}

	public void setBidTypeName(String bidTypeName) {
		this.bidTypeName = bidTypeName;
	}

	public double getqPrice() {
		return qPrice;
	}

	public void setqPrice(double qPrice) {
		this.qPrice = qPrice;
	}

	public double getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(double actualPayment) {
		this.actualPayment = actualPayment;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getFirstPTag() {
		return firstPTag;
	}

	public void setFirstPTag(int firstPTag) {
		this.firstPTag = firstPTag;
	}

	public Object getApp() {
		return app;
	}

	public void setApp(Object app) {
		this.app = app;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getRefundOrderDetailStatus() {
        return refundOrderDetailStatus;
    }

    public void setRefundOrderDetailStatus(int refundOrderDetailStatus) {
        this.refundOrderDetailStatus = refundOrderDetailStatus;
    }

	public int getGuid() {
		return guid;
	}

	public void setGuid(int guid) {
		this.guid = guid;
	}

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public int getUserBidID() {
		return userBidID;
	}

	public void setUserBidID(int userBidID) {
		this.userBidID = userBidID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getQPrice() {
		return qPrice;
	}

	public void setQPrice(double qPrice) {
		this.qPrice = qPrice;
	}

	public String getCreateDT() {
		return createDT;
	}

	public void setCreateDT(String createDT) {
		this.createDT = createDT;
	}

	public String getUpdateDT() {
		return updateDT;
	}

	public void setUpdateDT(String updateDT) {
		this.updateDT = updateDT;
	}

	public ProductEntity getProduct() {
		return product;
	}

	public void setProduct(ProductEntity product) {
		this.product = product;
	}

	public Object getMemo() {
		return memo;
	}

	public void setMemo(Object memo) {
		this.memo = memo;
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing OrderDetailListEntity
	 * and is created as outer.new ProductEntity(); its productID, storeID, productTitle and
	 * productDesc are separate from the outer fields of the same names and are not kept in step
	 * with them.
	 */
	public class ProductEntity extends AbstractBaseAdapter.AdapterBean  {
		private int activities;
		private int archivedStatus;
		private int areaID;
		private int brandID;
		private int categoryType;
		/**
		 * Prices here are float while the outer originalPrice is a double; widening a float keeps
		 * its rounding, so 19.9f becomes about 19.899999618530273 as a double.
		 */
		private float originalPrice;
        private String productDesc;
        /**
         * picture and productPic are independent fields with their own accessors; setting one
         * leaves the other unchanged.
         */
        private String picture;
		private float price;
		private String productPic;
		private int productID;
		private String productTitle;
		private int refuseFlag;
		private int reviewStatus;
		private int status;
		/**
		 * Stock is a float rather than an int, so an int above 16777216 assigned to it can lose
		 * exactness.
		 */
		private float stock;
		private int storeAreaID;
		private int storeID;
		private int supplyType;
		private int userID;
		private int viewCount;
		
		public String getProductDesc() {
            return productDesc;
        }
        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }
		public String getProductPic() {
			return productPic;
		}
		public void setProductPic(String productPic) {
			this.productPic = productPic;
		}

		public int getProductID() {
			return productID;
		}
		public void setProductID(int productID) {
			this.productID = productID;
		}
		public int getStoreID() {
			return storeID;
		}
		public void setStoreID(int storeID) {
			this.storeID = storeID;
		}
		public int getUserID() {
			return userID;
		}
		public void setUserID(int userID) {
			this.userID = userID;
		}
		public int getStoreAreaID() {
			return storeAreaID;
		}

		public void setStoreAreaID(int storeAreaID) {
			this.storeAreaID = storeAreaID;
		}

		public String getProductTitle() {
			return productTitle;
		}

		public void setProductTitle(String productTitle) {
			this.productTitle = productTitle;
		}

		public int getCategoryType() {
			return categoryType;
		}

		public void setCategoryType(int categoryType) {
			this.categoryType = categoryType;
		}

		public int getBrandID() {
			return brandID;
		}

		public void setBrandID(int brandID) {
			this.brandID = brandID;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public float getOriginalPrice() {
			return originalPrice;
		}

		public void setOriginalPrice(float originalPrice) {
			this.originalPrice = originalPrice;
		}

		public float getStock() {
			return stock;
		}

		public void setStock(float stock) {
			this.stock = stock;
		}

		public String getPicture() {
			return picture;
		}

		public void setPicture(String picture) {
			this.picture = picture;
		}

		public int getAreaID() {
			return areaID;
		}

		public void setAreaID(int areaID) {
			this.areaID = areaID;
		}

		public int getViewCount() {
			return viewCount;
		}

		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}

		public int getArchivedStatus() {
			return archivedStatus;
		}

		public void setArchivedStatus(int archivedStatus) {
			this.archivedStatus = archivedStatus;
		}

		public int getSupplyType() {
			return supplyType;
		}

		public void setSupplyType(int supplyType) {
			this.supplyType = supplyType;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getReviewStatus() {
			return reviewStatus;
		}

		public void setReviewStatus(int reviewStatus) {
			this.reviewStatus = reviewStatus;
		}

		public int getRefuseFlag() {
			return refuseFlag;
		}

		public void setRefuseFlag(int refuseFlag) {
			this.refuseFlag = refuseFlag;
		}

		public int getActivities() {
			return activities;
		}

		public void setActivities(int activities) {
			this.activities = activities;
		}
		
	}






}
