package com.fenmetix.client.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InternalStorage {

    /**
     * Returns the file's content decoded with the default charset, as write encodes it. A missing or unreadable file
     * gives an empty string, and a failed read keeps the chars read so far.
     */
    public static String read(Context context, String key) {
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fis = context.openFileInput(key);
            InputStreamReader reader = new InputStreamReader(fis);
            int c;
            while( (c = reader.read()) != -1){
                sb.append((char)c);
            }
            fis.close();
        } catch (IOException e) {
            Log.d(InternalStorage.class.getName(),"File not found");
        }
        return sb.toString();
    }

    /**
     * Does nothing when value or key is null. MODE_PRIVATE replaces any existing file named key.
     */
    public static void write(Context context, String value, String key) {
        FileOutputStream fos;
        if (value != null && key != null) {
            try {
                fos = context.openFileOutput(key, Context.MODE_PRIVATE);
                fos.write(value.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key names a file in getFilesDir, the same place read and write use.
     */
    public static void delete(Context context, String key) {
        File dir = context.getFilesDir();
        File file = new File(dir, key);
        if(file.exists())
            file.delete();
    }

}
