/*
 * Holds the names the provider and its clients share: the authority, the database file name and
 * version, and, for each table, a content URI, its two MIME types, table and column names and a
 * default sort order. Each nested class implements BaseColumns, so _ID comes from the platform.
 * Private constructors keep every class here from being instantiated.
 */
package pro.selnemex;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CalculProviderMetaData
{
	// URI
	public static final String AUTHORITY = "pro.selnemex.CalculProviderMetaData";

	// имя БД
	public static final String DATABASE_NAME = "calculDb.db";
	// версия
	public static final int DATABASE_VERSION = 8;
	// имена таблиц
	public static final String CONST_TABLE_NAME = "const";
	/**
	 * Table names also serve as the URI path segment after the authority.
	 */
	public static final String HISTORY_TABLE_NAME = "history";
	public static final String MATRIX_TABLE_NAME = "matrix";

	private CalculProviderMetaData() { }

	public static final class ConstTableMetaData implements BaseColumns
    {
        // нельзя создавать экземпляр
        private ConstTableMetaData() {}

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONST_TABLE_NAME);

        /**
         * getType returns this for the table URI and CONTENT_ITEM_TYPE for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calcul.const";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.calcul.const";

	    public static final String TABLE_NAME = CONST_TABLE_NAME;

        // column
        public static final String CONST_NAME = "name";

        // column
        public static final String CONST_COMMENT = "comment";

	    // column
	    public static final String CONST_ZNACH = "znach";

        // сортировку по умолчанию столбцов
        public static final String DEFAULT_SORT_ORDER = CONST_NAME + " ASC";
    }

	public static final class HistoryTableMetaData implements BaseColumns
	{
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + HISTORY_TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calcul.history";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.calcul.history";

		public static final String TABLE_NAME = HISTORY_TABLE_NAME;

		// column
		public static final String ITEM_NAME = "name";

		// column
		public static final String ITEM_VIRAJ = "viraj";

		// column
		public static final String ITEM_DATE = "createItem";

		// column
		public static final String ITEM_OTVET = "otvet";

		/**
		 * Newest history entries first, since ITEM_DATE holds insert-time milliseconds.
		 */
		public static final String DEFAULT_SORT_ORDER = ITEM_DATE + " DESC";

		// нельзя создавать экземпляр
		private HistoryTableMetaData() {}
	}

	public static final class MatrixTableMetaData implements BaseColumns
	{
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + MATRIX_TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calcul.matrix";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.calcul.matrix";

		public static final String TABLE_NAME = MATRIX_TABLE_NAME;

		// column
		public static final String MATRIX_NAME = "name";

		// column
		public static final String MATRIX_ZNACH = "znach";

		/**
		 * Matrices are listed alphabetically by name, as constants are.
		 */
		public static final String DEFAULT_SORT_ORDER = MATRIX_NAME + " ASC";

		// нельзя создавать экземпляр
		private MatrixTableMetaData() {}
	}
}
