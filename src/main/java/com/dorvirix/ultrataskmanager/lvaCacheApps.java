package com.dorvirix.ultrataskmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * @category adaptador de la lista de cache: la misma fila que las tareas, sin casilla
 *
 */
public class lvaCacheApps extends lvaTasksApps {

    public lvaCacheApps(Context context, List<AppInfo> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.chkTask).setVisibility(View.GONE);
        return row;
    }
}
