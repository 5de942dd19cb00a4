/*
 * Adapts a list of AppInfo rows for a ListView. It holds the caller's list itself, not a copy, so
 * changes made here or by the caller appear in the view once the adapter is notified.
 */
package com.dorvirix.ultrataskmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 
 * @category adaptador de la lista de tareas, sobre la misma lista que recibe
 *
 */
public class lvaTasksApps extends BaseAdapter {

    private Context context;
    private List<AppInfo> lista;

    public lvaTasksApps(Context context, List<AppInfo> lista) {
        this.context = context;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever an item is removed.
        return position;
    }

    /**
     * Scans the list in order and returns the first row with that pid, or null when none matches.
     */
    public AppInfo getItemByPid(int pid) {
        for (AppInfo appInfo : lista) {
            if (appInfo.pid == pid) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Removes the item from the shared list; the caller must notify the adapter before the view
     * updates.
     */
    public void removeItem(int position) {
        lista.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call; skipping one would leave
        // the previous row's value in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_row, parent, false);
        }
        AppInfo appInfo = lista.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(appInfo.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(appInfo.appname);
        ((TextView) convertView.findViewById(R.id.app_package)).setText(appInfo.pname);
        ((TextView) convertView.findViewById(R.id.app_size)).setText(appInfo.cachesize + " " + appInfo.cacheunit);
        // El tag es el pid que lee checkTask
        CheckBox chkTask = (CheckBox) convertView.findViewById(R.id.chkTask);
        chkTask.setTag(appInfo.pid);
        chkTask.setChecked(appInfo.checked);
        return convertView;
    }
}
