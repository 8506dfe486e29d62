/*
 * Shows each product type as one text row holding its type name, reusing recycled rows through a
 * ViewHolder stored in the row's tag.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.ProductsType;

import java.util.List;

public class ProductsTypeAdapter extends CommonBaseAdapter<ProductsType> {

    public ProductsTypeAdapter(Context context) {
        super(context);
    }

    public ProductsTypeAdapter(Context context, List<ProductsType> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assigned in both branches before use: a fresh row gets a new holder, and a recycled row
        // returns the one stored in its tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.text_view, null);
            convertView.setTag(holder);
            holder.type = (TextView) convertView.findViewById(R.id.text_item);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fetches the item through getItem and casts it, rather than reading mDatas directly as
        // the other list adapters here do.
        ProductsType item = (ProductsType) getItem(position);
        holder.type.setText(item.getProductsTypeName());
        return convertView;
    }

    class ViewHolder {
        TextView type;
    }

}
