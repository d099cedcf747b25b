/*
 * Declares the asynchronous request surface of the chat client, on top of everything it inherits
 * from ImChatApi and UiPoster. Apart from getCurrentUser and the two requestData overloads that
 * take Object, every method declared here returns void and hands its outcome to a RequestCallback
 * typed on ImApiResponse, whose hooks are declared in RequestCallback. Operations are grouped by
 * verb and told apart only by their parameter lists. Which body runs is therefore fixed at compile
 * time by Java overload resolution on the argument types, so changing an argument's type can
 * silently select a different operation.
 */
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
	 * Takes only the callback, so the caller supplies no input; the result, any error and any
	 * progress can reach the caller only through the callback's methods.
	 */
	public void syncAll(RequestCallback<ImApiResponse> callback);

	public void syncBatch(RequestCallback<ImApiResponse> callback);

	public void clearCache(RequestCallback<ImApiResponse> callback);

	public void downloadData(RequestCallback<ImApiResponse> callback);

	public void exportData(RequestCallback<ImApiResponse> callback);

	public void getExistCategory(RequestCallback<ImApiResponse> callback);

	/**
	 * The only method declared here that returns its value directly; every other one returns void.
	 */
	public User getCurrentUser();

	/**
	 * This overload and the next differ only by one trailing int, so leaving out one int argument
	 * switches the call to the shorter variant instead of failing to compile.
	 */
	public void requestData(double param0, long param1, String param2, int param3, int param4, String param5, int param6, int param7,
			RequestCallback<ImApiResponse> callback);

	public void requestData(double param0, long param1, String param2, int param3, int param4, String param5, int param6,
			RequestCallback<ImApiResponse> callback);

	/**
	 * Calls with an int, then a number, then a String compete here. requestData(1, 2, "x", cb)
	 * matches (int, int, String), (int, long, String) and this (int, float, String), and Java
	 * picks (int, int, String) as the most specific. With 2L it picks (int, long, String), and
	 * only a float such as 2.0f reaches this one.
	 */
	public void requestData(int param0, float param1, String param2, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, int param1, int param2, int param3, String param4, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, int param1, int param2, int param3, String param4, String param5, String param6,
			RequestCallback<ImApiResponse> callback);

	/**
	 * Nothing else here takes three numbers before the callback, so requestData(1, 2, 3, cb) lands
	 * here, with its third int widened to long.
	 */
	public void requestData(int param0, int param1, long param2, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, int param1, String param2, int param3, int param4, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, int param1, String param2, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, long param1, String param2, RequestCallback<ImApiResponse> callback);

	/**
	 * The only requestData with a lone numeric argument; a long argument has no match and does not
	 * compile, since long never narrows to int implicitly.
	 */
	public void requestData(int param0, RequestCallback<ImApiResponse> callback);

	/**
	 * Both trailing parameters are typed Object, so the compiler accepts any value for them and
	 * does not check that the last one is a RequestCallback.
	 */
	public void requestData(int param0, String param1, int param2, long param3, int param4, Object config, Object callback);

	/**
	 * Long positional lists like this one place several parameters of the same type side by side,
	 * so swapping two String or two int arguments still compiles; argument order must match what
	 * the implementation reads. param13 must be an ArrayList, not just any List.
	 */
	public void requestData(int param0, String param1, int param2, String param3, String param4, String param5, int param6, String param7, int param8, int param9,
			String param10, int param11, int param12, ArrayList<String> param13, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, String param1, String param2, int param3, String param4, String param5, RequestCallback<ImApiResponse> callback);

	public void requestData(int param0, String param1, String param2, String param3, RequestCallback<ImApiResponse> callback);

	public void requestData(long param0, String param1, int param2, int param3, RequestCallback<ImApiResponse> callback);

	public void requestData(long param0, String param1, int param2, String param3, String param4, long param5, RequestCallback<ImApiResponse> callback);

	/**
	 * Accepts any List<String> for param3, whereas the overloads that take ArrayList<String>
	 * reject a value whose static type is List.
	 */
	public void requestData(long param0, String param1, String param2, List<String> param3, RequestCallback<ImApiResponse> callback);

	public void requestData(long param0, List<String> param1, String param2, List<String> param3, int param4, String param5, String param6,
			RequestCallback<ImApiResponse> callback);

	/**
	 * requestData(AddressModel, cb), requestData(String, cb) and requestData(JSONArray, cb) each
	 * take one reference and the callback, so requestData(null, cb) is ambiguous and does not
	 * compile; the null has to be cast to the intended type.
	 */
	public void requestData(AddressModel address, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, int param2, int param3, String param4, String param5, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, String param2, String param3, String param4, String param5, String param6, String param7,
			RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, int param1, String param2, String param3, String param4, String param5, String param6, List<String> param7,
			RequestCallback<ImApiResponse> callback);

	/**
	 * Needs an ArrayList<String> specifically; a List<String> such as the result of Arrays.asList
	 * must be copied into an ArrayList before it can be passed.
	 */
	public void requestData(String param0, int param1, String param2, ArrayList<String> param3, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, long param1, int param2, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, long param1, String param2, int param3, int param4, String param5, int param6,
			RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	/**
	 * Takes an Object where its sibling (String, String, RequestCallback) takes the callback. A
	 * RequestCallback<ImApiResponse> argument or a bare null resolves to that sibling as the more
	 * specific match. A RequestCallback with any other type argument cannot match the sibling, so
	 * it falls through to this overload.
	 */
	public void requestData(String param0, String param1, Object param2);

	public void requestData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, int param4, int param5, String param6, String param7, String param8,
			double param9, double param10, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, int param4, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, int param4, String param5, String param6, ArrayList<String> param7,
			RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, String param4, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, String param4, String param5, String param6, String param7, long param8,
			RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8,
			String param9, String param10, ArrayList<String> param11, String param12, String param13, RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8,
			String param9, ArrayList<String> param10, String param11, String param12, RequestCallback<ImApiResponse> callback);

	/**
	 * At sixteen parameters this is the widest overload declared here. It differs from the two
	 * overloads above in both parameter count and the position of its ArrayList, which sits ninth
	 * after eight Strings; those two differences are what keep the three apart.
	 */
	public void requestData(String param0, String param1, String param2, String param3, String param4, String param5, String param6, String param7,
			ArrayList<String> param8, String param9, String param10, String param11, String param12, String param13, String param14,
			RequestCallback<ImApiResponse> callback);

	public void requestData(String param0, String param1, ArrayList<String> param2, RequestCallback<ImApiResponse> callback);

	/**
	 * Only a boolean third argument matches here, because boolean converts to neither String nor
	 * ArrayList.
	 */
	public void requestData(String param0, String param1, boolean param2, RequestCallback<ImApiResponse> callback);

	public void requestData(JSONArray request, RequestCallback<ImApiResponse> callback);

	public void requestData(boolean param0, String param1, RequestCallback<ImApiResponse> callback);

	/**
	 * initData, joinGroup, removeItem and loadList share the same four shapes before the callback:
	 * a long, nothing, one String, or two Strings. An int argument widens to the long variant, so
	 * initData(5, cb) compiles.
	 */
	public void initData(long param0, RequestCallback<ImApiResponse> callback);

	public void initData(RequestCallback<ImApiResponse> callback);

	public void initData(String param0, RequestCallback<ImApiResponse> callback);

	public void initData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void joinGroup(long param0, RequestCallback<ImApiResponse> callback);

	public void joinGroup(RequestCallback<ImApiResponse> callback);

	public void joinGroup(String param0, RequestCallback<ImApiResponse> callback);

	public void joinGroup(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void removeItem(long param0, RequestCallback<ImApiResponse> callback);

	public void removeItem(RequestCallback<ImApiResponse> callback);

	public void removeItem(String param0, RequestCallback<ImApiResponse> callback);

	public void removeItem(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void loadList(long param0, RequestCallback<ImApiResponse> callback);

	public void loadList(RequestCallback<ImApiResponse> callback);

	public void loadList(String param0, RequestCallback<ImApiResponse> callback);

	public void loadList(String param0, String param1, RequestCallback<ImApiResponse> callback);

	/**
	 * modifyData, notifyData, openData, publishData and queryData keep only the long, no-argument
	 * and single-String shapes.
	 */
	public void modifyData(long param0, RequestCallback<ImApiResponse> callback);

	public void modifyData(RequestCallback<ImApiResponse> callback);

	public void modifyData(String param0, RequestCallback<ImApiResponse> callback);

	public void notifyData(long param0, RequestCallback<ImApiResponse> callback);

	public void notifyData(RequestCallback<ImApiResponse> callback);

	public void notifyData(String param0, RequestCallback<ImApiResponse> callback);

	public void openData(long param0, RequestCallback<ImApiResponse> callback);

	public void openData(RequestCallback<ImApiResponse> callback);

	public void openData(String param0, RequestCallback<ImApiResponse> callback);

	public void publishData(long param0, RequestCallback<ImApiResponse> callback);

	public void publishData(RequestCallback<ImApiResponse> callback);

	public void publishData(String param0, RequestCallback<ImApiResponse> callback);

	public void queryData(long param0, RequestCallback<ImApiResponse> callback);

	public void queryData(RequestCallback<ImApiResponse> callback);

	public void queryData(String param0, RequestCallback<ImApiResponse> callback);

	/**
	 * From refreshData through zipData, each verb has only a no-argument form and a single-String
	 * form, so passing a number to any of them has no match.
	 */
	public void refreshData(RequestCallback<ImApiResponse> callback);

	public void refreshData(String param0, RequestCallback<ImApiResponse> callback);

	public void submitData(RequestCallback<ImApiResponse> callback);

	public void submitData(String param0, RequestCallback<ImApiResponse> callback);

	public void toggleData(RequestCallback<ImApiResponse> callback);

	public void toggleData(String param0, RequestCallback<ImApiResponse> callback);

	public void updateData(RequestCallback<ImApiResponse> callback);

	public void updateData(String param0, RequestCallback<ImApiResponse> callback);

	public void validateData(RequestCallback<ImApiResponse> callback);

	public void validateData(String param0, RequestCallback<ImApiResponse> callback);

	public void writeData(RequestCallback<ImApiResponse> callback);

	public void writeData(String param0, RequestCallback<ImApiResponse> callback);

	public void exchangeData(RequestCallback<ImApiResponse> callback);

	public void exchangeData(String param0, RequestCallback<ImApiResponse> callback);

	public void yieldData(RequestCallback<ImApiResponse> callback);

	public void yieldData(String param0, RequestCallback<ImApiResponse> callback);

	public void zipData(RequestCallback<ImApiResponse> callback);

	public void zipData(String param0, RequestCallback<ImApiResponse> callback);

	public void loadData(int param0, int param1, int param2, int param3, RequestCallback<ImApiResponse> callback);

	public void loadData(int param0, RequestCallback<ImApiResponse> callback);

	/**
	 * The only loadData form that takes two numbers, so loadData(1, 2, cb) widens its first int to
	 * long and lands here.
	 */
	public void loadData(long param0, int param1, RequestCallback<ImApiResponse> callback);

	/**
	 * A null first argument is ambiguous between this and loadData(String, cb) and does not
	 * compile without a cast.
	 */
	public void loadData(AddressModel address, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, int param1, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, String param1, String param2, String param3, RequestCallback<ImApiResponse> callback);

	public void loadData(String param0, String param1, String param2, String param3, String param4, RequestCallback<ImApiResponse> callback);

	/**
	 * saveData offers one to four int forms alongside (long, int). A call with two ints matches
	 * (int, int) exactly and wins over (long, int); only a long first argument such as 5L reaches
	 * the long form.
	 */
	public void saveData(int param0, int param1, int param2, int param3, RequestCallback<ImApiResponse> callback);

	public void saveData(int param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void saveData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	public void saveData(int param0, RequestCallback<ImApiResponse> callback);

	public void saveData(long param0, int param1, RequestCallback<ImApiResponse> callback);

	public void saveData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void saveData(String param0, RequestCallback<ImApiResponse> callback);

	public void saveData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void saveData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void saveData(String param0, String param1, String param2, String param3, RequestCallback<ImApiResponse> callback);

	/**
	 * deleteData, editData, fetchData and getData share a pair-of-ints form and a
	 * String-then-two-ints form. The leading String is what selects the longer one.
	 */
	public void deleteData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	/**
	 * deleteData and editData have an int form but no long one, so deleteData(7L, cb) does not
	 * compile.
	 */
	public void deleteData(int param0, RequestCallback<ImApiResponse> callback);

	public void deleteData(RequestCallback<ImApiResponse> callback);

	public void deleteData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void deleteData(String param0, RequestCallback<ImApiResponse> callback);

	public void deleteData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void deleteData(String param0, String param1, String param2, RequestCallback<ImApiResponse> callback);

	public void editData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	public void editData(int param0, RequestCallback<ImApiResponse> callback);

	public void editData(RequestCallback<ImApiResponse> callback);

	public void editData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void editData(String param0, RequestCallback<ImApiResponse> callback);

	public void editData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void fetchData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	/**
	 * fetchData has no single-int form, so fetchData(7, cb) widens 7 to long and lands here.
	 * getData(long, cb) behaves the same way.
	 */
	public void fetchData(long param0, RequestCallback<ImApiResponse> callback);

	public void fetchData(RequestCallback<ImApiResponse> callback);

	public void fetchData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void fetchData(String param0, RequestCallback<ImApiResponse> callback);

	public void fetchData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	/**
	 * hasData follows the four shapes of the initData group: a long, nothing, one String, or two
	 * Strings.
	 */
	public void hasData(long param0, RequestCallback<ImApiResponse> callback);

	public void hasData(RequestCallback<ImApiResponse> callback);

	public void hasData(String param0, RequestCallback<ImApiResponse> callback);

	public void hasData(String param0, String param1, RequestCallback<ImApiResponse> callback);

	public void getData(int param0, int param1, RequestCallback<ImApiResponse> callback);

	public void getData(long param0, RequestCallback<ImApiResponse> callback);

	public void getData(RequestCallback<ImApiResponse> callback);

	public void getData(String param0, int param1, int param2, RequestCallback<ImApiResponse> callback);

	public void getData(String param0, RequestCallback<ImApiResponse> callback);

	public void getData(String param0, String param1, RequestCallback<ImApiResponse> callback);
}
