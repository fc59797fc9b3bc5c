/*
 * Adapts a list of CLSCamera objects into ListView rows, each showing a name label and an IP label
 * from one inflated row layout. The constructor keeps the caller's list reference, so the owner
 * can change that list and call notifyDataSetChanged to refresh the rows. A camera whose name
 * equals its IP shows only the IP, padded to fill the row.
 */
package com.lannovel.mobile.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;

import java.util.List;

public class CLSDeviceListAdapter extends BaseAdapter
{
    List<CLSCamera> aCameraList;
    Context context;

    public CLSDeviceListAdapter(Context context, List<CLSCamera> _items)
    {
        this.context = context;
        this.aCameraList = _items;
    }

    @Override
    public int getCount() {
        return aCameraList.size();
    }

    @Override
    public Object getItem(int position) {
        return aCameraList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf matches by equals and returns the first match, so with equal entries the id can
        // be lower than the position, e.g. list [A, B, A] at position 2 gives id 0.
        return aCameraList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is reused, so every field set below
        // must be reset on each call.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.activity_device_list_adapter, null);
        }

        CLSCamera p = aCameraList.get(position);

        if (p != null) {
            TextView clsNameText = (TextView) convertView.findViewById(R.id.device_list_name_text);
            TextView clsIPText = (TextView) convertView.findViewById(R.id.device_list_ip_text);
            if (clsNameText != null) {
                // The name label is made visible again first because a recycled row may have been
                // hidden for an earlier camera.
                clsNameText.setVisibility(View.VISIBLE);
                // With the name equal to the IP, the name is hidden and the IP gets 15dp padding
                // above and below; otherwise the IP gets 5dp below only.
                if(p.MMPC_CAMERA_GetName().equals(p.MMPC_CAMERA_GetIP()))
                {
                    clsNameText.setVisibility(View.GONE);
                    // applyDimension converts dp to pixels using screen density, e.g. 15dp at
                    // density 2.0 gives 30 pixels.
                    clsIPText.setPadding(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()),0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
                } else {
                    clsNameText.setText(p.MMPC_CAMERA_GetName());
                    clsIPText.setPadding(0,0,0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                }
            }
            if (clsIPText != null) clsIPText.setText(p.MMPC_CAMERA_GetIP());

        }

        return convertView;
    }
}
