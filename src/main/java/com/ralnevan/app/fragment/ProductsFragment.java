/*
 * Shows product categories as tabs over a pager, and the products of the chosen category in a
 * GalleryFlow with the selected product's name and price. initView finds the views, puts off
 * creating the gallery adapter until the first layout pass, and asks ProductsCore for the category
 * list. Results come back through excuteFinish, keyed by a code in objs[0]. The category list
 * builds the pager and tabs, and each tab selection requests that category's products. The product
 * list fills the gallery and wires selection and click handling. onResume sets up the MainActivity
 * title bar according to the type argument from newInstance.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.Product;
import com.ralnevan.app.beans.ProductsType;
import com.ralnevan.app.core.ProductsCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.util.StringTools;
import com.ralnevan.app.widget.GalleryFlow;

import java.util.ArrayList;

/**
 * 首页fragment
 */
public class ProductsFragment extends BaseFragment<ProductsCore> implements View.OnClickListener, IAsyncExcuter {
    TextView productName;
    TextView productPrice;
    /**
     * Filled from the category result; the tab titles and the per-tab product requests both index
     * into it by position.
     */
    ArrayList<ProductsType> typeList;
    /**
     * Replaced on each product result. The gallery listeners index it by position, so it must keep
     * the order it was given to the gallery adapter through updateAll.
     */
    ArrayList<Product> products;
    ViewPager viewpager;
    TabLayout tabLayout;
    /**
     * Created in the global layout callback set up in initView, not when the fragment is built.
     */
    com.ralnevan.app.adapter.GalleryAdapter adapter;
    private GalleryFlow mGallery = null;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void initView() {
        productName = (TextView) findViewById(R.id.fragment_product_name);
        productPrice = (TextView) findViewById(R.id.fragment_product_price);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        mGallery = (GalleryFlow) findViewById(R.id.gallery_flow);
        // No item clicks are handled until the first product list arrives and installs the real
        // listener.
        mGallery.setOnItemClickListener(null);

        // The listener removes itself after its first call, so the adapter is created once, after
        // the gallery has been laid out, and not on every later layout pass.
        mGallery.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adapter = new com.ralnevan.app.adapter.GalleryAdapter(getActivity());
                        mGallery.setAdapter(adapter);
                        mGallery.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        // For type 1 screens, onResume sets this to 120 instead.
        mGallery.setMaxZoom(-100);
        // The category list comes back later through excuteFinish with PRODUCTS_TYPE_CODE.
        mCore.postProductsType();
    }

    /**
     * Fixed ten-item adapter that shows the logo in every slot. Each image is three fifths of the
     * gallery's current height, so a 500 pixel gallery gives 300 pixel images.
     */
    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made only when there is no view to recycle; a recycled view keeps
            // its layout params and only has its image set again.
            if (null == convertView) {
                ImageView imageView = new ImageView(getActivity());
                Gallery.LayoutParams lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mGallery.getHeight() * 3 / 5);
                imageView.setLayoutParams(lp);
                convertView = imageView;
            }
            ((ImageView) convertView).setImageResource(R.drawable.logo);
            return convertView;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public ProductsCore initCore() {
        return new ProductsCore(getActivity(), this);
    }

    /**
     * objs[0] holds the request code as an Integer and objs[1] the result list. The two checks are
     * separate ifs, so a code that matches neither is ignored.
     */
    @Override
    public void excuteFinish(Object... objs) {
        if (ProductsCore.PRODUCTS_TYPE_CODE == ((Integer) objs[0]).intValue()) {
            typeList = (ArrayList<ProductsType>) (objs[1]);
            // This local adapter shadows the gallery adapter field, which is left untouched here.
            SamplePagerAdapter adapter = new SamplePagerAdapter();
            tabLayout.setTabsFromPagerAdapter(adapter);
            viewpager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewpager);
            // A tab position is also an index into typeList, because the pager adapter is built
            // from that same list. Selecting a tab requests that type's products, which come back
            // with TYPE_PRODUCTS_CODE.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // 请求产品
                    mCore.postTypeProducts(typeList.get(tab.getPosition()).getProductsTypeId());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        if (ProductsCore.TYPE_PRODUCTS_CODE == ((Integer) objs[0]).intValue()) {
            products = (ArrayList<Product>) objs[1];
            // Depends on the gallery adapter already existing from the layout callback set up in
            // initView.
            adapter.updateAll(products);
            // Moves the gallery back to the first product whenever a new list arrives.
            mGallery.setSelection(0);
            mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    productName.setText(StringTools.replaceAll(products.get(position).getPname()));
                    productPrice.setText(products.get(position).getPrice());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selects the tapped item, then opens its detail page, which replaces this
                    // fragment under the tag detailFragment.
                    mGallery.setSelection(position);
                    Product temp = products.get(position);
                    int productPid = temp.getPid();
                    String name = temp.getPname();
                    String content = temp.getPcontent();
                    String pic = temp.getPic();
                    String price = temp.getPrice();
                    DFragment fragment = DetailFragment.newInstance(productPid,
                            name, content, pic, price);
                    getManager().replace(fragment, "detailFragment");
                }

            });
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_products;
    }

    /**
     * type picks the title-bar mode that onResume applies: 0 gives the top-level look and 1 gives
     * a back-button look.
     */
    public static ProductsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setTitleText("健康生活");
        ((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
        // A missing bundle or type key counts as type 0. Type 0 shows the banner, the activity's
        // own left and right title images and its left click handler. Type 1 hides the banner and
        // the right image and turns the left image into a back button that finishes this fragment.
        // Any other type keeps only the common title settings above.
        Bundle bundle = getArguments();
        int type = 0;
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        if (0 == type) {
            ((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
            ((MainActivity) getActivity())
                    .setLeftImageResources(R.drawable.fragment_title_left_img);
            ((MainActivity) getActivity()).setRightImageVisibility(View.VISIBLE);
            ((MainActivity) getActivity())
                    .setRightImageResources(R.drawable.fragment_title_right_img);
            ((MainActivity) getActivity())
                    .setLeftImageOnClick(((MainActivity) getActivity())
                            .getLeftImageClick());
            ((MainActivity) getActivity()).setCheckChanged();
        } else if (1 == type) {
            ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
            ((MainActivity) getActivity())
                    .setLeftImageResources(R.drawable.back_img);
            ((MainActivity) getActivity()).setRightImageVisibility(View.GONE);
            ((MainActivity) getActivity())
                    .setLeftImageOnClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
            mGallery.setMaxZoom(120);
        }
    }

    /**
     * One page per entry of typeList, each a size-20 TextView holding the type name. getCount
     * reads typeList, so this adapter is attached only after the category result has set the list.
     */
    class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so the view can be matched by
            // identity.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeList.get(position).getProductsTypeName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView tv = new TextView(getActivity());
            tv.setTextSize(20);
            tv.setText(typeList.get(position).getProductsTypeName());
            ((ViewPager) container).addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
