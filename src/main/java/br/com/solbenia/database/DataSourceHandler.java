/*
 * Gives out the app's data source, a new SQLite-backed wrapper over the shared helper on each
 * call.
 */
package br.com.solbenia.database;

import android.content.Context;

public class DataSourceHandler {

    public static MKSolutionsDataSource getInstance(Context context) {
        return MKSolutionsDatabase.get(context);
    }
}
