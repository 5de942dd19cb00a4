package com.dorvirix.ultrataskmanager;

import android.graphics.drawable.Drawable;

/**
 * 
 * @category datos de una aplicación de las listas de tareas y de cache
 *
 */
public class AppInfo {
    public String appname = "";
    public String pname = "";
    public Drawable icon;
    // Tamaño ya formateado (memoria en tareas, cache en cache) y su unidad
    public String cachesize = "";
    public String cacheunit = "";
    public long cacheSizeBytes;
    public int pid;
    public boolean checked;
    public boolean externalcache;
}
