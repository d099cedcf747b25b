package com.bellatro.client.android.service;

import com.teldefen.app.address.model.AddressModel;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.api.ImChatApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * <b>类描述：</b>交流服务接口
 */
public interface ChatService extends ImChatApi, UiPoster {

	/**
	 * Every callback-taking method in this interface is typed to ImApiResponse, so one
	 * RequestCallback<ImApiResponse> fits any of them.
	 */
	public void getOperationRedPackage(RequestCallback<ImApiResponse> callback);

	public void syncBatch(RequestCallback<ImApiResponse> callback);

	public void getBidTypeList(RequestCallback<ImApiResponse> callback);

	public void checkSignedProvider(RequestCallback<ImApiResponse> callback);

	public void getUserRecepients(RequestCallback<ImApiResponse> callback);

	public void getExistCategory(RequestCallback<ImApiResponse> callback);

	public User getCurrentUser();

	public void submitOneKeyOrder(double priceSum, long recepientID, String orderArr, int seletedCrType, int logisticID, String logisticName, int areaID, int oneKeyOrderID,
			RequestCallback<ImApiResponse> callback);

	public void submitOrder(double priceSum, long recepientID, String orderArr, int seletedCrType, int logisticID, String logisticName, int areaID,
			RequestCallback<ImApiResponse> callback);

	public void submitOrder(int recepientId, float amount, String orderProducts, RequestCallback<ImApiResponse> callback);

	public void loadPurchases(int cityID, int type, int page, int pageSize, String keyword, RequestCallback<ImApiResponse> callback);

	public void getFindContactList(int page, int pageSize, int identity, int cityID, String longitude, String latitude, String categoryIndexs,
			RequestCallback<ImApiResponse> callback);

	/**
	 * checkCanTalk(1, 2, 3, cb) also lands here: the int third argument widens to long.
	 */
	public void checkCanTalk(int groupBidId, int activityType, long userBidId, RequestCallback<ImApiResponse> callback);

	public void searchOrderList(int flag, int type, String keyword, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void getMyContactList(int page, int pageSize, String nameOrStoreTitle, RequestCallback<ImApiResponse> callback);

	public void payOrder(int payType, long orderID, String orderDetailArr, RequestCallback<ImApiResponse> callback);

	public void getOrderStatusCount(int buyOrSale, RequestCallback<ImApiResponse> callback);

	/**
	 * Both trailing parameters are Object, so the compiler checks nothing about config or callback
	 * and accepts any value, including null.
	 */
	public void reportGroupEntry(int type, String buyerOrderID, int first, long userID, int second, Object config, Object callback);

	/**
	 * The ArrayList<String> parameters here and in the other ArrayList forms reject an argument
	 * whose static type is List<String>. Such a list must first be copied into an ArrayList.
	 */
	public void deployPurchase(int purchaseId, String modelVersion, int brandId, String carModelCode, String seriesCode, String categoryCode, int categoryType, String categoryTitle, int arrivalType, int purchaseCount,
			String purchaseDesc, int purchaseType, int areaId, ArrayList<String> pics, RequestCallback<ImApiResponse> callback);

	public void queryStalls(int page, String qcjCode, String byjCode, int areaId, String longitude, String latitude, RequestCallback<ImApiResponse> callback);

	/**
	 * The requestData overloads are told apart only by argument count and static types. An
	 * overload added with a shape close to an existing one, or one reachable by primitive
	 * widening, can silently take over calls that used to resolve elsewhere.
	 */
	public void requestData(int param0, String param1, String param2, String param3, RequestCallback<ImApiResponse> callback);

	public void getShareLink(long resourceId, String channel, int clientType, int shareType, RequestCallback<ImApiResponse> callback);

	public void submitBid(long userPurchaseId, String price, int supplyType, String supplyName, String bidDesc, long productId, RequestCallback<ImApiResponse> callback);

	public void rejectRefundReturn(long userId, String refundId, String refuseReason, List<String> pics, RequestCallback<ImApiResponse> callback);

	public void releaseNonStandardDemand(long categoryId, List<String> carIds, String productModel, List<String> pics, int selectCarTypeFlag, String seriesId, String brandId,
			RequestCallback<ImApiResponse> callback);

	public void addAddress(AddressModel model, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, int param2, int param3, String param4, String param5, RequestCallback<ImApiResponse> callback);

	public void searchProducts(String keyword, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void updatePurchaseStatus(String groupNo, int status, RequestCallback<ImApiResponse> callback);

	public void authenticate(String name, int areaId, String storeTitle, String address, String storePic, String identityHandPic, String identityFacePic, String licencePic,
			RequestCallback<ImApiResponse> callback);

	public void uploadRefundLogistics(String targerOrderIDStr, int mode, String logisticName, String logisticPhone, String logisticCode, String courierName, String courierPhone, List<String> photoPaths,
			RequestCallback<ImApiResponse> callback);

	public void updateShop(String storeTitle, int areaId, String address, ArrayList<String> pics, RequestCallback<ImApiResponse> callback);

	public void loadPurchaseDetail(String groupNo, long userBidId, int flag, RequestCallback<ImApiResponse> callback);

	public void getProduct(String categoryCode, long brandId, String seriesCode, int page, int pageSize, String keyword, int isGeneral,
			RequestCallback<ImApiResponse> callback);

	public void getShopDetail(String storeId, RequestCallback<ImApiResponse> callback);

	public void updatePassword(String password, String newPassword, RequestCallback<ImApiResponse> callback);

	public void trackEvent(String keyBrand, String spell, Object callback);

	public void requestData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void updateProfile(String name, String avatar, String storeTitle, String address, int areaId, int identity, String wechat, String qq, String email,
			double longitude, double latitude, RequestCallback<ImApiResponse> callback);

	public void loadShops(String page, String pageSize, String byjCode, String logoCode, int areaId, RequestCallback<ImApiResponse> callback);

	public void releaseDemand(String groupNoStr, String carModelCode, String carModelName, String carModelDesc, int areaId, String categoryCode, String vinCode, ArrayList<String> pics,
			RequestCallback<ImApiResponse> callback);

	public void register(String userAccount, String activeCode, String password, String deviceID, RequestCallback<ImApiResponse> callback);

	public void bindMobilePhone(String userAccount, String activeCode, String otherID, String type, String deviceID, RequestCallback<ImApiResponse> callback);

	public void releaseMessageDemand(String carModelCode, String carModelName, String purchaseDesc, String areaId, String partsTypeCodes, String pics, String vinCode, String onekeyPurchaseId, long userId,
			RequestCallback<ImApiResponse> callback);

	public void addVarietyProduct(String productId, String storeId, String productName, String categoryType, String categoryCode, String brandId, String productModel, String price, String productStock,
			String productDesc, String areaId, ArrayList<String> pics, String attributesArray, String carModelsArray, RequestCallback<ImApiResponse> callback);

	public void addProduct(String storeId, String productName, String categoryType, String categoryCode, String brandId, String productModel, String price, String productStock, String productDesc,
			String areaId, ArrayList<String> pics, String attributesArray, String carModelsArray, RequestCallback<ImApiResponse> callback);

	public void applyRefund(String refundType, String orderId, String qprice, String quantity, String userBidId, String productId, String reason, String deliveryStatus,
			ArrayList<String> voucherPics, String orderDetailId, String money, String refundId, String productDesc, String productTitle, String sourceClassName,
			RequestCallback<ImApiResponse> callback);

	public void shipOrder(String orderID, String orderNumber, ArrayList<String> pics, RequestCallback<ImApiResponse> callback);

	public void saveAlipayAccount(String account, String name, boolean isUpdate, RequestCallback<ImApiResponse> callback);

	public void loadUsersByUids(JSONArray userIDs, RequestCallback<ImApiResponse> callback);

	public void deleteOrder(boolean isBuyer, String orderId, RequestCallback<ImApiResponse> callback);

	public void getStoreDetail(long storeId, RequestCallback<ImApiResponse> callback);

	public void loadUserInfo(RequestCallback<ImApiResponse> callback);

	public void getQuotedPurchaseDetail(String groupNo, RequestCallback<ImApiResponse> callback);

	public void searchAddress(String region, String keyword, RequestCallback<ImApiResponse> callback);

	public void getProductDetailById(long productId, RequestCallback<ImApiResponse> callback);

	public void getEvaluateFlagMap(RequestCallback<ImApiResponse> callback);

	public void saveMyCategories(String categorys, RequestCallback<ImApiResponse> callback);

	public void joinGroup(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void loadBidDetail(long userBidId, RequestCallback<ImApiResponse> callback);

	public void getCancelReasons(RequestCallback<ImApiResponse> callback);

	public void setPayPassword(String paymentPassword, RequestCallback<ImApiResponse> callback);

	public void submitBids(String groupNoStr, String bidInfoArr, RequestCallback<ImApiResponse> callback);

	public void getApplicableModels(long productId, RequestCallback<ImApiResponse> callback);

	public void getAdvertising(RequestCallback<ImApiResponse> callback);

	public void checkPayPassword(String paymentPassword, RequestCallback<ImApiResponse> callback);

	public void getRefundTypes(String order_id, String detailId, RequestCallback<ImApiResponse> callback);

	public void getUserDetail(long userId, RequestCallback<ImApiResponse> callback);

	public void getMyBankCards(RequestCallback<ImApiResponse> callback);

	public void warnReceipt(String orderID, RequestCallback<ImApiResponse> callback);

	public void notifyData(long param0, RequestCallback<ImApiResponse> callback);

	public void getWalletBalance(RequestCallback<ImApiResponse> callback);

	public void getNegotiationHistory(String refundOrderID, RequestCallback<ImApiResponse> callback);

	public void getUserInfo(long uid, RequestCallback<ImApiResponse> callback);

	public void getBankCardTypes(RequestCallback<ImApiResponse> callback);

	public void updateDatabase(String sqlVersion, RequestCallback<ImApiResponse> callback);

	public void loadUserInfo(long userId, RequestCallback<ImApiResponse> callback);

	public void getAddressList(RequestCallback<ImApiResponse> callback);

	public void requestPurchaseSupporter(String local, RequestCallback<ImApiResponse> callback);

	public void queryData(long param0, RequestCallback<ImApiResponse> callback);

	public void queryData(RequestCallback<ImApiResponse> callback);

	public void uploadSearchCategories(String keyWords, RequestCallback<ImApiResponse> callback);

	public void getCommonShareLink(RequestCallback<ImApiResponse> callback);

	public void getPurchaseCategoryList(String groupNoStr, RequestCallback<ImApiResponse> callback);

	public void submitData(RequestCallback<ImApiResponse> callback);

	public void getUsableRedEnvelopeCount(String money, RequestCallback<ImApiResponse> callback);

	public void loadCities(RequestCallback<ImApiResponse> callback);

	public void delayReceipt(String orderID, RequestCallback<ImApiResponse> callback);

	public void getCityList(RequestCallback<ImApiResponse> callback);

	public void updateData(String param0, RequestCallback<ImApiResponse> callback);

	public void validateData(RequestCallback<ImApiResponse> callback);

	public void agreeRefundReturn(String refundOrderId, RequestCallback<ImApiResponse> callback);

	public void writeData(RequestCallback<ImApiResponse> callback);

	public void getLogisticList(String areaId, RequestCallback<ImApiResponse> callback);

	public void getExportCashInfo(RequestCallback<ImApiResponse> callback);

	public void checkOrderProducts(String orderArr, RequestCallback<ImApiResponse> callback);

	public void loadCityList(RequestCallback<ImApiResponse> callback);

	public void sendFeedback(String content, RequestCallback<ImApiResponse> callback);

	public void loadCategoryList(RequestCallback<ImApiResponse> callback);

	public void getRefundOrderDetail(String refundOrderId, RequestCallback<ImApiResponse> callback);

	public void getCommodityList(int statusType, int storeId, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void recordApiRequest(int requestId, RequestCallback<ImApiResponse> callback);

	public void getContactDetail(long friendUid, int type, RequestCallback<ImApiResponse> callback);

	public void updateAddress(AddressModel model, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void loadOrderFlags(String order_id, int buy_type, RequestCallback<ImApiResponse> callback);

	public void fetchCategoryAttributes(String partCategoryID, RequestCallback<ImApiResponse> callback);

	public void loadOrderDetail(String flag, String userBidId, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void getShopProducts(String statusType, String storeId, String page, String pageSize, RequestCallback<ImApiResponse> callback);

	public void sendEvaluation(String userBidId, String evaluateFlag, String otherEvaluate, String degree, String evaluateType, RequestCallback<ImApiResponse> callback);

	public void getOrderList(int isSupply, int status, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void reportClick(int type, int resourceId, int bannerId, RequestCallback<ImApiResponse> callback);

	public void getMyPurchaseGroupList(int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void loadLogistics(int targetAreaId, RequestCallback<ImApiResponse> callback);

	public void handleFriendRequest(long newFriendID, int dealStatus, RequestCallback<ImApiResponse> callback);

	public void searchCarModelsByKeyword(String keyword, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void removeProduct(String productID, RequestCallback<ImApiResponse> callback);

	public void feedBackCause(String orderId, String cause, RequestCallback<ImApiResponse> callback);

	public void loginByThirdParty(String otherID, String type, String deviceID, RequestCallback<ImApiResponse> callback);

	public void exportCash(String amount, String account, String name, String paymentPWD, RequestCallback<ImApiResponse> callback);

	public void loadMyBids(int page, int pageSize, RequestCallback<ImApiResponse> callback);

	/**
	 * There is no long form. A long value needs an explicit int cast, which drops the high 32
	 * bits, so 4294967297L becomes 1.
	 */
	public void getDefaultLogistics(int targetAreaId, RequestCallback<ImApiResponse> callback);

	public void getCashOnDeliveryStatus(RequestCallback<ImApiResponse> callback);

	public void deleteData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void cancelOrder(String orderId, RequestCallback<ImApiResponse> callback);

	public void agreeRefundApply(String refundOrderId, String recepientId, RequestCallback<ImApiResponse> callback);

	public void uploadDeviceId(String longitude, String latitude, String deviceId, RequestCallback<ImApiResponse> callback);

	public void loadContacts(int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void getOrderDetail(int id, RequestCallback<ImApiResponse> callback);

	public void loadProfileAndStore(RequestCallback<ImApiResponse> callback);

	public void editData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void editData(String param0, RequestCallback<ImApiResponse> callback);

	public void getEvaluateList(String page, String pageSize, RequestCallback<ImApiResponse> callback);

	public void getRedEnvelopeList(int page, int pageSize, RequestCallback<ImApiResponse> callback);

	/**
	 * fetchData(5, cb) widens to this long form.
	 */
	public void fetchData(long param0, RequestCallback<ImApiResponse> callback);

	public void checkSafeStatus(RequestCallback<ImApiResponse> callback);

	public void loadRedEnvelopes(String money, int page, int pageSize, RequestCallback<ImApiResponse> callback);

	public void warnDelivery(String orderId, RequestCallback<ImApiResponse> callback);

	public void getDealHistory(String page, String pageSize, RequestCallback<ImApiResponse> callback);

	public void getProductDetail(long productId, RequestCallback<ImApiResponse> callback);

	public void hasData(RequestCallback<ImApiResponse> callback);

	public void confirmReceipt(String userBidId, RequestCallback<ImApiResponse> callback);

	public void updateLocation(String longitude, String latitude, RequestCallback<ImApiResponse> callback);

	public void getData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	/**
	 * getPurchaseDetail(5, cb) widens to this long form.
	 */
	public void getPurchaseDetail(long userPurchaseId, RequestCallback<ImApiResponse> callback);

	public void getData(RequestCallback<ImApiResponse> callback);

	public void getOrderContact(String search_id, int buy_type, int status, RequestCallback<ImApiResponse> callback);

	public void getOrderLogistics(String orderId, RequestCallback<ImApiResponse> callback);

	public void rejectRefundApply(String userBidId, String rejectReason, RequestCallback<ImApiResponse> callback);
}
