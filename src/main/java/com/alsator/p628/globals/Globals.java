/*
 * Fixed application settings, each returned by a static method: a list of six PZN code strings, an
 * encryption key string, the interface web address, two notification key names and a files
 * directory under external storage. Every call builds its value anew, so a caller may change a
 * returned list without affecting other callers.
 */
package com.alsator.p628.globals;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("javadoc")
public final class Globals
{
    public static ArrayList<String> pznNumber()
    {
        ArrayList<String> result = new ArrayList<String>();
        
        result.add("10318559");
        result.add("10318565");
        result.add("10318542");
        result.add("10318513");
        result.add("10318536");
        result.add("10318507");
        
        return result;
    }
    
    public static String aesEncryptionKey()
    {
        return "AES_KEY_PLACEHOLDER";
    }
    
    public static String interfaceWebURL()
    {
        return "http://p628.example/Interface";
    }
    
    public static String notificationsTextKey()
    {
        return "notificationsNameKey";
    }
    
    public static String notificationsIdKey()
    {
        return "notificationsIdKey";
    }
    
    private static File directoryBase()
    {
        // These methods only build File objects for the paths; they do not create the directories
        // on disk.
        File sdCard = Environment.getExternalStorageDirectory();
        return new File(sdCard.getPath(), "P2A");
    }
    
    public static File directoryFiles()
    {
        return new File(directoryBase(), "Files");
    }
}
