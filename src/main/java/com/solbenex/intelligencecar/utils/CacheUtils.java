/*
 * Stores a JSON string in a file under the app cache directory, keyed by its url, and reads it
 * back only while it is still fresh. setCache writes an expiry time in milliseconds (now plus 10
 * minutes) as the first line and the JSON after it. getCache parses that first line and returns
 * the rest only if the expiry is still ahead. Both methods name the file with
 * MD5Encoder.encode(url), so the same url must be passed to both, and both release their stream
 * through close.
 */
package com.solbenex.intelligencecar.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 缓存类
 *
 */
public class CacheUtils {

    public static final String TAG = "CacheUtils";
    /**
     * 设置缓存
     * @param json
     * @param url
     */
    public static void setCache(Context context, String json, String url){
        // Declared outside the try so the finally block can reach it; it stays null if anything
        // fails before the FileWriter opens, and close accepts null.
        FileWriter writer = null;
        try{
            File cacheDir = context.getCacheDir();
            String fileName = MD5Encoder.encode(url);
            File cacheFile = new File(cacheDir, fileName);

            writer = new FileWriter(cacheFile);
            long currentTimeMillis = System.currentTimeMillis();
            // Example: saved at 1,000,000 ms, the entry expires at 1,000,000 + 600,000 = 1,600,000
            // ms.
            long expireTime = currentTimeMillis + 10*60*1000;//10分钟有效期
            String strExpireTime = String.valueOf(expireTime);
            writer.write(strExpireTime + "\n");
            writer.write(json);//缓存json
            writer.flush();
        }catch(Exception e){
        }finally{
            // Any failure is swallowed, so the caller gets no sign that nothing was cached.
            close(writer);
        }
    }

    /**
     * 读取缓存内容(存在在磁盘)
     * @param context
     * @param url
     * @return
     */
    public static String getCache(Context context, String url){
        FileReader reader = null;
        try{
            File cacheDir = context.getCacheDir();
            String fileName = MD5Encoder.encode(url);
            File cacheFile = new File(cacheDir, fileName);
            reader = new FileReader(cacheFile);//字符输入流
            BufferedReader br = new BufferedReader(reader);
            String strExpireTime = br.readLine();

            // A missing or non-numeric first line makes parseLong throw, which returns null
            // through the catch.
            long expireTime = Long.parseLong(strExpireTime);//第一行为缓存的过期时间

            long currentTimeMillis = System.currentTimeMillis();
            if(expireTime>currentTimeMillis){//在有效期内读取
                StringBuffer sb = new StringBuffer();
                String str;
                // Lines are joined with no separator, so line breaks inside the cached JSON are
                // dropped.
                while((str = br.readLine() )!= null){
                    sb.append(str);
                }
                return sb.toString();
            }

        }catch(Exception e){
            return null;
        }finally{
            close(reader);
        }
        // Reached when the entry has expired, i.e. the expiry time is at or before now.
        return null;
    }

    /**
     * Logs any IOException instead of rethrowing it, and returns true in every case.
     */
    public static boolean close(Closeable io){
        if(io!=null){
            try {
                io.close();
            } catch (IOException e) {
                Log.e(TAG,e.getMessage());
            }
        }
        return true;
    }
}
