/*
 * Loads product categories and the products of one category, posting each list to the main thread
 * under its own code. postProductsType requests the category list. When that reply arrives,
 * onCallBack starts postTypeProducts for the first category's id before posting the categories, so
 * the screen receives both lists from a single call. postTypeProducts can also be called directly
 * for any other category.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.util.Log;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.Product;
import com.ralnevan.app.beans.ProductsType;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCore extends BaseCore implements INetCallBack {


    /**
     * The two request codes must stay distinct, since onCallBack tells the replies apart only by
     * code.
     */
    public static final int PRODUCTS_TYPE_CODE = 1;
    public static final int TYPE_PRODUCTS_CODE = 2;

    private final String PRODUCTS_TYPE_URL = "GetProNameList";
    private final String TYPE_PRODUCTS_URL = "GetProList";

    public ProductsCore(Context context) {
        super(context);
    }

    public ProductsCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {
        if (code == PRODUCTS_TYPE_CODE){
            try {
                JSONArray productsTypeArray = new JSONArray(responseStr);
                List<ProductsType> list = new ArrayList<>();
                for (int i = 0; i < productsTypeArray.length(); i++){
                    JSONObject productsTypeJson = productsTypeArray.getJSONObject(i);
                    // Each array element becomes a ProductsType even when Tid or Tname is missing,
                    // so the list keeps one item per element.
                    ProductsType productsType = new ProductsType();
                    if (productsTypeJson.has("Tid")){
                        int id = productsTypeJson.getInt("Tid");
                        productsType.setProductsTypeId(id);
                        // Only the first category triggers a product request, and only if it
                        // carries a Tid. An empty array, or a first item without a Tid, loads no
                        // products.
                        if (i == 0){
                            postTypeProducts(id);
                        }
                    }
                    if (productsTypeJson.has("Tname")){
                        productsType.setProductsTypeName(productsTypeJson.getString("Tname"));
                    }
                    list.add(productsType);
                }
                asycToMain(PRODUCTS_TYPE_CODE,list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is a separate if rather than an else, but because the codes are distinct at most
        // one branch runs.
        if (code == TYPE_PRODUCTS_CODE){
            try {
                JSONArray productsJsonArray = new JSONArray(responseStr);
                List<Product> list = new ArrayList<>();
                for (int i= 0; i < productsJsonArray.length(); i++){
                    JSONObject productJson = productsJsonArray.getJSONObject(i);
                    // Missing Pid, Pname, Pcontent, Pic or Price fields leave the Product defaults
                    // in place, and Price is read as a string.
                    Product product = new Product();
                    if (productJson.has("Pid")){
                        product.setPid(productJson.getInt("Pid"));
                    }
                    if (productJson.has("Pname")){
                        product.setPname(productJson.getString("Pname"));
                    }
                    if (productJson.has("Pcontent")){
                        product.setPcontent(productJson.getString("Pcontent"));
                    }
                    if (productJson.has("Pic")){
                        product.setPic(productJson.getString("Pic"));
                    }
                    if (productJson.has("Price")){
                        product.setPrice(productJson.getString("Price"));
                    }
                    list.add(product);
                }
                Log.e("lym","list:"+list.size());
                asycToMain(TYPE_PRODUCTS_CODE,list);
            } catch (JSONException e) {
                Log.e("lym","exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Request failures post nothing for either code.
     */
    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    /**
     * The category request carries no parameter map.
     */
    public void postProductsType(){
        HttpCollect productsNameCollect = new HttpCollect(getContext(),PRODUCTS_TYPE_URL,PRODUCTS_TYPE_CODE,this);
        productsNameCollect.post();
    }
    /**
     * 拉取某一类商品的商品信息
     * @param i 类别ID
     */
    public void postTypeProducts(int i){
        // Sends category i with page 1 and num 1000 as fixed values.
        Map<String,String> map = new HashMap<>();
        map.put("i", String.valueOf(i));
        map.put("num","1000");
        map.put("page",String.valueOf(1));
        HttpCollect productsCollect = new HttpCollect(getContext(),TYPE_PRODUCTS_URL,TYPE_PRODUCTS_CODE,map,this);
        productsCollect.post();
    }
}
