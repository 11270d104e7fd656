/*
 * Holds one row of a file import table: a local file with the name and type it is imported under,
 * served by column index. COLUMN_NAMES and COLUMN_WIDTHS describe the same four columns and are
 * built once when the class loads, with translated headers.
 */
package ro.dalvetec.db.nxd.documentum;

import java.io.File;

import ro.dalvetec.db.c.b.TableRow;
import ro.dalvetec.exml.Translator;

public class FileImportObject implements TableRow {

    public final File file;
    public final String name;
    public final String type;
    public final static String[] COLUMN_NAMES;
    public final static int[] COLUMN_WIDTHS;

    @Override
    public Object getValueAt(int columnIndex) {

        // Column 0 is the absolute file path, 1 the name and 2 the type. Column 3 ("Format") and
        // any other index give an empty string.
        switch (columnIndex) {
        case 0 :
            return file.getAbsolutePath();

        case 1 :
            return name;

        case 2 :
            return type;

        case 3 :
        default :
            return "";
        }
    }

    protected FileImportObject(File file, String name, String type) {
        this.file = file;
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Import object, path: '" + (file.getAbsolutePath()) + "' name: '" + name + "' type: '" + type + "'";
    }

    static {
        COLUMN_NAMES = new String[]{Translator.getInstance().getMessage("Path"), Translator.getInstance().getMessage("Name"), Translator.getInstance().getMessage("Type"), Translator.getInstance().getMessage("Format")};
        // The widths line up with COLUMN_NAMES by index.
        COLUMN_WIDTHS = new int[]{40, 30, 15, 15};
    }
}
