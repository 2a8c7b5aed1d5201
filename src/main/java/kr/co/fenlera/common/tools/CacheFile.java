/*
 * Keeps a simple text log in a file named by FILE_NAME. getCacheDir picks the folder on every
 * call, and Write, Read and getFilePath each resolve the file again through it. The folder is a
 * "cachefolder" directory on external storage when that is mounted and can be created, otherwise
 * the app's internal cache directory.
 */
package kr.co.fenlera.common.tools;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

public class CacheFile {

    /**
     * Public and not final, so a change here redirects every later Write and Read.
     */
    public static String FILE_NAME = "cache.txt";

    private Context context;

    public CacheFile(Context context) {
        this.context = context;
    }

    /**
     * May create the external folder as a side effect, even when only getFilePath is called.
     */
    public File getCacheDir(Context context) {
        File folder = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory(), "cachefolder");

            if (!folder.isDirectory())
                folder.mkdirs();
        }
        if (folder == null) {
            // No external storage: use the app's internal cache directory.
            folder = context.getCacheDir();
        } else {
            // External folder could not be created: use the app's internal cache directory.
            if (!folder.isDirectory())
                folder = context.getCacheDir();
        }
        return folder;
    }

    public void Write(String contents) throws IOException {
        FileWriter fw = null;
        File folder = getCacheDir(context);
        File file = new File(folder, FILE_NAME);
        // The writer opens in append mode, so earlier contents are kept and new text goes after
        // them.
        fw = new FileWriter(file, true);

        if (folder == null)
            return;

        if (!file.exists()) {
            file.createNewFile();
            fw.write(contents);
            fw.flush();
        } else {
            BufferedWriter output = new BufferedWriter(fw);
            output.append("\n\r " + contents);
            fw.flush();
            output.close();
        }
        fw.close();
    }

    /**
     * Returns the file's lines joined with no separator, so lines "a" and "b" give "ab". A missing
     * file is created empty and gives "".
     */
    public String Read() throws IOException {
        String str = "";

        File folder = getCacheDir(context);
        File file = new File(folder, FILE_NAME);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileInputStream fis = new FileInputStream(file);
        Scanner scan = new Scanner(fis);
        // hasNext skips whitespace, so trailing blank lines stop the loop early.
        while (scan.hasNext()) {
            str += scan.nextLine();
        }
        fis.close();
        return str;
    }

    public String getFilePath() {
        File folder = getCacheDir(context);
        File file = new File(folder, FILE_NAME);
        return file.toString();
    }
}
