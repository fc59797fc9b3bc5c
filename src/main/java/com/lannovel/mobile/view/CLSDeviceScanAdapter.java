/*
 * Adapts the cameras found by a scan into ListView rows showing IP, model, system ID and MAC
 * address. The constructor keeps the caller's list reference; CLSDeviceScanActivity swaps this
 * field for a new list and calls notifyDataSetChanged. Recycled row views are reused and refilled
 * for each position.
 */
package com.lannovel.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;

import java.util.List;

public class CLSDeviceScanAdapter extends BaseAdapter
{
    List<CLSCamera> aCameraList;
    Context context;

    public CLSDeviceScanAdapter(Context context, List<CLSCamera> _items)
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
        // indexOf returns the first equal entry, so equal cameras share the lower index as their
        // id.
        return aCameraList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; otherwise the row passed in is refilled.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.activity_device_scan_adapter, null);
        }

        CLSCamera p = aCameraList.get(position);

        if (p != null) {
            TextView clsIPText       = (TextView) convertView.findViewById(R.id.device_scan_iptext);
            TextView clsModelText    = (TextView) convertView.findViewById(R.id.device_scan_modeltext);
            // The label with the name id holds the camera's system ID.
            TextView clsSystemIDText = (TextView) convertView.findViewById(R.id.device_scan_nametext);
            TextView clsMacText      = (TextView) convertView.findViewById(R.id.device_scan_mactext);
            if (clsIPText != null)       clsIPText.setText(p.MMPC_CAMERA_GetIP());
            if (clsModelText != null) {
                // A missing model is shown as empty text, so a recycled row never keeps an earlier
                // camera's model.
                if(p.MMPC_CAMERA_GetModel() == null) {
                    clsModelText.setText("");
                } else {
                    clsModelText.setText( p.MMPC_CAMERA_GetModel() );
                }
            }
            if (clsMacText != null)      clsMacText.setText("MAC: " + p.MMPC_CAMERA_GetMacAddress());
            if (clsSystemIDText != null) clsSystemIDText.setText(p.MMPC_CAMERA_GetSystemID());

        }

        return convertView;
    }
}
