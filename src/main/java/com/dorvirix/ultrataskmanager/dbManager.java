/*
 * Opens the SQLite database of ignored apps, creating its single table on first use, and passes
 * raw SQL straight to it.
 */
package com.dorvirix.ultrataskmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @category acceso a la base de datos de aplicaciones ignoradas
 *
 */
public class dbManager {

    private static final String DB_NAME = "ultrataskmanager.db";
    private static final int DB_VERSION = 1;
    private SQLiteDatabase db;

    public dbManager(Context context) {
        // The database is opened writable as soon as the object is built, so each instance must be
        // closed with cerrar when done; calls after that fail.
        db = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tipo 1: ignorada temporalmente (desmarcada), tipo 2: ignorada siempre
                db.execSQL("CREATE TABLE ignorados (pname TEXT NOT NULL, tipo INTEGER NOT NULL);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * The caller owns the returned cursor and must close it before calling cerrar.
     */
    public Cursor cargarCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public void ejecutarBatch(String sql) {
        db.execSQL(sql);
    }

    public void cerrar() {
        db.close();
    }
}
