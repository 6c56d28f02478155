/*
 * Collects a table name and a WHERE clause with its positional arguments, then runs one SQLite
 * query, update or delete with them. Callers set table() and chain where() before a terminal call.
 * Nothing is reset, so every terminal call uses all clauses added so far.
 */
package com.calvidor.littlehome.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a table's selection from where() clauses, each wrapped in parentheses and ANDed, with
 * their arguments kept in order.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * where("a=?", "1") then where("b=? OR c=?", "2", "3") gives (a=?) AND (b=? OR c=?) with
     * arguments 1, 2, 3. The parentheses keep each OR inside its own clause.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // A null or empty clause is skipped along with its arguments.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String getSelection() {
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        // Grouping and having are always null.
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
